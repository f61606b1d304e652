// Stand-in for the AppLovin SDK entry class; present so that the project's SDK probe by class name finds AppLovin.
package com.applovin.sdk;

public final class AppLovinSdk {
    private AppLovinSdk() {
    }
}
