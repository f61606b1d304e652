// Stand-in for PlayerBase's player-with-container (com.kk.taurus.playerbase), under the obfuscated
// names the app calls: android.media.MediaPlayer drawing into a TextureView (render type 0) or a
// SurfaceView added to the given container. States: -2 released, -1 error, 0 idle, 1 source set,
// 2 prepared, 3 playing, 4 paused, 6 played to the end.
package com.kk.taurus.playerbase.a;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.kk.taurus.playerbase.c.d_2;
import com.kk.taurus.playerbase.c.e;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.f.j;
import com.kk.taurus.playerbase.render.AspectRatio;

import java.io.IOException;

public class f_2 implements a_2 {
    private static final int EVENT_PREPARED = -99018;
    private static final int EVENT_PLAY_COMPLETE = -99016;
    private static final int ERROR_COMMON = -88011;
    private static final int ASSIST_RESUME = -111;

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final AudioManager audioManager;
    private int renderType;
    private View renderView;
    private ViewGroup container;
    private c assistHandler;
    private e playerListener;
    private d_2 errorListener;
    private boolean resumeOnFocusGain;
    private int state;
    private boolean preparing;
    private boolean prepared;
    private boolean playWhenReady;

    private final AudioManager.OnAudioFocusChangeListener focusListener = change -> {
        if (change == AudioManager.AUDIOFOCUS_GAIN) {
            if (resumeOnFocusGain && assistHandler != null) {
                assistHandler.a(this, ASSIST_RESUME, null);
            }
        } else if (change < 0) {
            d();
        }
    };

    public f_2(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer.setOnPreparedListener(mp -> onPrepared());
        mediaPlayer.setOnCompletionListener(mp -> {
            state = 6;
            if (playerListener != null) {
                playerListener.onPlayerEvent(EVENT_PLAY_COMPLETE, null);
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            onError();
            return true;
        });
    }

    /** Render type: 0 TextureView, otherwise SurfaceView. */
    public void c(int renderType) {
        this.renderType = renderType;
    }

    public void a(c assistHandler) {
        this.assistHandler = assistHandler;
    }

    /** The render view always fills its container, the one ratio there is. */
    public void a(AspectRatio aspectRatio) {
    }

    /** Whether regaining audio focus asks the assist handler to resume. */
    public void a(boolean resumeOnFocusGain) {
        this.resumeOnFocusGain = resumeOnFocusGain;
    }

    public int g() {
        return state;
    }

    public void a(e listener) {
        this.playerListener = listener;
    }

    public void a(d_2 listener) {
        this.errorListener = listener;
    }

    /** No views are laid over the video here, so no receiver events are sent. */
    public void a(j listener) {
    }

    public void a(ViewGroup container) {
        this.container = container;
        attachRender();
    }

    public void a(DataSource source) {
        mediaPlayer.reset();
        preparing = false;
        prepared = false;
        try {
            if (source.getAssetsPath() != null) {
                try (AssetFileDescriptor fd = context.getAssets().openFd(source.getAssetsPath())) {
                    mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            } else {
                mediaPlayer.setDataSource(context, source.getUri());
            }
            state = 1;
        } catch (IOException | RuntimeException ex) {
            onError();
        }
    }

    /** Plays once prepared; updateRender puts a new render view into the container. */
    public void b(boolean updateRender) {
        if (state < 1) {
            return;
        }
        if (updateRender || renderView == null) {
            attachRender();
        }
        playWhenReady = true;
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (prepared) {
            mediaPlayer.start();
            state = 3;
        } else if (!preparing) {
            preparing = true;
            mediaPlayer.prepareAsync();
        }
    }

    public void c() {
        b(false);
    }

    public void d() {
        playWhenReady = false;
        if (state == 3 || (state == 1 && preparing)) {
            if (prepared) {
                mediaPlayer.pause();
            }
            state = 4;
        }
    }

    public void f() {
        if (state == 4) {
            b(false);
        }
    }

    public void h() {
        audioManager.abandonAudioFocus(focusListener);
        mediaPlayer.release();
        if (renderView != null && container != null) {
            container.removeView(renderView);
        }
        renderView = null;
        state = -2;
    }

    private void onPrepared() {
        preparing = false;
        prepared = true;
        if (playerListener != null) {
            playerListener.onPlayerEvent(EVENT_PREPARED, null);
        }
        if (playWhenReady) {
            mediaPlayer.start();
            state = 3;
        } else if (state != 4) {
            state = 2;
        }
    }

    private void onError() {
        state = -1;
        if (errorListener != null) {
            errorListener.onErrorEvent(ERROR_COMMON, null);
        }
    }

    private void attachRender() {
        if (container == null) {
            return;
        }
        if (renderView != null) {
            container.removeView(renderView);
        }
        if (renderType == 0) {
            TextureView view = new TextureView(context);
            view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    mediaPlayer.setSurface(new Surface(texture));
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    if (state != -2) {
                        mediaPlayer.setSurface(null);
                    }
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
            renderView = view;
        } else {
            SurfaceView view = new SurfaceView(context);
            view.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    mediaPlayer.setDisplay(holder);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (state != -2) {
                        mediaPlayer.setDisplay(null);
                    }
                }
            });
            renderView = view;
        }
        container.addView(renderView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
