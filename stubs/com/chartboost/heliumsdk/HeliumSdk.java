// Stand-in for the Chartboost Helium SDK entry class; present so that the project's SDK probe by class name finds Helium.
package com.chartboost.heliumsdk;

public final class HeliumSdk {
    private HeliumSdk() {
    }
}
