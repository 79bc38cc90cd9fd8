/*
 * Holds an app's ad settings: a country, an app id and one AppSlotConfig for each ad kind (splash,
 * interstitial, native). Each config can be read through its own getter or through getSlotConfig
 * with an AppSlot code. The nested annotations limit int and String arguments to the listed
 * constants only at compile time, because they have source retention and nothing is checked at
 * runtime.
 */
package com.pelrelio.model;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AppAdConfig implements Serializable {

    /**
     * Selects which of the three AppSlotConfig fields getSlotConfig returns: 1 maps to splash, 2
     * to interstitial and 3 to native.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({AppSlot.SPLASH_AD, AppSlot.INTERSTITIAL_AD, AppSlot.NATIVE_AD})
    public @interface AppSlot {
        int SPLASH_AD = 1;  //开屏广告
        int INTERSTITIAL_AD = 2;    //插屏广告
        int NATIVE_AD = 3;  //原生广告
    }

    /**
     * Numbered separately from AppSlot; NATIVE_DEVICE_LIST is 3 and NATIVE_USER_CENTER is 4, the
     * reverse of their declaration order, so go by the values and not by list position.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SlotId.OPEN_SCREEN, SlotId.INTERSTITIAL_MAIN, SlotId.NATIVE_USER_CENTER
            , SlotId.NATIVE_DEVICE_LIST})
    public @interface SlotId {
        int OPEN_SCREEN = 1;    //开屏广告
        int INTERSTITIAL_MAIN = 2;  //主页插屏广告
        int NATIVE_USER_CENTER = 4; //用户中心原生广告位
        int NATIVE_DEVICE_LIST = 3; //机列表原生广告位
    }

    /**
     * Provider keys are compared as strings; ADGO is deprecated but is still an allowed value of
     * the annotation.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({AdProvider.ADGO, AdProvider.ADHUB, AdProvider.PANGLE_GLOBAL})
    public @interface AdProvider {
        @Deprecated
        String ADGO = "adgo";
        String ADHUB = "adhub";
        String PANGLE_GLOBAL = "pangleglobal";
    }

    private String country;
    private String appId;
    private AppSlotConfig splashSlotConfig;
    private AppSlotConfig interstitialSlotConfig;
    private AppSlotConfig nativeSlotConfig;

    public String getAppId() {
        return appId;
    }

    public String getCountry() {
        return country;
    }

    public AppSlotConfig getInterstitialSlotConfig() {
        return interstitialSlotConfig;
    }

    public AppSlotConfig getNativeSlotConfig() {
        return nativeSlotConfig;
    }

    /**
     * Returns the config for type, or null for any code outside AppSlot and also when that config
     * was never set; for example, getSlotConfig(2) yields interstitialSlotConfig.
     */
    public AppSlotConfig getSlotConfig(@AppAdConfig.AppSlot int type) {
        if (AppSlot.SPLASH_AD == type) {
            return splashSlotConfig;
        } else if (AppSlot.INTERSTITIAL_AD == type) {
            return interstitialSlotConfig;
        } else if (AppSlot.NATIVE_AD == type) {
            return nativeSlotConfig;
        }
        return null;
    }

    public AppSlotConfig getSplashSlotConfig() {
        return splashSlotConfig;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setInterstitialSlotConfig(AppSlotConfig interstitialSlotConfig) {
        this.interstitialSlotConfig = interstitialSlotConfig;
    }

    public void setNativeSlotConfig(AppSlotConfig nativeSlotConfig) {
        this.nativeSlotConfig = nativeSlotConfig;
    }

    public void setSplashSlotConfig(AppSlotConfig splashSlotConfig) {
        this.splashSlotConfig = splashSlotConfig;
    }

    @Override
    public String toString() {
        return "AppAdConfig{" +
                "country='" + country + '\'' +
                ", appId='" + appId + '\'' +
                ", splashSlotConfig=" + splashSlotConfig +
                ", interstitialSlotConfig=" + interstitialSlotConfig +
                ", nativeSlotConfig=" + nativeSlotConfig +
                '}';
    }
}
