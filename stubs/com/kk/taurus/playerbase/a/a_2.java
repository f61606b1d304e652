// Stand-in for PlayerBase (com.kk.taurus.playerbase), under the obfuscated name the app calls:
// the player that an assist event handler (c) is told about.
package com.kk.taurus.playerbase.a;

public interface a_2 {
}
