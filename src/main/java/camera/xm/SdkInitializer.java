/*
 * Wraps the SDK system object (IXmSystem) and starts its initialization from the stored country
 * code. getInstance fills the private preferences and the system singleton on first use, under a
 * shared lock, and later calls reuse them. ensureInited asks whether the SDK reports itself
 * initialized. If it does not, the SDK maps the stored country code to a server code, that code is
 * saved in preferences, and only then is the SDK initialized. Nothing happens when no country code
 * is stored, and a failed mapping leaves the SDK uninitialized until ensureInited runs again.
 */
package camera.xm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelrelio.base.PelrelioApplication;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.CountryPrefs;

import logging.Logger2;

public class SdkInitializer {

    public final String tag = "PwLog";
    public SharedPreferences prefs;
    public IXmSystem xmSystem;

    public SdkInitializer() {
    }

    /**
     * 单例模式
     */
    public static class Holder {
        public static SdkInitializer INSTANCE = new SdkInitializer();
    }

    public static byte[] LOCK = new byte[0];

    /**
     * INSTANCE is created when Holder is first loaded. LOCK makes each null check and its
     * assignment one step, so concurrent first calls cannot both fill the same field.
     */
    public static SdkInitializer getInstance() {
        SdkInitializer inst = Holder.INSTANCE;
        synchronized (LOCK) {
            if (inst.prefs == null) {
                inst.prefs = PelrelioApplication.getAppContext().getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
            }

            if (inst.xmSystem == null) {
                inst.xmSystem = XmSystemImpl.getInstance();
            }
        }
        return inst;
    }

    public final void initCountryCode() {
        String countryCode = CountryPrefs.getCurrentCountry();
        Logger2.info("beginXmSysInit", "latest countryCode:"+countryCode);
        if (!TextUtils.isEmpty(countryCode)) {
            xmSystem.xmParseCountryCodeToServerCode(PelrelioApplication.getAppContext(),new OnXmListener<String>() {
                @Override
                public void onSuc(String serverUrl) {
                    // The key is the fixed prefix plus the country code, e.g. country CN gives
                    // keycountry2servecodeCN. commit writes synchronously, so the value is stored
                    // before the SDK init on the next line.
                    prefs.edit().putString("keycountry2servecode" + countryCode, serverUrl).commit();

                    // Sits inside the success callback so the SDK is initialized only after the
                    // lookup has produced a server code.
                    xmSystem.xmInitWithCountryCode(PelrelioApplication.getAppContext(), null);
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                }
            });
        }
    }

    /**
     * Skips all work when the SDK already reports it is initialized; otherwise each call starts a
     * new country-code lookup.
     */
    public void ensureInited() {
        Logger2.debug("initSdkByCountryCode in XmSdkService， mSystem.isInited： " + xmSystem.isInited());
        if (!xmSystem.isInited()) {
            initCountryCode();
        }
    }

}
