// Stand-in for PlayerBase (com.kk.taurus.playerbase), under the obfuscated name the app calls:
// the player event listener.
package com.kk.taurus.playerbase.c;

import android.os.Bundle;

public interface e {
    void onPlayerEvent(int eventCode, Bundle bundle);
}
