/*
 * Holds the state of one download, shared between the caller, the worker thread and the
 * main-thread notifier. Fields the worker writes are volatile, and listeners sit in a
 * copy-on-write list that can be iterated while others add or remove. start and cancel forward to
 * the DownloadDispatcher singleton, which tells downloads apart by id.
 */
package com.torvetec.module.common.download.util;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One download: where from, where to, how far. Status: 1 wait, 2 start, 3 complete, 4 paused,
 * stopped or failed, -1 stopped with its row deleted.
 */
public class DownloadInfo {
    private static final int MAX_RETRY = 3;

    final long id;
    final String url;
    final String filePath;
    volatile long fileSize;
    volatile long downloadedBytes;
    private volatile int status;
    int retryCount;
    boolean wifiOnly;
    float progressStep = 0.01f;
    boolean notifyProgress = true;
    RequestHeaders requestHeaders;
    final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private int errorCode;
    private String errorReason;

    public DownloadInfo(long id, String url, String filePath, long fileSize, long downloadedBytes, int status) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.downloadedBytes = downloadedBytes;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isDownloaded() {
        return status == 3;
    }

    public boolean isFinished() {
        // Complete, paused or stopped or failed, and deleted all count as finished; wait and start
        // do not.
        return status == 3 || status == 4 || status == -1;
    }

    public boolean canRetry() {
        // With MAX_RETRY at 3, a retry is allowed while retryCount is 0, 1 or 2.
        return retryCount < MAX_RETRY;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public float getProgress() {
        // Returns a fraction from 0 to 1; for example, 250 of 1000 bytes gives 0.25. An unknown
        // size of 0 gives 0 instead of dividing by zero.
        return fileSize > 0 ? (float) downloadedBytes / fileSize : 0;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public int getConnectTimeout() {
        return 15000;
    }

    public int getReadTimeout() {
        return 30000;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void addListener(DownloadListener listener) {
        // contains uses equals, so a listener is registered at most once and is notified once per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Queues the download unless it is already queued or running. Returns the id.
     */
    public long start(Context context) {
        return DownloadDispatcher.getInstance(context).enqueue(this);
    }

    /**
     * When no worker is tracked for this id, the dispatcher deletes the saved row instead of
     * stopping anything.
     */
    public void cancel(Context context) {
        DownloadDispatcher.getInstance(context).cancel(this);
    }

    @Override
    public String toString() {
        return "DownloadInfo{id=" + id + ", url=" + url + ", status=" + status + ", " + downloadedBytes + "/"
                + fileSize + ", error=" + errorCode + " " + errorReason + "}";
    }
}
