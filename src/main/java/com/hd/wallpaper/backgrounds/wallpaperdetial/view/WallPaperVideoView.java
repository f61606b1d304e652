/*
 * Plays a video preview through one static MediaPlayer shared by every view. startPlayer releases
 * any previous player, checks that the showing view still wants that url, then prepares
 * asynchronously and starts once prepared, reading the view's looping flag once and reporting to
 * its listener. This class only clears sShowingInstance; callers set it before calling
 * startPlayer.
 */
package com.hd.wallpaper.backgrounds.wallpaperdetial.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * 详情页的视频壁纸预览。所有实例共用一个播放器，只在 sShowingInstance 上播放。
 */
public class WallPaperVideoView extends FrameLayout {

    public static WallPaperVideoView sShowingInstance;

    private static MediaPlayer sPlayer;

    private final SurfaceView surfaceView;
    private String videoUrl;
    private boolean looping;
    private VideoListener listener;

    public WallPaperVideoView(Context context) {
        this(context, null);
    }

    public WallPaperVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 在当前显示的实例上播放url
     */
    public static void startPlayer(String url) {
        stopPlayer();
        WallPaperVideoView view = sShowingInstance;
        // Drops stale requests: with no showing view, an empty url, or a url other than the view's
        // videoUrl, nothing plays, and the earlier player has already been released.
        if (view == null || TextUtils.isEmpty(url) || !url.equals(view.videoUrl)) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        sPlayer = player;
        try {
            player.setDataSource(url);
            player.setLooping(view.looping);
            SurfaceHolder holder = view.surfaceView.getHolder();
            // The display is attached only if the surface already exists; otherwise the player is
            // still prepared and started without one.
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                player.setDisplay(holder);
            }
            // The callbacks capture this view, not sShowingInstance, and re-read its listener on
            // each call, so once destroy clears the listener they stay silent.
            player.setOnBufferingUpdateListener((mp, percent) -> {
                if (view.listener != null) view.listener.onBufferingUpdate(percent);
            });
            player.setOnInfoListener((mp, what, extra) -> {
                if (view.listener != null) view.listener.onInfo();
                return false;
            });
            player.setOnErrorListener((mp, what, extra) -> {
                if (view.listener != null) view.listener.onError();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                return true;
            });
            player.setOnPreparedListener(mp -> {
                if (view.listener != null) view.listener.onPrepared();
                mp.start();
            });
            player.prepareAsync();
        } catch (Exception e) {
            // After a failure here the unprepared player stays in sPlayer until the next
            // stopPlayer releases it.
            if (view.listener != null) view.listener.onError();
        }
    }

    public static void stopPlayer() {
        if (sPlayer != null) {
            sPlayer.release();
            sPlayer = null;
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void destroy() {
        // Only the showing view may stop the shared player, so destroying an off-screen view
        // leaves another view's playback running.
        if (sShowingInstance == this) {
            stopPlayer();
            sShowingInstance = null;
        }
        listener = null;
    }

    public interface VideoListener {
        void onBufferingUpdate(int percent);

        void onPrepared();

        void onInfo();

        void onError();
    }
}
