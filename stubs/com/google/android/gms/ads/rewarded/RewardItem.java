// Stand-in for the Google Mobile Ads reward item; the project reads nothing from it.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
