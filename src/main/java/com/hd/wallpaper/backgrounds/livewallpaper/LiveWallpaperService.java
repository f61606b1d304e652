/*
 * Each engine reads the saved URI when its surface is created and tries it as an image first. Only
 * if decoding fails does it set up a MediaPlayer on the surface and prepare it asynchronously.
 * Visibility changes then start or pause playback. Destroying the surface releases the player, so
 * the player exists only between those two callbacks.
 */
package com.hd.wallpaper.backgrounds.livewallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Shows the file that LiveWallpaperManager stored: a video plays silent and looping through the
 * platform's media player while the wallpaper is visible; an image (set for home and lock at once)
 * is drawn scaled to cover the screen.
 */
public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    private class VideoEngine extends Engine {
        private MediaPlayer player;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            String uri = getSharedPreferences(LiveWallpaperManager.PREFS, MODE_PRIVATE).getString(LiveWallpaperManager.KEY_URI, null);
            // Nothing has been saved yet: the surface is left undrawn and no player is created.
            if (uri == null) {
                return;
            }
            // decodeFile returns null for a file that is not a decodable image or cannot be read,
            // which sends the URI down the video path.
            Bitmap bitmap = BitmapFactory.decodeFile(Uri.parse(uri).getPath());
            if (bitmap != null) {
                draw(holder, bitmap);
                return;
            }
            player = new MediaPlayer();
            player.setSurface(holder.getSurface());
            player.setLooping(true);
            player.setVolume(0f, 0f);
            // Playback starts here only if the wallpaper is visible; when it is hidden, the next
            // onVisibilityChanged(true) starts it.
            player.setOnPreparedListener(mp -> {
                if (isVisible()) {
                    mp.start();
                }
            });
            try {
                player.setDataSource(getApplicationContext(), Uri.parse(uri));
                player.prepareAsync();
            } catch (IOException | RuntimeException e) {
                // release sets player to null, so later visibility callbacks return early.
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
            // Released before super so the player stops writing to a surface that is going away.
            release();
            super.onSurfaceDestroyed(holder);
        }

        private void draw(SurfaceHolder holder, Bitmap bitmap) {
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // The larger ratio makes the image cover the whole canvas and crop the overflow. A
            // 1000x1000 bitmap on a 1080x2340 canvas gives scale 2.34, a 2340x2340 image and a
            // rect from -630 to 1710 across.
            float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
            int w = (int) (bitmap.getWidth() * scale);
            int h = (int) (bitmap.getHeight() * scale);
            // Black first, so any area the bitmap leaves uncovered shows no stale pixels.
            canvas.drawColor(0xff000000);
            canvas.drawBitmap(bitmap, null, new Rect((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), null);
            holder.unlockCanvasAndPost(canvas);
        }

        private void release() {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }
}
