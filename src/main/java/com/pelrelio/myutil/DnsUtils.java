/*
 * Keeps, per region, which of two DNS server entries is selected, and stores that index in shared
 * preferences. switchDnsServer advances the stored index and getDnsServer reads it back; both
 * bound it to the table and fall back to index 0. A country of "cn", in any letter case, selects
 * the first table, and any other country selects the second.
 */
package com.pelrelio.myutil;

import android.content.Context;
import android.text.TextUtils;

import app.settings.SharedPrefs;

public class DnsUtils {
    public static String cnDnsServers[] = { "", "114.114.114.114" };
    public static String enDnsServers[] = { "", "8.8.8.8" };
    /**
     * Cycles the index: the unset default -1 becomes 0, 0 becomes 1, and 1 wraps back to 0.
     * country must be non-null here, whereas getDnsServer accepts empty input.
     */
    public static void switchDnsServer(Context context, String country) {
        if (country.toLowerCase().equals("cn")) {
            int dnsNum = SharedPrefs.getIntDefaultMinusOne(context, "DNS_CN_NUMBER");
            dnsNum++;
            if (dnsNum >= cnDnsServers.length || dnsNum < 0) {
                dnsNum = 0;
            }
            SharedPrefs.setInt(context, "DNS_CN_NUMBER", dnsNum);
        } else {
            int dnsNum = SharedPrefs.getIntDefaultMinusOne(context, "DNS_EN_NUMBER");
            dnsNum++;
            if (dnsNum >= enDnsServers.length || dnsNum < 0) {
                dnsNum = 0;
            }
            SharedPrefs.setInt(context, "DNS_EN_NUMBER", dnsNum);
        }
    }

    /**
     * An empty country returns an empty string before any preference is read. An unset or
     * out-of-range stored index reads as 0, so the first entry is returned until a switch occurs.
     */
    public static String getDnsServer(Context context, String country) {
        if (TextUtils.isEmpty(country)) {
            return "";
        }
        if (country.toLowerCase().equals("cn")) {
            int dnsNum = SharedPrefs.getIntDefaultMinusOne(context, "DNS_CN_NUMBER");
            if (dnsNum >= cnDnsServers.length || dnsNum < 0) {
                dnsNum = 0;
            }
            return cnDnsServers[dnsNum];
        } else {
            int dnsNum = SharedPrefs.getIntDefaultMinusOne(context, "DNS_EN_NUMBER");
            if (dnsNum >= enDnsServers.length || dnsNum < 0) {
                dnsNum = 0;
            }
            return enDnsServers[dnsNum];
        }
    }
}
