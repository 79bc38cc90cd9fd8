package com.ad.taku.adgainadapter;

public final class R {
    private R(){}
}
