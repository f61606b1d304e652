// Stand-in for the TopOn splash dismiss details; the project reads none of them.
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
