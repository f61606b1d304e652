/*
 * Callbacks for each stage of a download, from queueing and connecting through progress to
 * completion, stop, retry or failure; the error callbacks also receive a code and a reason.
 */
package com.torvetec.module.common.download.util;

/**
 * Download events. DownloadNotifier calls them on the main thread.
 */
public interface DownloadListener {
    void onDownloadWait(DownloadInfo info);

    void onDownloadStart(DownloadInfo info);

    void onDownloadConnecting(DownloadInfo info);

    void onDownloadConnected(DownloadInfo info);

    void onDownloadProgress(DownloadInfo info, float progress);

    void onDownloadComplete(DownloadInfo info);

    void onDownloadStop(DownloadInfo info);

    void onDownloadRetry(DownloadInfo info, int errorCode, String reason);

    void onDownloadFail(DownloadInfo info, int errorCode, String reason);
}
