package com.pelrelio.activity.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nordaren.core.sys.XmSysManager;
import com.pelrelio.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.camera.params.IpcTypeParams;
import app.http.ApiServer;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.URL;

/** The voice access page lists Alexa; the Alexa page offers the link query and reports a failed query. */
@RunWith(RobolectricTestRunner.class)
public class AlexaVoiceTest {

    @After
    public void logOut() {
        XmSysManager.getInstance().xmLogout();
    }

    @Test
    public void voiceAccessAndAlexaPages() throws Exception {
        Accounts.login("cat@example.com", "secret3");
        // With type 0, the page shows the Amazon entry and hides Google's.
        Intent type0 = new Intent(RuntimeEnvironment.getApplication(), VoiceAccessActivity.class)
                .putExtras(new IpcTypeParams(0).toBundle());
        VoiceAccessActivity voice = Robolectric.buildActivity(VoiceAccessActivity.class, type0).setup().get();
        assertEquals(View.VISIBLE, voice.findViewById(R.id.vAmazon).getVisibility());
        assertEquals(View.GONE, voice.findViewById(R.id.vGoogle).getVisibility());

        ActivityAlexa alexa = Robolectric.setupActivity(ActivityAlexa.class);
        assertEquals(alexa.getString(R.string.alexa_query_content), ((TextView) alexa.findViewById(R.id.vContent)).getText().toString());
        // commit() writes the setting before the click. The local address given cannot answer the
        // query, so the failure toast must appear.
        alexa.getSharedPreferences("api_settings", 0).edit().putString("api_base_url", "http://127.0.0.1:9/").commit();
        alexa.findViewById(R.id.vFuncButton).performClick();
        // The query answers asynchronously. This polls up to 100 × 50 ms, about 5 s, idling the
        // main looper so the posted toast can show.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(alexa.getString(R.string.connect_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alexaLinkedThroughTheApiServer() throws Exception {
        Accounts.login("dog@example.com", "secret4");
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = ApiServer.start(0);
        try {
            ActivityAlexa alexa = Robolectric.setupActivity(ActivityAlexa.class);
            alexa.getSharedPreferences("api_settings", 0).edit().putString("api_base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
            alexa.findViewById(R.id.vFuncButton).performClick();
            Intent page = null;
            // Waits for the browser intent that the link query starts, which carries the server's
            // sign-in URL.
            for (int i = 0; i < 100 && (page = shadowOf(alexa).getNextStartedActivity()) == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // the browser opens Login with Amazon, which sends the user back to the app with a code
            HttpURLConnection lwa = (HttpURLConnection) new URL(page.getDataString()).openConnection();
            // Redirects are not followed, so the Location header keeps the redirect back to the
            // app with its code.
            lwa.setInstanceFollowRedirects(false);
            // The redirect is delivered the way the app would receive it from the browser.
            alexa.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(lwa.getHeaderField("Location"))));
            // bindState 1 goes with the "want bind" text and 2 with the "have bind" text, as the
            // asserts show.
            for (int i = 0; i < 100 && alexa.bindState != 1; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(alexa.getString(R.string.alexa_want_bind_content), ((TextView) alexa.findViewById(R.id.vContent)).getText().toString());
            alexa.findViewById(R.id.vFuncButton).performClick();
            for (int i = 0; i < 100 && alexa.bindState != 2; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(alexa.getString(R.string.alexa_have_bind_content), ((TextView) alexa.findViewById(R.id.vContent)).getText().toString());
        } finally {
            // The server stops in finally, so a failed assert does not leave it listening.
            server.stop(0);
        }
    }
}
