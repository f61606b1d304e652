// Stand-in for PlayerBase (com.kk.taurus.playerbase), under the obfuscated name the app calls:
// the listener for events of the views laid over the video.
package com.kk.taurus.playerbase.f;

import android.os.Bundle;

public interface j {
    void onReceiverEvent(int eventCode, Bundle bundle);
}
