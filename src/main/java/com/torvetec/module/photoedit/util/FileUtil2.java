/*
 * Static file helpers for the photo-edit module: reading a file into a string through
 * BytesEncoder, writing a string back through BytesEncoder.decode, building paths under
 * CacheDirs.rootDir, and deleting files older than a given age. The read and write helpers signal
 * failure by returning null rather than throwing.
 */
package com.torvetec.module.photoedit.util;

import android.text.TextUtils;

import com.torvetec.module.common.base.model.remote.net.security.BytesEncoder;
import com.torvetec.module.common.config.CacheDirs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class FileUtil2 {

    /**
     * Shared by getCacheFile and reset to length 0 at the start of each call so a previous path
     * does not carry over.
     */
    private static final StringBuilder sharedBuilder = new StringBuilder();

    public static String readFileAsString(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        try (InputStream is = new FileInputStream(path)) {
            // The buffer is sized from available() and filled with a single read call.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            return BytesEncoder.asString(BytesEncoder.encode(buffer, false, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param path 要写入的文件路径
     * @return 写入成功后为文件路径，否则为null
     */
    public static String writeFile(String path, String content, boolean ifExistThenOverwrite) {
        // Empty path or content returns null before anything on disk is touched.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(content)) {
            return null;
        }

        File file = new File(path);
        // An existing file is replaced only when overwriting is allowed and the delete succeeds; a
        // new file is created first, so a failed create returns null before the stream opens.
        if (file.exists()) {
            if (ifExistThenOverwrite) {
                boolean deleteResult = file.delete();
                if (!deleteResult) {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            boolean createResult = false;
            try {
                createResult = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!createResult) {
                return null;
            }
        }

        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // The string must be in the form BytesEncoder.decode accepts; on an IOException the
            // already created or emptied file is left behind and null is returned.
            byte[] bytes = BytesEncoder.decode(content);
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
        } catch (IOException exception) {
            exception.printStackTrace();
            return null;
        }

        return path;
    }

    public static String getFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            // Null or empty input is returned unchanged.
            return filePath;
        }
        return new File(filePath).getName();
    }

    public static File getCacheFile(String cacheDir, String fileName) {
        sharedBuilder.setLength(0);
        // For cacheDir "filter" and fileName "a.jpg" this yields rootDir/filter/a.jpg; the file is
        // not created.
        sharedBuilder.append(CacheDirs.rootDir).append(File.separator).append(cacheDir).append(File.separator).append(fileName);
        return new File(sharedBuilder.toString());
    }

    /**
     * 删除过期文件
     */
    public static void deleteExpiredFiles(File directory, long expired) {
        // Ages are in milliseconds: a file modified at 10000 with expired 5000 is deleted once now
        // exceeds 15000; only direct child files are checked, and subdirectories are left alone.
        long nowTime = new Date().getTime();
        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    long progressTime = file.lastModified();
                    if (nowTime > progressTime + expired) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 删除过期文件
     */
    public static void deleteExpiredFiles(String path, long expired) {
        // Convenience overload that wraps the path in a File and delegates.
        File directory = new File(path);
        deleteExpiredFiles(directory, expired);
    }
}
