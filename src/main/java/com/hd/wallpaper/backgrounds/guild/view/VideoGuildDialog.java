/*
 * Full-screen transparent dialog that loops a bundled video, chosen by the guild type, on a
 * TextureView. It also shows a matching tip and a random usage percentage, and it closes through a
 * close or a confirm button. Playback starts when the texture's surface becomes available, and the
 * surface is detached and released when it is destroyed. The MediaPlayer is stopped and released
 * in onDestroy. The dialog also dismisses itself when it stops, and dismissDialog lets only its
 * first call through; finished and confirmed record which button, if any, closed it.
 */
package com.hd.wallpaper.backgrounds.guild.view;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.hd.wallpaper.backgrounds.R;
import com.torvetec.module.common.dialog.CommonDialog;
import com.torvetec.module.common.util.AnimatorUtils;

import java.io.IOException;
import java.util.Random;

public class VideoGuildDialog extends CommonDialog {

    private TextureView textureView;
    private MediaPlayer mediaPlayer;
    /**
     * Set by the first dismissDialog call so that later calls, such as onStop after a button
     * press, do nothing.
     */
    private boolean dismissCalled;
    private ValueAnimator pulse;
    private Surface videoSurface;

    /**
     * finished becomes true when either button is pressed, and confirmed only for the confirm
     * button; both stay false if the dialog closed because it stopped.
     */
    public boolean finished;
    public boolean confirmed;
    private Uri videoUri;

    public int guildType;

    public VideoGuildDialog() {
        finished = false;
        confirmed = false;
        dismissCalled = false;
        guildType = -1;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key gives 0, which hits the default branch and plays no video; with no
            // arguments the constructor's -1 is kept.
            guildType = args.getInt("GuildType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, so the back-key listener
        // is set only when a dialog exists.
        if (dialog != null) {
            dialog.setOnKeyListener(VideoGuildDialog::onDialogKey);
        }
        return inflater.inflate(R.layout.dialog_video_guild, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();

        TextView tvTips = view.findViewById(R.id.tv_tips_function);

        // Types 1, 2, 3, 5, 7 and 8 each pick a raw video and a tip; 4, 6 and -1 clear both; any
        // other value leaves videoUri and the tip as they were.
        switch (guildType) {
            case 3:
                videoUri = getVideoUri(context, R.raw.video_figure);
                tvTips.setText(R.string.guild_tips_figure);
                break;
            case 1:
                videoUri = getVideoUri(context, R.raw.video_old);
                tvTips.setText(R.string.guild_tips_old);
                break;
            case 2:
                videoUri = getVideoUri(context, R.raw.video_filter);
                tvTips.setText(R.string.guild_tips_filter);
                break;

            case 7:
                videoUri = getVideoUri(context, R.raw.video_hair_change);
                tvTips.setText(R.string.guild_tips_hair_change);
                break;

            case 8:
                videoUri = getVideoUri(context, R.raw.video_gender);
                tvTips.setText(R.string.guild_tips_gender_change);
                break;

            case 5:
                videoUri = getVideoUri(context, R.raw.video_child);
                tvTips.setText(R.string.guild_tips_child);
                break;

            case 4:
            case 6:
            case -1:
                videoUri = null;
                tvTips.setText(null);
                break;
            default:
                break;
        }
        // Only a chosen video wires up the TextureView; otherwise textureView stays unset and
        // playVideo is never reached.
        if (videoUri != null) {
            textureView = view.findViewById(R.id.texture);
            setupTextureListener();
        }

        TextView tvRateRandom = view.findViewById(R.id.tv_tips_random_number);
        Resources res = view.getResources();
        // nextInt(5) yields 0 to 4, so the rate shown lies between 93 and 97; for example, 2 gives
        // "95%" inserted into the format string.
        int randomRate = new Random().nextInt(5) + 93;
        tvRateRandom.setText(String.format(res.getString(R.string.using_rate_random), randomRate + "%"));

        view.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
        view.findViewById(R.id.tv_config).setOnClickListener(this::onConfigClick);

        ImageView ivAnim = view.findViewById(R.id.iv_anim);
        pulse = AnimatorUtils.createScaleAnimator(1.1f, ivAnim);
    }

    private void onCloseClick(View v) {
        finished = true;
        confirmed = false;
        dismissDialog();
    }

    private void onConfigClick(View v) {
        finished = true;
        confirmed = true;
        dismissDialog();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getShowsDialog()) {
            Dialog dialog = getDialog();
            Window window = dialog.getWindow();
            if (window != null) {
                // make background full transparent
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount = 0;
                window.setAttributes(lp);

                // disable decor margins
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.getDecorView().setPadding(0, 0, 0, 0);
            }
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen closes the dialog; the dismissCalled guard keeps this from repeating
        // a dismissal a button already made.
        dismissDialog();
    }

    @Override
    public void dismissDialog() {
        if (!dismissCalled) {
            dismissCalled = true;
            super.dismissDialog();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pulse.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop and release sit in separate try blocks so that an exception from stop, which
        // MediaPlayer throws in some states, still lets release run.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
    }

    private Uri getVideoUri(Context context, int resId) {
        // Builds an android.resource URI from the package name and resource id, which
        // MediaPlayer.setDataSource can open from the app's raw resources.
        return Uri.parse("android.resource://" + context.getPackageName() + '/' + resId);
    }

    private void setupTextureListener() {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                videoSurface = new Surface(surface);
                playVideo(videoSurface);
            }



            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true tells the TextureView to release the SurfaceTexture itself.
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(null);
                }
                if (videoSurface != null) {
                    videoSurface.release();
                    videoSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    private void playVideo(Surface surface) {
        // Created once and reused: the prepared listener starts playback and the completion
        // listener starts it again, so the video loops.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.setOnCompletionListener(MediaPlayer::start);
        }

        // A player that is still playing only gets the new surface. Otherwise it is reset and
        // prepared asynchronously from videoUri, and playback then begins in the prepared
        // listener.
        if (!mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setSurface(surface);
                mediaPlayer.setDataSource(textureView.getContext(), videoUri);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            mediaPlayer.setSurface(surface);
        }
    }


    private static boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // disable back press
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
