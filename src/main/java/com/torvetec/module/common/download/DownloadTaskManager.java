/*
 * Keeps one process-wide list of DownloadTask objects so each URL is handled by a single task, and
 * lets callers find tasks by URL or id. All list access locks on the list itself. enqueue
 * normalizes the URL, reuses or creates a task under that lock, then starts it outside the lock.
 */
package com.torvetec.module.common.download;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 下载管理器
 * 提供下载文件的开始与查找
 */
public class DownloadTaskManager {
    private static List<DownloadTask> tasks = new LinkedList<DownloadTask>();

    public static long enqueue(Context context, String url, String filePath) {
        // Returns 0 without creating a task when the context is null or the URL is null or empty.
        if (context == null || TextUtils.isEmpty(url)) {
            return 0;
        }
        // Spaces are encoded first, so "a b.zip" and "a%20b.zip" share one task; callers of
        // findTaskByUrl must pass the encoded form to match.
        String encodedUrl = encodeUrl(url);
        DownloadTask downloadTask;
        // Find and add run under one lock, so two threads enqueuing the same URL cannot both add a
        // task; the nested lock in findTaskByUrl is reentrant.
        synchronized (tasks) {
            downloadTask = findTaskByUrl(encodedUrl);
            if (downloadTask == null) {
                downloadTask = new DownloadTask(context, encodedUrl, filePath);
                tasks.add(downloadTask);
            }
        }

        // An existing task is started again on every enqueue of its URL.
        return downloadTask.start(context);
    }

    /**
     * A null url throws here, since equals is called on it.
     */
    public static DownloadTask findTaskByUrl(String url) {
        synchronized (tasks) {
            for (DownloadTask task : tasks) {
                if (url.equals(task.getUrl())) {
                    return task;
                }
            }
        }
        return null;
    }

    public static DownloadTask findTaskById(long id) {
        synchronized (tasks) {
            for (DownloadTask task : tasks) {
                if (id == task.getId()) {
                    return task;
                }
            }
        }
        return null;
    }

    private static String encodeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url.replace(" ", "%20");
    }
}
