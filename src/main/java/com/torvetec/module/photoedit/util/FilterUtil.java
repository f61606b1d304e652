/*
 * Static helpers for the photo-edit filter flow: scaling bitmaps with Glide's
 * TransformationUtils.fitCenter, saving them into cache files built by FileUtil2, counting faces
 * through FaceAppUtil, creating storage keys for uploads, and computing file MD5s. Most helpers
 * log how long their work took. detectFaceCount requires FaceAppUtil.init to have run first.
 */
package com.torvetec.module.photoedit.util;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.torvetec.module.common.util.AppContextHolder;
import com.torvetec.module.common.util.BitmapUtil;
import com.torvetec.module.common.util.DateUtil;
import com.torvetec.module.common.util.DeviceUtils;
import com.torvetec.module.common.util.Md5Util;
import com.torvetec.module.framework.util.log.Logger;

import java.io.File;
import java.util.Random;

public class FilterUtil {

    private static final String separator = File.separator;
    private static final StringBuilder sharedBuilder = new StringBuilder();

    /**
     * 缩放图片
     *
     * @param bitmapPool e
     * @param srcBitmap  原始大图
     * @return 缩放后的图片
     */
    public static Bitmap scaleBitmap(BitmapPool bitmapPool, Bitmap srcBitmap) {
        float minSide = Math.min(srcBitmap.getWidth(), srcBitmap.getHeight());
        // Scales so the shorter side becomes 800 px, but never below half size: 4000x3000 gives
        // max(0.267, 0.5) = 0.5, so the target is 2000x1500; 1200x800 gives 1.0, so the size is
        // unchanged.
        float scale = Math.max(800.0F / minSide, 0.5F);

        return scaleBitmap(bitmapPool, srcBitmap, scale);
    }

    /**
     * 缩放图片
     *
     * @param bitmapPool e
     * @param srcBitmap  原始大图
     * @param compress   压缩率
     * @return 缩放后的图片
     */
    public static Bitmap scaleBitmap(BitmapPool bitmapPool, Bitmap srcBitmap, float compress) {
        final long t1 = System.currentTimeMillis();

        //缩放图像
        Bitmap result = TransformationUtils.fitCenter(bitmapPool, srcBitmap,
                (int) (srcBitmap.getWidth() * compress),
                (int) (srcBitmap.getHeight() * compress));

        final long t2 = System.currentTimeMillis();
        Logger.debug("FilterUtil", "图片压缩: 压缩率: " + compress + " | 耗时: " + (t2 - t1));
        return result;
    }

    /**
     * 保存图片到缓存目录
     *
     * @param name     存储文件名
     * @param bitmap   保存的图片
     * @param cacheDir 缓存文件夹路径
     * @return 目标文件
     */
    public static File saveImage(Bitmap bitmap, String name, String cacheDir) {
        // The file is returned whether or not the save succeeded; the save outcome is not checked
        // here.
        File file = FileUtil2.getCacheFile(cacheDir, name);
        BitmapUtil.saveToFile(bitmap, file.getPath());

        Logger.debug("FilterUtil", "保存图片");
        Logger.debug("FilterUtil", "-: 图片名称: " + name);
        Logger.debug("FilterUtil", "-: 目标路径: " + file.getAbsolutePath());

        return file;
    }

    /**
     * 检测人脸
     */
    public static int detectFaceCount(Bitmap bitmap) {
        final long t1 = System.currentTimeMillis();
        // Throws IllegalStateException if FaceAppUtil.init was never called; otherwise it may
        // block up to 2 seconds and returns -1 on failure.
        int count = FaceAppUtil.getInstance().detectFaces(bitmap);
        final long t2 = System.currentTimeMillis();
        Logger.debug("FilterUtil", "本地人脸检测数量: " + count + " | 耗时: " + (t2 - t1));
        return count;
    }

    public static String createOssKey(String rootDirName) {
        sharedBuilder.setLength(0);
        // The key has the shape image/<rootDirName>/20190723/<deviceId>/<millis><7 random
        // chars>.jpg, joined with File.separator; the builder is shared and cleared first.
        sharedBuilder.append("image")
                //子文件夹
                .append(separator).append(rootDirName)
                //日期文件夹,如"20190723"
                .append(separator).append(DateUtil.format("yyyyMMdd"))
                //设备ID,避免重复
                .append(separator).append(DeviceUtils.getDeviceId(AppContextHolder.instance.getContext()))
                //避免同一个设备生成相同的key
                .append(separator).append(System.currentTimeMillis()).append(randomString(7))
                //后缀
                .append(".jpg");
        final String key = sharedBuilder.toString();
        Logger.debug("FilterUtil", "创建随机的OSS KEY : " + key);
        return key;
    }

    public static String computeMd5(File file) {
        final long t1 = System.currentTimeMillis();
        String md5 = Md5Util.getFileMd5(file);
        final long t2 = System.currentTimeMillis();
        Logger.debug("FilterUtil", "计算文件MD5: " + file.getName() + " | 耗时: " + (t2 - t1));
        return md5;
    }

    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            // Each character is a letter or a digit with even odds; a letter adds 0 to 25 to
            // either 65 or 97, giving A to Z or a to z, and a length of 0 yields an empty string.
            if (random.nextInt(2) % 2 == 0) {
                //字母，大小写
                int upOrLowStart = 0;
                if (random.nextInt(2) % 2 == 0) {
                    upOrLowStart = 65;
                } else {
                    upOrLowStart = 97;
                }

                builder.append((char) (random.nextInt(26) + upOrLowStart));
            } else {
                //数字
                builder.append(random.nextInt(10));
            }
        }
        return builder.toString();
    }
}
