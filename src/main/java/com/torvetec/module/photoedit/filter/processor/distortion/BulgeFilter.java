/*
 * Warps an image on the GPU. Each pixel inside a circle is sampled from a point moved along its
 * offset from a center, and pixels outside the circle are left as they are. The constructor stores
 * radius, scale and center. onInit looks up the four uniform locations once the program exists,
 * and onInitialized pushes the stored values to the shader. Each setter both records its value and
 * sends it to the shader. The aspect ratio is known only when onOutputSizeChanged runs, and it is
 * sent again then so the circle is measured in square pixels.
 */
package com.torvetec.module.photoedit.filter.processor.distortion;

import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class BulgeFilter extends GPUImageFilter {
    public BulgeFilter() {
        // Defaults are radius 0.85, scale 0.25, and a center at the middle of the texture in 0..1
        // coordinates.
        this(0.85f, 0.25f, new PointF(0.5f, 0.5f));
    }

    public BulgeFilter(float radius, float scale, PointF center) {
        // For the distance test only, the fragment shader stretches y about 0.5 by aspectRatio;
        // for example, a ratio of 2 maps y 0.75 to 1.0. The offset that gets scaled still uses the
        // raw coordinate. Inside the radius the factor is 1 + ((0.5 - dist) / 0.5) * scale. With
        // scale 0.25, a pixel at dist 0.1 gets 1.2, one at dist 0.7 gets 0.9, and one at exactly
        // 0.5 gets 1.
        super(
                "" +
                        "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                "" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "\n" +
                        "uniform highp float aspectRatio;\n" +
                        "uniform highp vec2 center;\n" +
                        "uniform highp float radius;\n" +
                        "uniform highp float scale;\n" +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "    highp vec2 textureCoordinateToUse = vec2(textureCoordinate.x, (textureCoordinate.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n" +
                        "    highp float dist = distance(center, textureCoordinateToUse);\n" +
                        "    textureCoordinateToUse = textureCoordinate;\n" +
                        "    \n" +
                        "    if (dist < radius)\n" +
                        "    {\n" +
                        "        textureCoordinateToUse -= center;\n" +
                        "        highp float percent = 1.0 + ((0.5 - dist) / 0.5) * scale;\n" +
                        "        textureCoordinateToUse = textureCoordinateToUse * percent;\n" +
                        "        textureCoordinateToUse += center;\n" +
                        "        \n" +
                        "        gl_FragColor = texture2D(inputImageTexture, textureCoordinateToUse );\n" +
                        "    }\n" +
                        "    else\n" +
                        "    {\n" +
                        "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate );\n" +
                        "    }\n" +
                        "}"
        );

        this.radius = radius;
        this.scale = scale;
        this.center = center;
    }

    /**
     * Uniform locations exist only after onInit and refer to the current program.
     */
    private int scaleLocation;

    private float radius;

    private int centerLocation;

    private int radiusLocation;

    private int aspectRatioLocation;

    /**
     * Stays 0 until onOutputSizeChanged runs, so onInitialized can send 0 first.
     */
    private float aspectRatio;

    private PointF center;

    private float scale;


    @Override
    public void onInit() {
        super.onInit();
        scaleLocation = GLES20.glGetUniformLocation(getProgram(), "scale");
        radiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");
        centerLocation = GLES20.glGetUniformLocation(getProgram(), "center");
        aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setAspectRatio(aspectRatio);
        setRadius(radius);
        setScale(scale);
        setCenter(center);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Height over width; for example, 1080x1920 gives about 1.78. The ratio is pushed before
        // the base class records the new size.
        float rario = (float) height / (float) width;
        this.aspectRatio = rario;
        setAspectRatio(aspectRatio);
        super.onOutputSizeChanged(width, height);
    }

    private void setAspectRatio(float ratio) {
        this.aspectRatio = ratio;
        setFloat(aspectRatioLocation, aspectRatio);
    }

    /**
     * 设置半径
     */
    public void setRadius(float radius) {
        this.radius = radius;
        setFloat(radiusLocation, radius);
    }

    /**
     * 设置变形程度
     */
    public void setScale(float scale) {
        this.scale = scale;
        setFloat(scaleLocation, scale);
    }

    /**
     * The PointF is kept by reference, and onInitialized re-sends whatever that object holds at
     * that time.
     */
    public void setCenter(PointF center) {
        this.center = center;
        setPoint(centerLocation, center);
    }
}
