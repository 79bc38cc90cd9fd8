// Stand-in for the AdGain (MilaVex) TopOn adapter's init manager: no network runs, so it only reports its version.
package com.ad.taku.adgainadapter;

public class MilaVexInitManager {
    private static final MilaVexInitManager INSTANCE = new MilaVexInitManager();

    public static MilaVexInitManager getInstance() {
        return INSTANCE;
    }

    public String getNetworkVersion() {
        return "stand-in";
    }
}
