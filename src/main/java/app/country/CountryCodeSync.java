/*
 * Works out the server country code and reports it through CountryCodeCallback as changed,
 * unchanged or failed. loadServerCode reads the saved country key and cached code from
 * SharedPrefs, plus the SDK's current server code. It then fails at once, locates the country
 * first, asks the SDK to parse a code via syncCountryCode, or compares the cached code without any
 * request. syncCountryCode can store the parsed code under a key built from the country key.
 */
package app.country;

import android.content.Context;
import android.text.TextUtils;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;

import app.settings.SharedPrefs;
import location.CountryLocator;

public class CountryCodeSync {
    /**
     * The result arrives asynchronously through the SDK listener; when updateCode is true the
     * parsed code is cached under "keycountry2servecode" plus the country key before the callback
     * runs.
     */
    public static void syncCountryCode(final Context context,
                                       final String countryKey,
                                       final String lastCountryCode,
                                       final boolean updateCode,
                                       final CountryCodeCallback callback
    ) {
        XmSystemImpl.getInstance().xmParseCountryCodeToServerCode(context, new OnXmListener<String>() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                callback.onCodeError();
            }

            @Override
            public void onSuc(String code) {
                if (updateCode) {
                    SharedPrefs.setString(context,
                            "keycountry2servecode" + countryKey,
                            code);
                }

                if (!code.equals(lastCountryCode)) {
                    // 国家发生变化
                    callback.onCodeChanged(code);
                } else {
                    // 国家没有变化
                    callback.onCodeUnchanged(code);
                }
            }
        });
    }

    /**
     * 同步国家码
     *
     * @param context  上下文
     * @param callback 解析国家码回调
     */
    public static void loadServerCode(final Context context, final CountryCodeCallback callback) {
        final String countryKey = SharedPrefs.getString2(context, "curkeyCountryPolitical");
        final String lastCountryCode = SharedPrefs.getString2(context, "keycountry2servecode" + countryKey);
        IXmSystem xmSystem = XmSystemImpl.getInstance();
        final String lastServerCode = xmSystem.xmGetServerCode();

        // A server-code config type of 3 ends the flow with an error before any lookup or request.
        if (xmSystem.xmGetServercodeConfigType() == 3) {
            callback.onCodeError();
            return;
        }

        // 尚未保存国家信息时先定位国家
        if (TextUtils.isEmpty(countryKey)) {
            CountryLocator.locate(context, new CountryLocator.LocationCallback() {
                @Override
                public void onFailed(int error) {
                    callback.onCodeError();
                }

                @Override
                public void onLocated(String code) {
                    if (TextUtils.isEmpty(code)) {
                        callback.onCodeError();
                        return;
                    }

                    // The comparison baseline is the SDK's current server code, not the cached
                    // one, so a fresh parse is reported as changed whenever it differs from what
                    // the SDK holds.
                    syncCountryCode(context, code, lastServerCode, true, callback);
                    SharedPrefs.setString(context, "keyCountryPolitical", code);
                }
            });
            return;
        }

        if (TextUtils.isEmpty(lastCountryCode)) {
            syncCountryCode(context, countryKey, lastServerCode, true, callback);
            return;
        }

        // A cached code exists, so no parse request is made; it is only compared with the SDK's
        // server code.
        if (!lastCountryCode.equals(lastServerCode)) {
            callback.onCodeChanged(lastCountryCode);
            return;
        }

        callback.onCodeUnchanged(lastCountryCode);
    }
}
