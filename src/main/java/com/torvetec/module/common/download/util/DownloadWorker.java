/*
 * Downloads one DownloadInfo over HTTP on the thread that runs it, resuming from byte counts saved
 * in the downloadinfo table. run() restores or inserts the saved row, then repeats download()
 * while the info is unfinished and can retry; every failure goes through reportError, which counts
 * a retry and picks the retry or fail handler. download() checks the file, network and Wi-Fi,
 * requests a byte range, falls back to the full body when the server ignores it, and copies data
 * into the target file. Pause and stop flags end the copy loop, and the terminal handlers persist
 * the status and remove the worker from the dispatcher.
 */
package com.torvetec.module.common.download.util;

import android.content.Context;
import android.util.Log;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.NetUtil;
import com.cs.bd.commerce.util.io.DataBaseHelper;
import com.cs.bd.commerce.util.io.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadWorker implements DownloadListener, Runnable {
    final private Context context;
    final private DataBaseHelper dbHelper;
    final private DownloadInfo info;

    // The lock for the pause state.
    final private Object lock = new Object();
    /**
     * Receives removeWorker from stop and from the complete, paused, stop and fail handlers.
     */
    DownloadDispatcher scheduler;
    // Current state the task is in.
    private volatile boolean running = false;
    /**
     * Read under lock by run and by the copy loop; once either flag is set, the loop ends before
     * its next network read.
     */
    private boolean paused = false;
    private boolean stopped = false;
    /**
     * One reusable progress runnable, created on the first progress report.
     */
    private ProgressNotifier pendingProgress;

    public DownloadWorker(Context context, DataBaseHelper dataBaseHelper, DownloadDispatcher scheduler,
                          DownloadInfo info) {
        this.context = context;
        this.info = info;
        this.dbHelper = dataBaseHelper;
        this.scheduler = scheduler;
    }

    public long getId() {
        return this.info.id;
    }

    /**
     * Sets stopped so a running copy loop breaks on its next pass, then sets status 4, notifies
     * and leaves the dispatcher. If the loop was running, it later calls onDownloadStop, which
     * sets status -1 and deletes the row.
     */
    public void stop() {
        Log.i("dydownload", "DownloadHandler#stop() called");
        synchronized (lock) {
            this.stopped = true;
        }
        info.setStatus(4);
        DownloadNotifier.notifyStop(info);
        scheduler.removeWorker(this);
    }

    @Override
    public void run() {
        // The tracker is told about the id before the flag check, and the early return below ends
        // it again so begin and end stay paired.
        DownloadTracker.getInstance().begin(this.info.id);
        synchronized (lock) {
            if (paused || stopped) {
                DownloadTracker.getInstance().end(this.info.id);
                return;
            }
        }

        running = true;

        onDownloadStart(info);

        // A saved row restores the file size and downloaded bytes so download() can resume; with
        // no row, a new one is inserted from the current info.
        DownloadInfo dinfo = DownloadInfoTable.query(dbHelper, this.info.id);
        if (dinfo != null) {
            this.info.fileSize = dinfo.fileSize;
            this.info.downloadedBytes = dinfo.downloadedBytes;
        } else {
            DownloadInfoTable.insert(dbHelper, this.info);
        }

        // Each pass is one attempt. reportError raises retryCount on failure, so the loop stops
        // once canRetry turns false or the info is finished. The count is reset afterwards so a
        // later run starts with full retries.
        do {
            download();
        } while (!this.info.isFinished() && this.info.canRetry());
        this.info.setRetryCount(0);

        running = false;
        DownloadTracker.getInstance().end(this.info.id);
    }

    private void download() {
        boolean acceptRanges;
        // A saved byte count above zero means this attempt continues an earlier one.
        boolean ranged = this.info.downloadedBytes > 0;

        File f = FileUtil.createNewFile(this.info.filePath, ranged);
        if (null == f || !f.exists() || !f.isFile()) {
            reportError(info, -3, "fail to create file");
            return;
        }

        // The file on disk decides: if its length differs from the saved count, the count is reset
        // and a non-empty file is recreated. Example: the row says 5,000 bytes but the file holds
        // 4,096, so the download restarts from 0.
        if (f.length() != this.info.downloadedBytes) {
            this.info.downloadedBytes = 0;
            if (f.length() != 0) {
                f = FileUtil.createNewFile(this.info.filePath, false);
            }
        }

        // Data that is already complete is reported as progress 1 and completion without any
        // network access.
        if (this.info.downloadedBytes == this.info.fileSize && this.info.downloadedBytes > 0) {
            onDownloadProgress(info, 1);
            onDownloadComplete(info);
            return;
        }

        // 网络连接断开的情况。
        if (!NetUtil.isNetWorkAvailable(context)) {
            // The network and Wi-Fi checks go through reportError, so they use up a retry like any
            // other failure.
            reportError(info, -4, "network is not unvailable");
            return;
        }
        if (this.shouldPauseForWifi()) {
            reportError(info, -6, "wifi is unavailable");
            return;
        }

        onDownloadConnecting(info);
        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(this.info.url);
            connection = openConnection(url);
            // Asks for the bytes from the saved count onward; on a fresh start this is bytes=0-.
            connection.setRequestProperty("Range", "bytes=" + Math.max(0, this.info.downloadedBytes) + "-");
            if (this.info.requestHeaders != null && this.info.requestHeaders.headers != null) {
                for (RequestHeaders.Header item : this.info.requestHeaders.headers) {
                    connection.setRequestProperty(item.name, item.value);
                }
            }
            int resCode = connection.getResponseCode();
            // 206 means the server honoured the range. 200 means it sent the whole file, so the
            // connection is reopened without a Range header and the body is taken from the start.
            // Any other code is error -5.
            if (resCode == HttpURLConnection.HTTP_PARTIAL) {
                acceptRanges = true;
            } else if (resCode == HttpURLConnection.HTTP_OK) {
                acceptRanges = false;
                connection.disconnect();
                connection = openConnection(url);
                connection.getResponseCode();
            } else {
                String reason = String.format("http connect error with responseCode=%d!", resCode);
                reportError(this.info, -5, reason);
                return;
            }

            // getContentLength gives -1 when the length is unknown or exceeds Integer.MAX_VALUE;
            // such a response fails as error -5, as does an empty body.
            long contentLength = connection.getContentLength();
            if (contentLength <= 0) {
                String reason = String.format("service error with contentLength=%d!", contentLength);
                reportError(this.info, -5, reason);
                return;
            }

            if (acceptRanges) {
                // A partial response whose size does not add up to the saved total means the
                // remote file changed, so the download restarts with bytes=0-. Example: saved
                // total 10,000, saved count 4,000, server sends 7,000; 11,000 is not 10,000, so it
                // starts over.
                if (this.info.downloadedBytes != 0 && this.info.fileSize != this.info.downloadedBytes + contentLength) {
                    this.info.downloadedBytes = 0;
                    if (f.length() != 0) {
                        f = FileUtil.createNewFile(this.info.filePath, false);
                    }
                    connection.disconnect();
                    connection = openConnection(url);
                    connection.setRequestProperty("Range", "bytes=0-");
                    connection.getResponseCode();
                    contentLength = connection.getContentLength();
                }
            } else {
                LogUtils.i("dydownload", String.format("[DownloadHandler#run] url不支持断点续传，%s", this.info));
                // Without range support the whole body arrives, so the count is zeroed and the
                // file emptied before writing from the start.
                this.info.downloadedBytes = 0;
                f.delete();
                f.createNewFile();
            }

            onDownloadConnected(info);

            // The total size is what is already on disk plus what this response carries, e.g.
            // 4,000 + 6,000 = 10,000.
            this.info.fileSize = this.info.downloadedBytes + contentLength;

            // Only the bytes still to come are checked against the free space at the target path;
            // too little space is error -2.
            if (contentLength < StorageUtil.getAvailableBytes(this.info.filePath)) {
                // 目录空间足够，开始下载
                if (this.info.downloadedBytes > 0) {
                    onDownloadProgress(info, this.info.getProgress());
                }
            } else {
                // 空间不足
                reportError(info, -2, "outofspace");
                return;
            }

            is = connection.getInputStream();

            // 支持断点续传时追加写入
            fos = new FileOutputStream(f, acceptRanges);

            // Data is copied 1 KB at a time, and pause and stop are checked under the lock before
            // every read.
            byte[] buffer = new byte[1024];
            int len = 0;
            // Starting at -1 means the first report only waits for progress to pass progressStep.
            float lastDownloadedRate = -1;
            float downloadedRate = 0;
            while (true) {
                synchronized (lock) {
                    if (paused || stopped) {
                        break;
                    }
                }
                if (-1 == (len = is.read(buffer))) {
                    break;
                }
                fos.write(buffer, 0, len);

                this.info.downloadedBytes = this.info.downloadedBytes + len;
                downloadedRate = this.info.getProgress();

                // 汇报进度
                if (downloadedRate > this.info.progressStep && downloadedRate > (this.info.progressStep + lastDownloadedRate)) {
                    // Progress is reported once it passes progressStep and has grown by more than
                    // progressStep since the last report. With a step of 0.05, a first report at
                    // 0.051 means the next comes only past 0.101. Each report also rechecks Wi-Fi
                    // and sets paused, so the loop ends on its next pass.
                    onDownloadProgress(info, downloadedRate);
                    if (shouldPauseForWifi()) {
                        this.paused = true;
                    }
                    lastDownloadedRate = downloadedRate;
                }
            }
            fos.flush();

            // Report final status
            if (this.paused) {
                // The last progress is saved before the paused handler runs; with paused set,
                // onDownloadProgress only writes the row and sends no notification.
                onDownloadProgress(info, downloadedRate);
                onDownloadPaused(info);
            } else if (this.stopped) {
                // A stop writes the final progress and then deletes the saved row through
                // onDownloadStop.
                onDownloadProgress(info, downloadedRate);
                onDownloadStop(info);
            } else {
                // Reaching end of stream with neither flag set counts as complete and is reported
                // at progress 1.
                onDownloadProgress(info, 1f);
                onDownloadComplete(info);
            }
        } catch (IOException e) {
            // Any I/O failure, including a timeout from openConnection's settings, is error -5 and
            // may lead to another attempt in run.
            reportError(info, -5, "http connection exception");
            LogUtils.v("dydownload", "[DownloadHandler#download] [" + info + "] -->", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            // The tracker is ended after every attempt that reaches the connection stage, in
            // addition to the end call in run.
            DownloadTracker.getInstance().end(this.info.id);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
                new Thread() {
                    @Override
                    public void run() {
                        LogUtils.d("dydownload", "[DownloadHandler#run] close handler, " + info);
                    }
                }.start();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Wi-Fi matters only for infos marked Wi-Fi only.
     */
    private boolean shouldPauseForWifi() {
        return this.info.isWifiOnly() && !NetUtil.isWifiEnable(context);
    }

    /**
     * Builds a plain request with keep-alive, the info's timeouts and its extra headers but no
     * Range header, which the 200 path relies on to fetch the full body.
     */
    private HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection;
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setConnectTimeout(this.info.getConnectTimeout());
        connection.setReadTimeout(this.info.getReadTimeout());
        connection.setAllowUserInteraction(true);
        if (this.info.requestHeaders != null && this.info.requestHeaders.headers != null) {
            for (RequestHeaders.Header item : this.info.requestHeaders.headers) {
                connection.setRequestProperty(item.name, item.value);
            }
        }
        return connection;
    }

    /**
     * Each handler sets the status before notifying: 1 for wait, 2 for start, 3 for complete, 4
     * for paused or failed, and -1 for stopped.
     */
    @Override
    public void onDownloadWait(DownloadInfo info2) {
        info2.setStatus(1);
        DownloadNotifier.notifyWait(info2);
    }

    @Override
    public void onDownloadStart(DownloadInfo info2) {
        info2.setStatus(2);
        DownloadNotifier.notifyStart(this.info);
    }

    @Override
    public void onDownloadConnecting(DownloadInfo info2) {
        DownloadNotifier.notifyConnecting(this.info);
    }

    @Override
    public void onDownloadConnected(DownloadInfo info2) {
        DownloadNotifier.notifyConnected(this.info);
    }

    @Override
    public void onDownloadComplete(DownloadInfo info2) {
        info2.setStatus(3);
        // Saves status 3, leaves the dispatcher and then notifies, so listeners see a finished
        // row.
        DownloadInfoTable.update(dbHelper, this.info);
        scheduler.removeWorker(this);
        DownloadNotifier.notifyComplete(this.info);
    }

    public void onDownloadPaused(DownloadInfo info2) {
        // A pause keeps the row with status 4 so a later run can resume from the saved byte count;
        // no notification is sent here.
        info2.setStatus(4);
        DownloadInfoTable.update(dbHelper, this.info);
        scheduler.removeWorker(this);
    }

    @Override
    public void onDownloadStop(DownloadInfo info2) {
        // A stop deletes the row, so a later run finds nothing and starts from a new row.
        info2.setStatus(-1);
        DownloadInfoTable.delete(dbHelper, this.info.id);
        scheduler.removeWorker(this);
    }

    @Override
    public void onDownloadRetry(DownloadInfo info2, int i, String s) {
        DownloadNotifier.notifyRetry(this.info, i, s);
    }

    @Override
    public void onDownloadFail(DownloadInfo info2, int errorCode, String reason) {
        // A failure keeps the row with status 4, the error code and the reason, so progress saved
        // so far survives.
        info2.setStatus(4);
        info2.setErrorCode(errorCode);
        info2.setErrorReason(reason);
        DownloadInfoTable.update(dbHelper, this.info);
        scheduler.removeWorker(this);
        DownloadNotifier.notifyFail(this.info, errorCode, reason);
    }

    public void reportError(DownloadInfo info, int errorCode, String reason) {
        // retryCount is raised before canRetry is checked, so this failure already counts against
        // the limit.
        this.info.retryCount++;
        if (this.info.canRetry()) {
            onDownloadRetry(info, errorCode, reason);
        } else {
            onDownloadFail(info, errorCode, reason);
        }
    }

    @Override
    public void onDownloadProgress(DownloadInfo info2, float progress) {
        LogUtils.d("dydownload", "[DownloadHandler#onDownloadProgress] progress:" + progress + ", [" + info2
                + "]");
        // Every progress report writes the row, which is what lets a paused or interrupted
        // download resume from a recent count.
        DownloadInfoTable.update(dbHelper, this.info);
        if (this.info.notifyProgress) {
            // One runnable is reused, and whenever it runs it reports the latest value set here.
            if (pendingProgress == null) {
                pendingProgress = new ProgressNotifier(progress);
            } else {
                pendingProgress.setProgress(progress);
            }
            // No progress notification is sent once the download is paused or stopped.
            if (!paused && !stopped) {
                DownloadNotifier.notifyProgress(info, pendingProgress);
            }
        }
    }

    /**
     * Delivers progress to every listener registered on the info, reading the value when it runs
     * rather than when it was created.
     */
    class ProgressNotifier implements Runnable {
        float progress;

        ProgressNotifier(float progress) {
            this.progress = progress;
        }

        void setProgress(float progress) {
            this.progress = progress;
        }

        @Override
        public void run() {
            for (DownloadListener listener : info.listeners) {
                listener.onDownloadProgress(info, this.progress);
            }
        }

    }
}
