// Stand-in for ExoPlayer's FormatHolder, handed to the renderer base's read call.
package com.google.android.exoplayer2;

public final class FormatHolder {
}
