// Stand-in for the TopOn (anythink) SDK's ATSplashAdExtraInfo.
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
