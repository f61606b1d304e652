/*
 * Keeps one process-wide downloader that starts a mould download at most once per url while that
 * download runs. It relays progress, completion and errors to the callbacks registered for that
 * url, and for a zip it first unzips the file into a folder beside it before reporting completion.
 * The downloading set and the per-url callback sets are shared between callers and task callbacks,
 * and they are only touched under the instance lock. Static helpers derive each url's file and
 * folder paths, so callers can check for a finished mould without the instance.
 */
package com.torvetec.module.figureedit.repository;

import android.content.Context;

import com.cs.bd.commerce.util.encrypt.MD5;
import com.torvetec.module.common.download.DownloadTask;
import com.torvetec.module.common.download.DownloadTask.DownloadCallback;
import com.torvetec.module.common.download.DownloadTaskManager;
import com.torvetec.module.figureedit.util.ZipUtils;
import com.torvetec.module.framework.base.BaseApplication;
import com.torvetec.module.framework.util.log.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Downloads mould files through DownloadTaskManager into files/mould, named by the url's MD5. A
 * zip is unzipped into the folder of the same name before its callbacks hear of the completion;
 * its pictures are the files named background.* and foreground.*.
 */
public class MouldDownloader {
    public static final String BACKGROUND = "background";
    public static final String FOREGROUND = "foreground";

    private static MouldDownloader instance;

    private final Context context;
    private final Map<String, Set<DownloadCallback>> callbacks = new HashMap<>();
    private final Set<String> downloading = new HashSet<>();

    private MouldDownloader(Context context) {
        // Keeps the application context so the singleton holds on to no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized MouldDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new MouldDownloader(context);
        }
        return instance;
    }

    public void download(String url) {
        download(url, null);
    }

    /**
     * The callback is registered even when the url is already downloading, so a later caller joins
     * the running download instead of starting another.
     */
    public synchronized void download(String url, DownloadCallback callback) {
        if (callback != null) {
            addCallback(url, callback);
        }
        if (downloading.contains(url)) {
            return;
        }
        downloading.add(url);
        DownloadTaskManager.enqueue(context, url, getZipFilePath(url));
        // Looks the task up by the url with spaces written as %20, and attaches a TaskCallback
        // that relays the task's events to this url's callbacks.
        DownloadTask task = DownloadTaskManager.findTaskByUrl(url.replace(" ", "%20"));
        if (task != null) {
            task.setCallback(new TaskCallback(url));
        }
    }

    public synchronized void addCallback(String url, DownloadCallback callback) {
        Set<DownloadCallback> set = callbacks.get(url);
        if (set == null) {
            set = new HashSet<>();
            callbacks.put(url, set);
        }
        // Because this is a set, registering the same callback twice still delivers each event
        // only once.
        set.add(callback);
    }

    public synchronized void removeCallback(String url, DownloadCallback callback) {
        Set<DownloadCallback> set = callbacks.get(url);
        if (set != null) {
            set.remove(callback);
        }
    }

    /**
     * Removes the callback from every url; sets left empty stay in the map.
     */
    public synchronized void removeCallback(DownloadCallback callback) {
        Iterator<Set<DownloadCallback>> it = callbacks.values().iterator();
        while (it.hasNext()) {
            it.next().remove(callback);
        }
    }

    public synchronized boolean isDownloading(String url) {
        return downloading.contains(url);
    }

    /**
     * A zip counts as downloaded once unzipped, any other file once it exists.
     */
    public static boolean isDownloaded(String url) {
        if (url == null) {
            return false;
        }
        String path = getZipFilePath(url);
        if (isZip(url)) {
            return new File(unzipDir(path)).isDirectory();
        }
        return new File(path).exists();
    }

    public static boolean isZipExists(String url) {
        return url != null && new File(getZipFilePath(url)).exists();
    }

    /**
     * The file name is the url's MD5 plus the url's extension. For example, a url ending in
     * /m/a.zip gives the MD5 followed by .zip, while a url ending in /v1.2/file keeps no extension
     * because its last dot comes before its last slash.
     */
    public static String getZipFilePath(String url) {
        String name = MD5.encode(url);
        int dot = url.lastIndexOf('.');
        if (dot > url.lastIndexOf('/')) {
            name += url.substring(dot);
        }
        return new File(new File(BaseApplication.getApplication().getFilesDir(), "mould"), name).getPath();
    }

    /**
     * The unzipped picture of a mould zip whose name starts with part, or "" when it has none.
     */
    public static String getMouldFile(String url, String part) {
        if (url == null) {
            return "";
        }
        // listFiles gives null when the folder is missing, which ends in the empty result. The
        // prefix includes the dot, so background.png matches but background2.png does not.
        File[] files = new File(unzipDir(getZipFilePath(url))).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(part + ".")) {
                    return file.getPath();
                }
            }
        }
        return "";
    }

    private static boolean isZip(String url) {
        return url.toLowerCase().endsWith(".zip");
    }

    private static String unzipDir(String zipPath) {
        // Drops the last four characters, the .zip, so only zip paths give a meaningful folder.
        return zipPath.substring(0, zipPath.length() - ".zip".length());
    }

    private synchronized DownloadCallback[] callbacksOf(String url) {
        Set<DownloadCallback> set = callbacks.get(url);
        // Returns a copy, so the callbacks are called outside the lock and may remove themselves
        // while events are being delivered.
        return set == null ? new DownloadCallback[0] : set.toArray(new DownloadCallback[0]);
    }

    private synchronized void finish(String url) {
        downloading.remove(url);
    }

    private class TaskCallback implements DownloadCallback {
        private final String url;

        TaskCallback(String url) {
            this.url = url;
        }

        @Override
        public void onProgress(long taskId, long downloadedBytes, long totalBytes) {
            for (DownloadCallback cb : callbacksOf(url)) {
                cb.onProgress(taskId, downloadedBytes, totalBytes);
            }
        }

        @Override
        public void onComplete(long taskId) {
            if (isZip(url)) {
                String zipPath = getZipFilePath(url);
                String dir = unzipDir(zipPath);
                try {
                    // Unzipping into a .tmp folder and renaming it afterwards means isDownloaded,
                    // which checks for the folder, never sees a half-written mould.
                    ZipUtils.unzip(zipPath, dir + ".tmp");
                    new File(dir + ".tmp").renameTo(new File(dir));
                } catch (Exception e) {
                    Logger.warn("MouldModule", "unzip failed: " + e.getMessage());
                    new File(zipPath).delete();
                    // On failure the zip is deleted and the error path reports to the callbacks
                    // instead of completion.
                    onError(taskId, -1, e.getMessage());
                    return;
                }
            }
            // Cleared before the callbacks run, so they see isDownloading as false and a new
            // download of the url can start.
            finish(url);
            for (DownloadCallback cb : callbacksOf(url)) {
                cb.onComplete(taskId);
            }
        }

        @Override
        public void onError(long taskId, int errorCode, String reason) {
            // Deletes any partial file so that isZipExists does not count it.
            new File(getZipFilePath(url)).delete();
            finish(url);
            for (DownloadCallback cb : callbacksOf(url)) {
                cb.onError(taskId, errorCode, reason);
            }
        }
    }
}
