package com.hd.wallpaper.backgrounds.livewallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Draws the file that LiveWallpaperManager stored, scaled to cover the screen.
 */
public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ImageEngine();
    }

    private class ImageEngine extends Engine {
        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            draw(holder, width, height);
        }

        private void draw(SurfaceHolder holder, int width, int height) {
            String uri = getSharedPreferences(LiveWallpaperManager.PREFS, MODE_PRIVATE).getString(LiveWallpaperManager.KEY_URI, null);
            Bitmap bitmap = uri == null ? null : BitmapFactory.decodeFile(Uri.parse(uri).getPath());
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            canvas.drawColor(0xff000000);
            if (bitmap != null) {
                float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
                int w = (int) (bitmap.getWidth() * scale);
                int h = (int) (bitmap.getHeight() * scale);
                canvas.drawBitmap(bitmap, null, new Rect((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), null);
            }
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
