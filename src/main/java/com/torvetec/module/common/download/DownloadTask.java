/*
 * Wraps one DownloadInfo created by the DownloadDispatcher and acts as its listener. start
 * registers the task before starting the transfer. delete unregisters it, cancels the transfer and
 * removes the file in a background task. The listener callbacks log each state and forward
 * progress, completion and failure, keyed by the info id, to an optional DownloadCallback.
 */
package com.torvetec.module.common.download;

import android.content.Context;

import com.cs.bd.commerce.util.io.FileUtil;
import com.torvetec.module.common.download.util.DownloadDispatcher;
import com.torvetec.module.common.download.util.DownloadInfo;
import com.torvetec.module.common.download.util.DownloadListener;
import com.torvetec.module.common.util.SizeUtil;
import com.torvetec.module.framework.util.log.Logger;
import com.torvetec.module.framework.thread.TaskExecutor;

/**
 * 下载任务类
 */
public class DownloadTask implements DownloadListener {
    private DownloadCallback callback;
    private DownloadInfo info;

    /**
     * The info is built once here; start, delete and the getters all act on this same object.
     */
    public DownloadTask(Context context, String url, String filePath) {
        info = DownloadDispatcher.getInstance(context).newRequest(url).wifiOnly(false).createInfo(filePath);
    }

    public String getUrl() {
        return info.getUrl();
    }

    public long getId() {
        return info.getId();
    }

    public boolean isComplete() {
        return info.isDownloaded();
    }

    /**
     * Adds this task as a listener before starting, so callbacks fired as the transfer begins are
     * not missed; returns whatever info.start gives back.
     */
    public long start(Context context) {
        info.addListener(this);
        return info.start(context);
    }

    /**
     * Stops listening first so no callbacks reach the caller after deletion, then cancels, and
     * removes the file off the calling thread through TaskExecutor.
     */
    public void delete(Context context) {
        info.removeListener(this);
        info.cancel(context);
        TaskExecutor.getInstance().execute(this::deleteFile, "deletefile");
    }

    private void deleteFile() {
        FileUtil.delFile(info.getFilePath());
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Wait, start, connecting, connected, stop and retry events are only logged; only progress,
     * completion and failure reach the DownloadCallback.
     */
    @Override
    public void onDownloadWait(DownloadInfo info) {
        Logger.log("TorveTecDownload", "onDownloadWait(): url=" + info.getUrl());
    }

    @Override
    public void onDownloadStart(DownloadInfo info) {
        Logger.log("TorveTecDownload", "onDownloadStart(): url=" + info.getUrl());
    }

    @Override
    public void onDownloadConnecting(DownloadInfo info) {
        Logger.log("TorveTecDownload", "onDownloadConnecting(): url=" + info.getUrl());
    }

    @Override
    public void onDownloadConnected(DownloadInfo info) {
        Logger.log("TorveTecDownload", "onDownloadConnected(): url=" + info.getUrl());
    }

    @Override
    public void onDownloadProgress(DownloadInfo info, float progress) {
        Logger.log("TorveTecDownload", "onDownloadProgress(): url=" + info.getUrl()
                + "; progress=" + progress
                + "; downloadedMB=" + SizeUtil.bytesToMB(info.getDownloadedBytes())
                + "; totalMB=" + SizeUtil.bytesToMB(info.getFileSize()));
        // The field is read once into a local, so a setCallback(null) between the check and the
        // call cannot cause a NullPointerException; completion and failure use the same pattern.
        DownloadCallback cb = callback;
        if (cb != null) {
            // The callback gets raw byte counts rather than the float progress, so the caller
            // computes its own ratio.
            cb.onProgress(info.getId(), info.getDownloadedBytes(), info.getFileSize());
        }
    }

    @Override
    public void onDownloadComplete(DownloadInfo info) {
        Logger.log("TorveTecDownload", "onDownloadComplete(): url=" + info.getUrl());
        DownloadCallback cb = callback;
        if (cb != null) {
            cb.onComplete(info.getId());
        }
    }

    @Override
    public void onDownloadStop(DownloadInfo info) {
        Logger.log("TorveTecDownload", "onDownloadStop(): url=" + info.getUrl());
    }

    @Override
    public void onDownloadRetry(DownloadInfo info, int i, String s) {
        Logger.log("TorveTecDownload", "onDownloadRetry(): url=" + info.getUrl());
    }

    @Override
    public void onDownloadFail(DownloadInfo info, int errorCode, String reason) {
        Logger.log("TorveTecDownload", "onDownloadFail(): url=" + info.getUrl()
                + "; errorCode=" + errorCode
                + "; reason=" + reason);
        DownloadCallback cb = callback;
        if (cb != null) {
            cb.onError(info.getId(), errorCode, reason);
        }
    }

    /**
     * Receives events keyed by the id that getId returns, so one callback can serve several tasks.
     */
    public interface DownloadCallback {
        void onComplete(long taskId);

        void onProgress(long taskId, long downloadedBytes, long totalBytes);

        void onError(long taskId, int errorCode, String reason);
    }
}
