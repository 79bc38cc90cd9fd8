/*
 * Runs a chain of server-address checks on a background task and shows a growing text report. For
 * each host prefix it resolves the full host name through XmSysManager. Then, for each
 * login-server entry, it triggers a country relocation, waits, and calls a verify-code check. Next
 * it appends DNS-resolved "ca" addresses, clears the stored country, relocates again, prints the
 * current server code and tries a login. The shared result string collects every line and is
 * pushed whole to contentView through setResultText, which hops to the UI thread. The static
 * helpers only forward to instance methods.
 */
package com.pelrelio.activity.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.biz.BizIpUtil;
import com.nordaren.core.exception.AnotherUserLoginedException;
import com.nordaren.core.exception.InInitTimeException;
import com.nordaren.core.exception.NotInitException;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import app.netconfig.NetConfigManager;

import task.TaskExecutor;

import logging.Logger2;

public class CheckIpTestActivity extends BaseActivity {

    public TextView titleView;
    public TextView contentView;

    /**
     * Appended to from the worker thread and from listener callbacks. Each showResult call
     * displays the whole text so far.
     */
    public String result = "";

    /**
     * Paired by index with countryCodes in buildCountryMap, so hosts[0] "sh" gets "CN" and
     * hosts[1] "ca" gets "US".
     */
    public String[] hosts = {"sh", "ca", "fr", "sg", "sp", "ru"};
    public String[] countryCodes = {"CN", "US", "LI", "AM", "AR", "RU", "AM"};
    /**
     * Filled by buildCountryMap with host prefix to country code.
     */
    public Map<String, String> countryMap = new HashMap<>();

