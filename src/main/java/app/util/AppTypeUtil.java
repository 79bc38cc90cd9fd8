/*
 * Normalizes account names and locale data for the configuration held in SdkConfigHolder. The
 * account helpers add or strip a '#identifier#' prefix built from
 * SdkConfigHolder.identifierString, and add a third-party login tag as a suffix. The language
 * helper maps the system locale to an SDK language code. The decoder check decides from the device
 * model whether software decoding applies, caching the model list in a public static field.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import logging.Logger2;

import com.nordaren.core.global.SdkConfigHolder;
import com.nordaren.core.global.XmThirdLoginConfig;
import com.nordaren.core.model.XmAppType;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.XmSysManager;

import java.util.Locale;

/**
 *应用类型换算工具
 *
 */
public class AppTypeUtil {

    public static int getLanguageCode(Context mContext) {
        // 获取系统当前语言
        Locale locale = mContext.getResources().getConfiguration().locale;
        String language = locale.getLanguage().toLowerCase();

        // Only Chinese with country TW becomes zh-Hant, and other Chinese locales stay 'zh'; the
        // country is lowercased first because Locale reports it in upper case.
        if ("zh".equals(language.toLowerCase())) {
            String country = locale.getCountry().toLowerCase();
            if ("tw".equals(country)) {
                language = "zh-Hant";
            }
        }

        int languageCode = XmSysDataDef.getLanguageCode(language);
        Logger2.log("AppTypeUtil", "gennerateNativeLang:" + languageCode);
        return languageCode;
    }

    public static String removeAccountPrefix(String account) {
        // Example: with identifierString 'abc', '#abc#user01' becomes 'user01'. An account without
        // that exact prefix is returned as given, and so is any input when the account or the
        // identifier is empty.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(SdkConfigHolder.identifierString)) {
            StringBuilder prefixString = new StringBuilder("#").append(SdkConfigHolder.identifierString).append("#");
            if (account.startsWith(prefixString.toString())) {
                account = account.substring(prefixString.toString().length(), account.length());
            }
        }
        return account;
    }


    public static String softDecoderModels = "";

    /**
     * 获取是否软解码
     */
    public static boolean isSoftDecoderModel() {

        // The list is fetched from XmSysManager once and kept; if that yields nothing, the
        // built-in list is used instead.
        if (softDecoderModels.equals(""))
            softDecoderModels = XmSysManager.getInstance().XmGetSolftDecoderModels();
        if (softDecoderModels.equals(""))
            softDecoderModels = "\"thl T9 Pro\",\"oppo r9\",\"redmi note 4x\",\"LM-X420ZM\"";
        // This is a case-insensitive substring test on the whole list text, so a model name that
        // occurs anywhere inside the list matches.
        return softDecoderModels.toLowerCase().contains(Build.MODEL.toLowerCase());

    }

    public static String toPlatformUsername(String userName) {
        // These app types get no prefix; the name is only lowercased and trimmed.
        if (SdkConfigHolder.identifierCode == XmAppType.PELRELIO.value ||
                SdkConfigHolder.identifierCode == XmAppType.PELRELIO_COMPAT.value ||
                SdkConfigHolder.identifierCode == XmAppType.IPC360.value ||
                SdkConfigHolder.identifierCode == XmAppType.IPC360_COMPAT.value) {
            return userName.toLowerCase().trim();
        }
        StringBuilder prefixString = new StringBuilder("#").append(SdkConfigHolder.identifierString).append("#");
        Logger2.log("AppTypeUtil","toPlatformUsername=========="+userName);
            // Example: identifierString 'abc' turns ' User01 ' into '#abc#user01'. A name that
            // already carries the prefix, or any name when the identifier is empty, is returned
            // unchanged and not lowercased.
            if (!userName.startsWith(prefixString.toString())) {
                //增加平台前缀
                if (!TextUtils.isEmpty(SdkConfigHolder.identifierString)) {
                    StringBuilder sb = new StringBuilder(prefixString);
                    sb.append(userName.toLowerCase().trim());
                    return sb.toString();
                }
            }
        return userName;
    }

    public static String appendThirdLoginSuffix(int type, String userName){
        String suffixString = XmThirdLoginConfig.getLoginTag(type);

        // The tag is added, lowercased and trimmed, only when it is non-empty and the name does
        // not already end with it.
        if (!userName.endsWith(suffixString) && !TextUtils.isEmpty(suffixString)) {
            StringBuilder sb = new StringBuilder(userName);
            sb.append(suffixString.toLowerCase().trim());
            return sb.toString();
        }

        return userName;
    }

}
