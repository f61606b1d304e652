// Stand-in for ExoPlayer's playback exception, as the obfuscated CameraMotionRenderer declares it.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
