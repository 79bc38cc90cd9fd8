/*
 * Seeds an event builder with app, account, locale and device attributes read once at
 * construction, so every event built from one instance carries the same values. Account fields are
 * added only for a current non-local account. Values read from the system that are null are
 * skipped by putString rather than stored.
 */
package app.eventreport;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelrelio.R;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmSystem;

import java.util.Locale;
import java.util.TimeZone;

public class CommonParamsBuilder extends LogEventBuilder {

    public CommonParamsBuilder(@NonNull Context context) {
        super(context);

        putString("pw_app_vers", "3.9.8.4");
        putInt("pw_app_id", 18);
        putString("pw_app_name", context.getString(R.string.app_name));

        IXmSystem xmSystem = XmSysManager.getInstance();

        XmAccount xmAccount = xmSystem.xmGetCurAccount();
        // No user id or account country for a local (not logged in) account.
        if (xmAccount != null && !xmAccount.isLocal()) {
            putInt("pw_user_id", xmAccount.getmUserId());
            String accountCountry = xmSystem.xmGetUserLoginCountry();
            if (TextUtils.isEmpty(accountCountry)) {
                // A logged-in account therefore always gets pw_account_country, with "CN" standing
                // in when the login country is null or empty.
                accountCountry = "CN";
            }
            putString("pw_account_country", accountCountry);
        }

        // getDisplayName() returns the long name in the default locale, not a zone ID.
        putString("pw_time_zone", TimeZone.getDefault().getDisplayName());
        putString("pw_phone_language", Locale.getDefault().getLanguage());
        putString("pw_app_language", resolveLanguage(context));
        putString("pw_phone_type", Build.MODEL);
        putString("pw_phone_brand", Build.BRAND);
        putString("pw_sys_type", "Android");
        putString("pw_sys_vers", Build.VERSION.RELEASE);
    }

    public String resolveLanguage(@NonNull Context context) {
        // The app's resource locale can differ from the system default used for pw_phone_language;
        // the default is used only when the first configured locale is null.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.getLanguage();
    }

}
