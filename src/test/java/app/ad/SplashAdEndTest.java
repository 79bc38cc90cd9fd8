package app.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelrelio.activity.ad.SplashAdActivity;
import com.pelrelio.activity.login.V2SpalshActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.ad.delegate.BizAdManager;

/** The splash ad screen goes on to the plain splash, once, when no ad comes (SDK off or no fill). */
@RunWith(RobolectricTestRunner.class)
public class SplashAdEndTest {

    private void endsInPlainSplash(boolean sdkInitialized) {
        // The check runs with the SDK both uninitialised and initialised, and no ad arrives in
        // either case.
        BizAdManager.setInitialized(sdkInitialized);
        SplashAdActivity a = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        // Moves the main looper on 7 seconds so delayed moves to the next screen take place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(V2SpalshActivity.class.getName(), next.getComponent().getClassName());
        // A second started screen would mean the ad screen moved on twice.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void noAdEndsInPlainSplash() {
        endsInPlainSplash(false);
        endsInPlainSplash(true);
    }
}
