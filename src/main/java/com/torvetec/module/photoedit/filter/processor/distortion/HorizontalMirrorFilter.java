/*
 * GPU filter that leaves the vertex stage unchanged. Its fragment stage reflects any texture x
 * above 0.5 to 1 - x, so the right half repeats the left half flipped; for example, x 0.8 samples
 * 0.2.
 */
package com.torvetec.module.photoedit.filter.processor.distortion;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * 水平镜像: 左半边图像镜像到右半边
 */
public class HorizontalMirrorFilter extends GPUImageFilter {
    private static final String MIRROR_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    highp vec2 coordinate = textureCoordinate;\n"
            + "    if (coordinate.x > 0.5) {\n"
            + "        coordinate.x = 1.0 - coordinate.x;\n"
            + "    }\n"
            + "    gl_FragColor = texture2D(inputImageTexture, coordinate);\n"
            + "}";

    public HorizontalMirrorFilter() {
        super(NO_FILTER_VERTEX_SHADER, MIRROR_FRAGMENT_SHADER);
    }
}
