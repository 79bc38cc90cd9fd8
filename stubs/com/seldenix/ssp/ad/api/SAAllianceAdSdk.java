// Stand-in for the YouTui (Seldenix SSP) ad SDK's entry point: no network runs, so it only reports its version.
package com.seldenix.ssp.ad.api;

public class SAAllianceAdSdk {
    public static String getYouTuiADNSDKVersion() {
        return "stand-in";
    }
}
