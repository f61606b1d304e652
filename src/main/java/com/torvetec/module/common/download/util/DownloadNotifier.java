/*
 * Posts each download event to one main-looper Handler, which runs it against the listeners of the
 * given DownloadInfo. Events pass through that single handler, so they run in the order they were
 * posted.
 */
package com.torvetec.module.common.download.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers a download's events to its listeners on the main thread.
 */
public class DownloadNotifier {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void notifyWait(DownloadInfo info) {
        post(info, l -> l.onDownloadWait(info));
    }

    public static void notifyStart(DownloadInfo info) {
        post(info, l -> l.onDownloadStart(info));
    }

    public static void notifyConnecting(DownloadInfo info) {
        post(info, l -> l.onDownloadConnecting(info));
    }

    public static void notifyConnected(DownloadInfo info) {
        post(info, l -> l.onDownloadConnected(info));
    }

    /**
     * A pending run of the same notifier is replaced, so only the latest progress is delivered.
     */
    public static void notifyProgress(DownloadInfo info, Runnable notifier) {
        // removeCallbacks matches by Runnable instance, so the caller must pass the same object
        // each time for an older, still-pending progress post to be dropped.
        handler.removeCallbacks(notifier);
        handler.post(notifier);
    }

    public static void notifyComplete(DownloadInfo info) {
        post(info, l -> l.onDownloadComplete(info));
    }

    public static void notifyStop(DownloadInfo info) {
        post(info, l -> l.onDownloadStop(info));
    }

    public static void notifyRetry(DownloadInfo info, int errorCode, String reason) {
        post(info, l -> l.onDownloadRetry(info, errorCode, reason));
    }

    public static void notifyFail(DownloadInfo info, int errorCode, String reason) {
        post(info, l -> l.onDownloadFail(info, errorCode, reason));
    }

    private interface Event {
        void send(DownloadListener listener);
    }

    private static void post(DownloadInfo info, Event event) {
        handler.post(() -> {
            // Listeners are read when the post runs, not when it was queued, so a listener added
            // or removed in between is included or left out accordingly.
            for (DownloadListener listener : info.listeners) {
                event.send(listener);
            }
        });
    }
}
