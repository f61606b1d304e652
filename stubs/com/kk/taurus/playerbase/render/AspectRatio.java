// Stand-in for PlayerBase's AspectRatio (com.kk.taurus.playerbase.render): how the video fills its
// view; the one ratio the app uses.
package com.kk.taurus.playerbase.render;

public enum AspectRatio {
    AspectRatio_FILL_PARENT
}
