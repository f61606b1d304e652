/*
 * Keeps one process-wide dispatcher that turns DownloadInfo objects into DownloadWorker tasks on a
 * pool of three threads. Workers are keyed by download id, so starting an id that is already
 * tracked does nothing. Workers leave through removeWorker. cancel either stops the tracked worker
 * or deletes the stored row. Request builds the DownloadInfo and derives its id.
 */
package com.torvetec.module.common.download.util;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one DownloadWorker per download id on a background pool.
 */
public class DownloadDispatcher {
    private static volatile DownloadDispatcher instance;

    private final Context context;
    /**
     * At most three downloads run at once; further workers wait in the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Map<Long, DownloadWorker> workers = new ConcurrentHashMap<>();

    private DownloadDispatcher(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DownloadDispatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadDispatcher.class) {
                if (instance == null) {
                    instance = new DownloadDispatcher(context);
                }
            }
        }
        return instance;
    }

    public Request newRequest(String url) {
        return new Request(url);
    }

    /**
     * Synchronized with cancel so the containsKey check and the put cannot interleave and start
     * two workers for one id.
     */
    synchronized long enqueue(DownloadInfo info) {
        if (!workers.containsKey(info.id)) {
            DownloadWorker worker = new DownloadWorker(context, DownloadDataBase.getInstance(context), this, info);
            workers.put(info.id, worker);
            worker.onDownloadWait(info);
            executor.execute(worker);
        }
        return info.id;
    }

    /**
     * Stops a queued or running download; with none running, its saved progress is dropped.
     */
    synchronized void cancel(DownloadInfo info) {
        DownloadWorker worker = workers.get(info.id);
        if (worker != null) {
            worker.stop();
        } else {
            DownloadInfoTable.delete(DownloadDataBase.getInstance(context), info.id);
        }
    }

    public void removeWorker(DownloadWorker worker) {
        // The two-argument remove drops the entry only while it still maps to this worker, so a
        // newer worker for the same id stays.
        workers.remove(worker.getId(), worker);
    }

    public class Request {
        private final String url;
        private boolean wifiOnly;

        Request(String url) {
            this.url = url;
        }

        public Request wifiOnly(boolean wifiOnly) {
            this.wifiOnly = wifiOnly;
            return this;
        }

        /**
         * The id follows from url and path, so the same download finds its saved progress again.
         */
        public DownloadInfo createInfo(String filePath) {
            // The url hash fills the high 32 bits and the path hash the low 32. The mask stops a
            // negative path hash from sign-extending: with a path hash of -1, the unmasked OR
            // would give -1 whatever the url, while the masked one adds only 0xffffffff.
            long id = ((long) url.hashCode() << 32) | (filePath.hashCode() & 0xffffffffL);
            DownloadInfo info = new DownloadInfo(id, url, filePath, 0, 0, 0);
            info.wifiOnly = wifiOnly;
            return info;
        }
    }
}
