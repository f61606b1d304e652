/*
 * Shows a bare full-screen mask while a mould's resource downloads, then reports the outcome to
 * the MaskCallback and closes itself. A file already cached at onCreate skips the view and window
 * setup and goes straight to the ready callback and dismissal. Otherwise onStart starts the
 * download, and its completion or error passes through HandlerUtils to onComplete or onFailed,
 * both of which dismiss the dialog. The alreadyCached flag also marks that no further work is
 * wanted, since dismissDialog sets it too.
 */
package com.torvetec.module.figureedit.ui.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.download.DownloadTask.DownloadCallback;
import com.torvetec.module.common.util.HandlerUtils;
import com.torvetec.module.common.util.toast.ToastUtils;
import com.torvetec.module.figureedit.R;
import com.torvetec.module.figureedit.bean.MouldBean;
import com.torvetec.module.figureedit.repository.MouldDownloader;
import com.torvetec.module.framework.util.log.Logger;

import java.lang.ref.WeakReference;

public class SimpleMaskDialog extends CommonDialog implements DownloadCallback {

    private WeakReference<Context> contextRef;
    private MouldBean mould;

    private MouldDownloader repository;
    private MaskCallback listener;
    /**
     * True when no view or download is wanted: set for a cached file at onCreate and by every
     * dismissDialog call.
     */
    private boolean alreadyCached = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        repository = MouldDownloader.getInstance(getContext());

        Bundle bundle = getArguments();
        if (bundle != null) {
            mould = bundle.getParcelable("parcelable");
        }
        if (mould == null) {
            dismissDialog();
            // dismissDialog has set alreadyCached, so onCreateView and onStart also skip their
            // work when there is no mould.
            return;
        }

        if (MouldDownloader.isDownloaded(mould.downloadUrl)) {
            alreadyCached = true;
            // The listener hears of readiness on a later handler turn, after onCreate has
            // returned.
            postComplete();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (alreadyCached) {
            return null;
        }
        return inflater.inflate(R.layout.dialog_simple_mask, container, false);
    }


    @Override
    public void onStart() {
        super.onStart();
        if (alreadyCached) {
            return;
        }
        if (getShowsDialog()) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.dimAmount = 0;
                window.setAttributes(attributes);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                window.getDecorView().setPadding(0, 0, 0, 0);
            }
            getDialog().setCanceledOnTouchOutside(false);
        }

        // Checked again because onStart runs after every stop, and the file may be cached by then.
        if (MouldDownloader.isDownloaded(mould.downloadUrl)) {
            postComplete();
        } else {
            startDownload();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // 停止监听下载进度
        repository.removeCallback(this);
    }

    @Override
    public void dismissDialog() {
        // Set before dismissing so any later onStart does no window, download or view work.
        alreadyCached = true;
        super.dismissDialog();
    }

    @Override
    public void onProgress(long id, long progress, long maxProgress) {
    }

    @Override
    public void onComplete(long id) {
        // Two hops: this post runs postComplete, which posts the private onComplete.
        HandlerUtils.post(this::postComplete);
    }

    @Override
    public void onError(long id, int reason, String filePath) {
        HandlerUtils.post(this::postFailed);
    }

    public void setListener(MaskCallback listener) {
        this.listener = listener;
    }

    private void startDownload() {
        Logger.log("MouldModule", "[SimpleMaskDialog] 开始下载资源 : [" + mould.id + "] [" + mould.downloadUrl + "]");
        String downloadUrl = mould.downloadUrl;
        repository.download(downloadUrl, this);
    }

    private void postComplete() {
        HandlerUtils.post(this::onComplete);
    }

    private void onComplete() {
        // The listener is told before the dialog closes.
        if (listener != null) {
            listener.onReady();
        }
        dismissDialog();
    }

    private void postFailed() {
        HandlerUtils.post(this::onFailed);
    }

    private void onFailed() {
        Context context;
        // Prefers the attach-time context and falls back to getContext(); the listener is still
        // notified and the dialog closed even when no toast can be shown.
        if ((contextRef != null && (context = contextRef.get()) != null) || (context = getContext()) != null) {
            ToastUtils.show(context.getString(R.string.download_failed_please_retry), 2000);
        }

        if (listener != null) {
            listener.onFailed();
        }
        dismissDialog();
    }


}
