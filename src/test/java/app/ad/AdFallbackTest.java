package app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.pelrelio.activity.more.ActivityPermissionSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ads.AdPrefs;
import app.ad.delegate.InterstitialAdDelegate;
import app.ad.delegate.NativeAdDelegate;

/** The native and interstitial ad places get the networks' no-fill answer and show nothing. */
@RunWith(RobolectricTestRunner.class)
public class AdFallbackTest {

    @Test
    public void noFillShowsNothingAndCountsNoShow() {
        ActivityPermissionSettings activity = Robolectric.setupActivity(ActivityPermissionSettings.class);
        FrameLayout place = new FrameLayout(activity);
        FrameLayout adLayout = new FrameLayout(activity);
        place.setVisibility(View.VISIBLE);

        NativeAdDelegate nativeAd = new NativeAdDelegate(3);
        nativeAd.loadAd3(activity, place, adLayout, 0);
        InterstitialAdDelegate interstitial = new InterstitialAdDelegate();
        interstitial.loadAd2(activity, 1);
        // Runs the queued main-thread work so the no-fill answers arrive before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // No fill hides the ad place and leaves the native ad view empty.
        assertEquals(View.GONE, place.getVisibility());
        assertEquals(0, nativeAd.nativeAdView.getChildCount());
        assertNull(nativeAd.nativeAd);
        // Neither slot counts a show for the day.
        assertEquals(0, AdPrefs.getAdSlotLog(activity, 3).getDayShowCount());
        assertEquals(0, AdPrefs.getAdSlotLog(activity, 2).getDayShowCount());
    }
}
