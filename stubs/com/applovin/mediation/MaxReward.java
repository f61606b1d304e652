// Stand-in for the AppLovin MAX reward handed over with onUserRewarded; the project reads nothing from it.
package com.applovin.mediation;

public class MaxReward {
}
