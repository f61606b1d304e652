package com.hd.wallpaper.backgrounds.livewallpaper;

import android.media.MediaPlayer;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Plays the video that LiveWallpaperManager stored, silent and looping, while the wallpaper is
 * visible.
 */
public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        private MediaPlayer player;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            String uri = getSharedPreferences(LiveWallpaperManager.PREFS, MODE_PRIVATE).getString(LiveWallpaperManager.KEY_URI, null);
            if (uri == null) {
                return;
            }
            player = new MediaPlayer();
            player.setSurface(holder.getSurface());
            player.setLooping(true);
            player.setVolume(0f, 0f);
            player.setOnPreparedListener(mp -> {
                if (isVisible()) {
                    mp.start();
                }
            });
            try {
                player.setDataSource(getApplicationContext(), Uri.parse(uri));
                player.prepareAsync();
            } catch (IOException | RuntimeException e) {
                release();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (player == null) {
                return;
            }
            try {
                if (visible) {
                    player.start();
                } else if (player.isPlaying()) {
                    player.pause();
                }
            } catch (IllegalStateException e) {
                // Not prepared yet: the prepared listener starts it when visible.
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            release();
            super.onSurfaceDestroyed(holder);
        }

        private void release() {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }
}
