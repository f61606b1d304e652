// Stand-in for PlayerBase (com.kk.taurus.playerbase), under the obfuscated name the app calls:
// the assist event handler; subclasses act on the events, the base acts on none.
package com.kk.taurus.playerbase.a;

import android.os.Bundle;

public class c {
    public void a(a_2 assistPlay, int eventCode, Bundle bundle) {
    }
}
