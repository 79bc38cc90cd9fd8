package app.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.nordaren.utils.DeviceIdUtils;
import com.pelrelio.ad.AdProviderUtils;
import com.pelrelio.activity.OpenSelectActivity;
import com.pelrelio.activity.ad.SplashAdActivity;
import com.pelrelio.activity.login.V2SpalshActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher picks the splash ad or the plain splash from the stored ad config and its daily limit. */
@RunWith(RobolectricTestRunner.class)
public class LauncherAdChoiceTest {

    private String launch() {
        OpenSelectActivity a = Robolectric.buildActivity(OpenSelectActivity.class).setup().get();
        // Class name of the screen the launcher started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private void storeConfig(String enable, int limit, int interval) {
        Context c = RuntimeEnvironment.getApplication();
        String json = "{\"open_screen\":{\"enable\":\"" + enable + "\",\"interval\":" + interval
                + ",\"provider\":{\"" + AdProviderUtils.getProviderName() + "\":{\"limit\":" + limit + "}}}}";
        // The ad config lives in the SDK prefs file named with the device id, under this key.
        c.getSharedPreferences("__XM_SDK_SP" + DeviceIdUtils.getDeviceId(c), Context.MODE_PRIVATE)
                .edit().putString("__XM_SDK_AD_CPX_SP", json).commit();
    }

    @Test
    public void adWhileUnderTheDailyLimitThenPlainSplash() {
        // A limit of 1 lets one splash ad through, and the next launch gets the plain splash.
        storeConfig("on", 1, 0);
        assertEquals(SplashAdActivity.class.getName(), launch());
        assertEquals(V2SpalshActivity.class.getName(), launch());
    }

    @Test
    public void plainSplashWhenAdsOffOrWithinInterval() {
        // With enable off, the plain splash shows whatever the limit.
        storeConfig("off", 0, 0);
        assertEquals(V2SpalshActivity.class.getName(), launch());
        // Even with limit 0 the first launch shows the ad; the launch right after falls within the
        // interval.
        storeConfig("on", 0, 30);
        assertEquals(SplashAdActivity.class.getName(), launch());
        assertEquals(V2SpalshActivity.class.getName(), launch());
    }
}
