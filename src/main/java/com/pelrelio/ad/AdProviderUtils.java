package com.pelrelio.ad;

/**
 * The ad network this build shows its ads through (the splash ad is a TopOn/AnyThink ad); its name
 * keys the provider entries of the server's ad config.
 */
public class AdProviderUtils {
    /**
     * Changing this string changes which provider entries of the ad config this build reads.
     */
    public static String getProviderName() {
        return "topon";
    }
}
