/*
 * Starts an ad SDK by passing AdLoader.init an anonymous AdConfig that supplies a version string,
 * the name "qumeng" and a table mapping local classes to class-name strings. init builds a default
 * QMConfig from a Context and delegates to initWithConfig, which returns whatever AdLoader.init
 * returns. getVersion calls getLibVersion, which reads a static field by reflection, so a failed
 * lookup gives an empty version rather than an exception.
 */
package app.ads;

import android.content.Context;

import app.ads.loader.AdConfig;
import app.ads.loader.AdLoader;

import com.qumeng.advlib.common.e;
import com.qumeng.advlib.core.IADBrowser;
import com.qumeng.advlib.core.IInciteAd;
import com.qumeng.advlib.core.IMultiAdObject;
import com.qumeng.advlib.core.IMultiAdRequest;
import com.qumeng.advlib.core.QMConfig;
import com.qumeng.advlib.core._factory;
import com.qumeng.advlib.ui.banner.Banner;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AdSdkInit {

    static {

        // These assignments to class e run once, when AdSdkInit is first initialized, so they are
        // in place before any init call.
        e.b = "12.440";
        e.c = "3.474";
    }

    public static volatile ClassLoader classLoader = null;
    public static AtomicInteger counter = new AtomicInteger(0);

    public static boolean init(Context context) {
        QMConfig mConfig = new QMConfig.Builder().build(context);
        return initWithConfig(mConfig);

    }

    /**
     * SDK初始化
     *
     */
    public static boolean initWithConfig(QMConfig config) {

        return AdLoader.init(config, new AdConfig() {
            @Override
            public String getVersion() {
                return getLibVersion();
            }

            @Override
            public String getSdkName() {
                return "qumeng";
            }

            @Override
            public Map<Class, String> getClassMappings() {
                // LinkedHashMap keeps insertion order, so any iteration over this map sees the
                // entries in the order of the put calls below.
                Map<Class, String> map = new LinkedHashMap<>();
                map.put(_factory.class, "com.qumeng.advlib.__remote__.core.ICliFactory");
                map.put(Banner.class, "com.qumeng.advlib.__remote__.ui.banner._imp_adbanner");
                map.put(IADBrowser.class, "com.qumeng.advlib.__remote__.ui.front._imp_adbrowser");
                map.put(IInciteAd.class, "com.qumeng.advlib.__remote__.ui.front._imp_inciteadactivity");
                map.put(IMultiAdRequest.class, "com.qumeng.advlib.__remote__.core.MultiAdRequest");

                map.put(IMultiAdObject.class, "com.qumeng.advlib.__remote__.core.MultiAdObject");
                map.put(com.qumeng.advlib.core.b_2.class, "com.qumeng.advlib.__remote__.__bootstrap__.LibInit");
                return map;
            }
        });


    }



    public static String getLibVersion() {
        String version = "";
        try {
            // Any Throwable from this lookup, for example NoSuchFieldException when the class has
            // no aisdk_lib_version field, is caught below and the method returns "".
            Class clazz = com.qumeng.advlib.common.b_2.c().b(com.qumeng.advlib.core.b_2.class);
            Field field = clazz.getDeclaredField("aisdk_lib_version");
            field.setAccessible(true);
            // A null receiver works for a static field; a value that is not a String leaves
            // version as "".
            Object obj = field.get(null);
            if (obj instanceof String) {
                version = (String) obj;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return version;
    }

}
