// Stand-in for PlayerBase (com.kk.taurus.playerbase), under the obfuscated name the app calls:
// the error event listener.
package com.kk.taurus.playerbase.c;

import android.os.Bundle;

public interface d_2 {
    void onErrorEvent(int eventCode, Bundle bundle);
}
