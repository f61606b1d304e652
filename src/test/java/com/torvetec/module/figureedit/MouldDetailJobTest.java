/*
 * Checks the mould detail page for each kind of mould the gallery lists. A free mould downloads
 * and unzips before the photo picker opens, a GIF mould shows its preview, including after a first
 * try made while the content server was down, and a VIP mould unlocks before picking. The download
 * test registers a callback with MouldDownloader for the mould's url and records its events as
 * letters. The last test builds DetailActivity straight from a hand-made MouldBean whose download
 * fails, then checks the error toast and that nothing was started for a result.
 */
package com.torvetec.module.figureedit;

import static com.hd.wallpaper.backgrounds.feed.ContentServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvetec.module.common.base.model.remote.net.ServerHosts;
import com.torvetec.module.common.download.DownloadTask;
import com.torvetec.module.figureedit.bean.MouldBean;
import com.torvetec.module.figureedit.repository.MouldDownloader;
import com.torvetec.module.figureedit.ui.detail.DetailActivity;
import com.torvetec.module.figureedit.ui.main.FigureActivity;
import com.torvetec.module.photopick.album.AlbumActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifDrawable;

public class MouldDetailJobTest extends FigureJobs {
    @Test
    public void freeMouldDownloadsAndUnzipsThenThePhotoPickerOpens() throws Exception {
        DetailActivity detail = openDetail(0);
        // The mould arrives in the intent as the parcelable extra; its download url keys both the
        // downloader callback and isDownloaded.
        String url = detail.getIntent().<MouldBean>getParcelableExtra("parcelable").downloadUrl;
        // It starts out not downloaded, so the tap below has to fetch it.
        assertFalse(MouldDownloader.isDownloaded(url));
        StringBuilder events = new StringBuilder();
        // Registered before the tap so the whole download is recorded: p for each progress, e for
        // each error, and at completion c if the mould already counts as downloaded, x if not.
        MouldDownloader.getInstance(detail).addCallback(url, new DownloadTask.DownloadCallback() {
            @Override
            public void onProgress(long taskId, long downloaded, long total) {
                events.append('p');
            }

            @Override
            public void onComplete(long taskId) {
                events.append(MouldDownloader.isDownloaded(url) ? 'c' : 'x');
            }

            @Override
            public void onError(long taskId, int errorCode, String reason) {
                events.append('e');
            }
        });

        Intent picker = prepareAndPick(detail);
        // One or more progress events and then one completion that saw the mould ready, with no
        // error; the recorded string is the failure message.
        assertTrue(events.toString(), events.toString().matches("p+c"));
        assertEquals(AlbumActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(MouldDownloader.isDownloaded(url));
        // Both layer files are in place after unzipping.
        assertTrue(new File(MouldDownloader.getMouldFile(url, MouldDownloader.BACKGROUND)).isFile());
        assertTrue(new File(MouldDownloader.getMouldFile(url, MouldDownloader.FOREGROUND)).isFile());
        // The tips now say the mould is prepared and ready to use.
        assertEquals(detail.getString(R.string.prepared_and_use), ((TextView) detail.findViewById(R.id.tv_tips)).getText().toString());
    }

    @Test
    public void gifMouldPreviewShowsItsGifOnceFetched() throws Exception {
        DetailActivity detail = openDetail(1);
        ImageView preview = detail.findViewById(R.id.iv_preview);
        waitFor("GIF preview", () -> preview.getDrawable() instanceof GifDrawable);
        // the box the detail sizes by MouldBean.ratio holds the art at its own proportions
        float box = (float) preview.getLayoutParams().height / preview.getLayoutParams().width;
        // The GIF's own proportions match the box within 0.01.
        assertEquals(box, (float) preview.getDrawable().getIntrinsicHeight() / preview.getDrawable().getIntrinsicWidth(), 0.01f);
    }

    @Test
    public void gifMouldPreviewShowsAfterAFailedDownload() throws Exception {
        FigureActivity gallery = openFigureActivity();
        RecyclerView list = moulds(gallery, 3);
        // Taken down before the tap, so the first detail page's fetch fails.
        server.down();
        DetailActivity failed = tapMould(gallery, list, 1);
        // Waits for the failure toast the detail page shows.
        waitFor("download failure", () -> "下载封面图失败".equals(ShadowToast.getTextOfLatestToast()));
        failed.onBackPressed();
        // Back up before the second tap of the same mould, which must then show the GIF.
        server.up();
        ImageView preview = tapMould(gallery, list, 1).findViewById(R.id.iv_preview);
        waitFor("GIF preview", () -> preview.getDrawable() instanceof GifDrawable);
    }

    @Test
    public void vipMouldUnlocksAndOpensThePhotoPick() throws Exception {
        DetailActivity detail = openDetail(2);
        TextView tips = detail.findViewById(R.id.tv_tips);
        // Before unlocking, the tips carry the video-to-unlock text.
        assertEquals(detail.getString(R.string.video_to_unlock), tips.getText().toString());
        // Tapping use unlocks the mould and opens the album picker.
        assertEquals(AlbumActivity.class.getName(), prepareAndPick(detail).getComponent().getClassName());
        assertEquals(detail.getString(R.string.prepared_and_use), tips.getText().toString());
    }

    @Test
    public void failedDownloadShowsItsError() {
        // Built by hand with id 40999, a cover at /img/40001 and a zip at /mould/40999.zip on
        // ServerHosts.lztHost.
        MouldBean mould = new MouldBean();
        mould.id = 40999;
        mould.coverUrl = ServerHosts.lztHost + "/img/40001";
        mould.downloadUrl = ServerHosts.lztHost + "/mould/40999.zip";
        // Started straight from the bean, without going through the gallery.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("parcelable", mould)).setup().get();
        detail.findViewById(R.id.tv_config).performClick();
        String failed = detail.getString(R.string.download_failed_please_retry);
        waitFor("download error", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // No activity was started for a result, so the picker never opened.
        assertNull(shadowOf(detail).getNextStartedActivityForResult());
    }
}
