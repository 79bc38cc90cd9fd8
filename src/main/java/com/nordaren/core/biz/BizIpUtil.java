/*
 * Resolves a region's login server host to an IPv4 address. If that fails, it falls back to the
 * value cached for the region in shared preferences, and then to the network config's server
 * address. getLoginServerIp runs the lookup on a worker thread and waits up to about three seconds
 * on a shared one-permit semaphore. A successful result is cached under a region-keyed preference.
 * initServerCache reads the platform key and its hash but returns an empty string on every path.
 */
package com.nordaren.core.biz;

import android.content.Context;
import android.content.SharedPreferences;

import app.netconfig.ConfigProvider;
import app.netconfig.NetConfigManager;
import com.nordaren.core.sys.XmSysManager;
import logging.Logger2;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class BizIpUtil {
    public static final String initServerCache(Context context, String appKey) {

        ConfigProvider configProvider = NetConfigManager.getInstance();

        // 获取平台Key
        String platformKey = appKey;
        // An empty appKey makes the provider initialise itself and supply its own key; an
        // exception there leaves the key empty.
        if (platformKey == null || platformKey.isEmpty()) {
            try {
                configProvider.init(context);
                platformKey = configProvider.getAppKey();//获取Key
            } catch (Exception e) {
                e.printStackTrace();
                platformKey = "";
            }
        }
        if (platformKey == null || platformKey.isEmpty()) {
            return "";
        }

        String hashCode = configProvider.getHash(platformKey);//Hash by Key
        // Keys with no hash are looked up in BizConfig.regionIpMap instead.
        if (hashCode == null || hashCode.isEmpty()) {
            hashCode = BizConfig.regionIpMap.get(platformKey);
        }

        // 当前实现始终返回空串
        return "";
    }

    /**
     * 返回服务器域名IP
     *
     * @param region id in regionKey
     * @return the IP address of the host specified
     */
    public static String getLoginServerIp(Context context, String region) {

        if (region == null || region.isEmpty()) {
            return "";
        }

        String host = String.format("%s.camera-cloud.example", region);
        Logger2.logMessage("getLoginServerIp domain: " + host);

        SharedPreferences preferences = context.getSharedPreferences("SP_FILE_COMMON", Context.MODE_PRIVATE);
        String ip;
        final ArrayList<String> ipList = new ArrayList<>();
        // A single permit: the worker holds it during the DNS lookup, and the caller's timed
        // tryAcquire waits for that release.
        final Semaphore semaphore = new Semaphore(1);

        final String domain = host;
        Thread amsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    semaphore.acquire();
                    String ip = XmSysManager.getInstance().XmGetIPV4WithHostName(domain);
                    ipList.add(ip);
                    semaphore.release();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        amsThread.start();

        //防止线程未执行，就acquire了Semaphore资源，导致ip为空现象
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            // Returns once the worker releases the permit or after three seconds, whichever comes
            // first; the finally block releases a permit either way.
            semaphore.tryAcquire(3, TimeUnit.SECONDS);//Semaphore存在线程阻塞状态
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            semaphore.release();
        }

        // If the worker has not added a result yet, ip becomes empty and the cached value is read
        // below.
        if (!ipList.isEmpty()) {
            ip = ipList.get(0);
        } else {
            ip = "";
        }
        // get ip and cache
        if (ip != null && !ip.isEmpty()) {
            // A result longer than 16 characters that contains a colon is treated as IPv6 and
            // discarded, which skips the cache read and leads straight to the local fallback.
            if (ip.length() > 16 && ip.contains(":")) {
                //有可能解析IPv6了
                Logger2.logWithTag("BizIpUtilTAG", "getLoginServerIp success, but get ipV6 format, set LoginServerIp null! ipV6:" + ip);
                ip = null;
            } else {
                // For region "sg" the cache key is "SP_KEY_IPC_DNS_IP_sg".
                preferences.edit().putString("SP_KEY_IPC_DNS_IP_" + region, ip).apply();
                Logger2.logWithTag("BizIpUtilTAG", "getLoginServerIp success! ip:" + ip);
            }
        } else {
            ip = preferences.getString("SP_KEY_IPC_DNS_IP_" + region, "");
            Logger2.logWithTag("BizIpUtilTAG", "getLoginServerIp failed! ip from cache:" + ip);
        }

        // fall back to local config
        if (ip == null || ip.isEmpty()) {
            ip = NetConfigManager.getInstance().getServerAddress(region);
            Logger2.logWithTag("BizIpUtilTAG", "getLoginServerIp failed! ip from local:" + ip);
        }

        Logger2.logWithTag("BizIpUtilTAG", "getLoginServerIp finial return ip:" + ip);
        return ip;
    }
}
