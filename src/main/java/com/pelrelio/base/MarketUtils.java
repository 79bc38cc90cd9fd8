/*
 * Gathers fixed feature switches for this build, two exact-match checks on a market name, and a
 * loader that reads the cloud service manual from the APK assets in Chinese or English and passes
 * it through the privacy text formatter. The switches return constants, so changing a feature for
 * this build means editing the returned literal.
 */
package com.pelrelio.base;

import android.content.Context;

import com.pelrelio.myutil.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * @desc  市场包的sdk接入能力处理。
 */
public class MarketUtils {

    /**
     * 判断当前包是否是特殊渠道包。
     */
    public static boolean isOtherMarket(String targetMarketPa) {
        // Case-sensitive exact match; a null argument returns false because the literal is the
        // receiver of equals.
        return "othermarket".equals(targetMarketPa);
    }

    /**
     * 判断当前包是否是谷歌市场包。
     */
    public static boolean isGooglePlay(String market) {
        // Same rule as isOtherMarket: exact, case-sensitive, and false for null.
        return "googleplay".equals(market);
    }

    //是否在首次启动时显示引导页。
    public static boolean isGuideEnabled() {
        return false;
    }

    //用户中心是否显示入门手册入口。
    public static boolean isFeatureEEnabled() {
        return true;
    }

    //设备列表是否显示分享按钮的高亮引导，与首次启动引导页一致。
    public static boolean isFeatureFEnabled() {
        return false;
    }

    //图标是否保留布局中设置的颜色滤镜和着色。
    public static boolean isFeatureGEnabled() {
        return true;
    }

    //隐私文本中是否显示隐私邮箱。
    public static boolean isPrivacyMailEnabled() {
        return true;
    }

    //登录页是否使用V2布局。
    public static boolean isV2LayoutEnabled(Context mContext) {
        return true;
    }

    //登录页是否播放背景视频。
    public static boolean isLoginVideoEnabled(Context mContext) {
        return false;
    }

    //是否启用局域网网络检测。
    public static boolean isLanCheckEnabled() {
        return true;
    }

    //是否启用云服务信息获取接口。
    public static boolean isCloudInfoApiEnabled() {
        return true;
    }


    //是否启用禁止接入手机端支付。
    public static boolean isMobilePayForbidden() {
        return true;
    }

    //是否请求服务端接口来判断"MTU知识百科"平台远程开关。
    public static boolean isWikiRemoteSwitchEnabled() {
        return true;
    }

    //是否启用message&notification模块
    public static boolean isMessageModuleEnabled(Context mContext) {
        return false;
    }


    //是否启用账号迁移
    public static boolean isAccountMigrationEnabled() {
        return false;
    }

    //是否加载Channel Iptc的443端口。
    public static boolean isIptcPort443Enabled() {
        return true;
    }
    //支付是否启用solutionId
    public static boolean isPaySolutionIdEnabled(Context mContext) {
        return false;
    }


    /**
     * 加载云服务说明文件内容
     */
    public static String loadCloudManualText(Context mContext) {
        // Only the language code is compared, so any Chinese locale, simplified or traditional,
        // reads cloudmanul.txt; every other language, Japanese and Russian included, ends up with
        // cloudmanul-en.txt.
        String language = mContext.getResources().getConfiguration().locale.getLanguage();
        String fileName;
        try {
            InputStream is;
            if (language.equals(Locale.SIMPLIFIED_CHINESE.getLanguage())) {
                fileName = "cloudmanul.txt";
                is = mContext.getAssets().open(fileName);
            } else {
                if (language.equals(Locale.JAPAN.getLanguage())) {
                    is = mContext.getAssets().open("cloudmanul-en.txt");
                } else {
                    if (language.equals("ru")) {
                        is = mContext.getAssets().open("cloudmanul-en.txt");
                    } else {
                        fileName = "cloudmanul-en.txt";
                        is = mContext.getAssets().open(fileName);
                    }
                }

            }
            // The asset is read into a buffer sized by available() and decoded as UTF-8 before
            // formatPrivacyText rewrites it.
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer);
            is.close();
            String result = new String(buffer, "utf-8");
            result = StringUtils.formatPrivacyText(mContext, result);
            return result;
        } catch (IOException e) {
            // A missing or unreadable asset surfaces as an unchecked RuntimeException, so callers
            // get no fallback text.
            throw new RuntimeException(e);
        }

    }
}