    public IXmSystem system;
    public IXmAccountManager accountManager;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_ip_test);
        titleView = (TextView) bindClickListener(R.id.tv_title);
        contentView = (TextView) bindClickListener(R.id.tv_content);
        system = XmSysManager.getInstance();
        accountManager = XmSysManager.getInstance().xmGetAccountManager();
        prefs = getSharedPreferences("SHAREDPERENCES_NAME", 0);

        // The checks sleep and do network lookups, so they run off the UI thread.
        TaskExecutor.execute(new IpCheckRunnable());
    }

    public class IpCheckRunnable implements Runnable {
        @Override
        public void run() {
            showLoading();
            // run() executes on the worker thread, so the title change is posted to the UI thread.
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleView.setText("ip正在检测中...");
                }
            });
            for (String host : hosts) {
                if (!host.equals("sg_svc")) {
                    // The prefix becomes a full name, for example "sh" gives
                    // "sh.camera-service.example", and the report gets a line like "sh:<ip>".
                    String ip = XmSysManager.getInstance().XmGetIPV4WithHostName(host + ".camera-service.example");
                    result += (host + ":" + ip + "\n");
                    showResult(CheckIpTestActivity.this, result);
                }
            }
            result += "\n";

            // Maps each host prefix to its login-server IP from BizIpUtil. Its keys drive the loop
            // below, and it is used again for the server-code line.
            Map<String, String> loginServerCountryMap = getCountryMap(CheckIpTestActivity.this);
            for (String key : loginServerCountryMap.keySet()) {
                String value = loginServerCountryMap.get(key);
                result += (key + ":" + value + "\n");
                // The listener writes to result only on error. The 3-second sleep after it pauses
                // before the verify-code call, so an error reported during that time lands in the
                // report ahead of that entry's call result.
                system.xmReLocateCountry(new OnXmListener<String>() {
                    @Override
                    public void onSuc(String countryCode) {
                    }

                    @Override
                    public void onErr(XmErrInfo err) {
                        result += "xmReLocateCountry：" + err.errCode + " " + err.discribe + "\n";
                    }
                });
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Uses fixed test arguments. A negative return counts as failure, and zero or more
                // counts as success.
                int ret = accountManager.xmCheckVerifyCode("asdfghj", "123456");
                result += "接口调用：";
                if (ret < 0) {
                    result += "失败\n\n";
                } else {
                    result += "成功\n\n";
                }
                showResult(CheckIpTestActivity.this, result);
            }

            runAppendCaIp(CheckIpTestActivity.this);

            {
                //重置当前所在国家
                putStringPref("curkeyCountryPolitical", "");
                // After the stored country is cleared, the relocation runs once more and the same
                // 3-second pause follows.
                system.xmReLocateCountry(new OnXmListener<String>() {
                    @Override
                    public void onSuc(String countryCode) {

                    }

                    @Override
                    public void onErr(XmErrInfo err) {
                        result += "xmReLocateCountry：" + err.errCode + " " + err.discribe + "\n";
                    }
                });
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            String serverCode = XmSysManager.getInstance().xmGetServerCode();
            // The server code is looked up in the prefix-to-IP map, so this prints an IP, for
            // example "ca:<ca ip>". A code that is not among the prefixes prints "null".
            result += "登录当前所在服务器：" + serverCode + ":" + loginServerCountryMap.get(serverCode) + "\n";
            showResult(CheckIpTestActivity.this, result);
            try {
                // Every outcome calls finishTest before appending its line: the success and error
                // callbacks and each of the three caught exceptions. The loading state is
                // therefore dismissed and the title marked done on each path.
                XmSysManager.getInstance().xmAmazonLogin("10000000001", "PASSWORD", "aaaaaaaaaa", 2, new OnXmListener<XmAccount>() {
                    @Override
                    public void onSuc(XmAccount xmAccount) {
                        finishTest(CheckIpTestActivity.this);
                        result += "登录成功！\n";
                        showResult(CheckIpTestActivity.this, result);
                    }

                    @Override
                    public void onErr(XmErrInfo err) {
                        finishTest(CheckIpTestActivity.this);
                        result += "登录失败：" + err.errCode + " " + err.discribe + "\n";
                        showResult(CheckIpTestActivity.this, result);
                    }
                });
            } catch (NotInitException e) {
                finishTest(CheckIpTestActivity.this);
                result += "登录失败：" + "NotInitException" + "\n";
                showResult(CheckIpTestActivity.this, result);
                e.printStackTrace();
            } catch (InInitTimeException e) {
                finishTest(CheckIpTestActivity.this);
                result += "登录失败：" + "InInitTimeException" + "\n";
                showResult(CheckIpTestActivity.this, result);
                e.printStackTrace();
            } catch (AnotherUserLoginedException e) {
                finishTest(CheckIpTestActivity.this);
                result += "登录失败：" + "AnotherUserLoginedException" + "\n";
                showResult(CheckIpTestActivity.this, result);
                e.printStackTrace();
            }

        }
    }

    /**
     * These static helpers forward to the matching instance method of the given activity.
     */
    public static void showResult(CheckIpTestActivity obj, String result) {
        obj.setResultText(result);
    }

    public static Map getCountryMap(CheckIpTestActivity obj) {
        return obj.buildCountryMap();
    }

    public static void runAppendCaIp(CheckIpTestActivity obj) {
        obj.appendCaIp();
    }

    public static void finishTest(CheckIpTestActivity obj) {
        obj.onTestFinished();
    }

    /**
     * For each index i, puts prefix to login-server IP into the returned map and prefix to
     * countryCodes[i] into the countryMap field.
     */
    public final Map<String, String> buildCountryMap() {
        Map<String, String> result = new HashMap<>();
        for (int i = 0; i < hosts.length; i++) {
            if (hosts[i].equals("sg_svc")) {
                result.put("sg_svc", "203.0.113.21");
                countryMap.put("sg_svc", countryCodes[i]);
            } else {
                String hostIp = BizIpUtil.getLoginServerIp(this, hosts[i]);
                result.put(hosts[i], hostIp);
                countryMap.put(hosts[i], countryCodes[i]);
            }
        }
        return result;
    }

    /**
     * Dismisses loading first, then posts the completed title to the UI thread, so it can be
     * called from the worker thread or callbacks.
     */
    public final void onTestFinished() {
        dismissLoading();
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleView.setText("ip检测完成");
            }
        });
    }

    public final void appendCaIp() {
        result += resolveIp(hostActivity, "ca");
        setResultText(result);
    }

    /**
     * Resolution falls back in three steps: live DNS, then the last cached value in
     * SP_FILE_COMMON, then NetConfigManager's address for the prefix. A null or empty prefix
     * returns "" at once.
     */
    public static String resolveIp(Context context, String hostPrefix) {
        if (hostPrefix == null || hostPrefix.isEmpty()) return "";
        String hostName = String.format("%s.camera-service.example", hostPrefix);
        String ip = "";// 使用DNS解析，得到IP地址
        // A Vector is used because the lookup thread fills the list while this thread later reads
        // it.
        final List<InetAddress> ips = new Vector<>();
        // Single permit: the lookup thread takes it and gives it back once the addresses are
        // stored. The 100 ms sleep below lets the thread take the permit first, so tryAcquire then
        // blocks until release or 3 seconds.
        final Semaphore semaphore = new Semaphore(1);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    semaphore.acquire();
                    InetAddress address = InetAddress.getByName(hostName);
                    InetAddress[] addressArray = InetAddress.getAllByName(hostName);
                    for (InetAddress address1 : addressArray) {
                        ips.add(address1);
                    }
                    ips.add(address);
                    semaphore.release();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // 最多等待3秒解析线程
            semaphore.tryAcquire(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Returns the permit whether or not tryAcquire obtained it.
            semaphore.release();
        }
        // Each non-null address contributes its text form plus a newline.
        if (!ips.isEmpty()) {
            for (InetAddress inetAddress : ips) {
                if (inetAddress != null) {
                    ip += inetAddress.getHostAddress() + "\n";
                }
            }
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("SP_FILE_COMMON", MODE_PRIVATE);// 得到SharedPreferences对象
        if (ip != null && !ip.isEmpty()) {// 如果IP不为空则将IP写入缓存文件
            // A successful lookup is cached per prefix, for example under "SP_KEY_IPC_DNS_IP_ca",
            // for later fallback.
            sharedPreferences.edit().putString("SP_KEY_IPC_DNS_IP_" + hostPrefix, ip).apply();// 写入IP地址
            Logger2.debug("CheckIpTestActivityTAG", "DNS success! ip:" + ip);
        } else {// 如果IP为空则从缓存文件中获取IP
            // Without a live result, the cached value is used, or "" if none was stored.
            ip = sharedPreferences.getString("SP_KEY_IPC_DNS_IP_" + hostPrefix, "");
            Logger2.debug("CheckIpTestActivityTAG", "DNS failed! ip from cache:" + ip);
        }
        if (ip == null || ip.isEmpty()) {// 如果IP为空则重新获取默认的IP地址
            ip = NetConfigManager.getInstance().getServerAddress(hostPrefix);
            Logger2.debug("CheckIpTestActivityTAG", "DNS failed! ip from local:" + ip);
        }
        Logger2.debug("CheckIpTestActivityTAG", "getIpcMgrIp:" + ip);
        return ip;
    }

    /**
     * Posts to the UI thread, so worker code can call it directly. The text passed in is captured
     * at call time.
     */
    public final void setResultText(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contentView.setText(result);
            }
        });
    }
}
