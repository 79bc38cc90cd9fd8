package com.pelrelio.activity.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.pelrelio.R;
import com.pelrelio.activity.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manual opens its section from the setting on this machine; the web page opens its URL. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void manualAndWebPageLoadTheirPages() {
        Intent manual = new Intent(RuntimeEnvironment.getApplication(), ActivityManual.class).putExtra("index", "Add_Device");
        ActivityManual m = Robolectric.buildActivity(ActivityManual.class, manual).setup().get();
        // The index extra is appended to manual_url as the URL fragment.
        assertEquals(m.getString(R.string.manual_url) + "#Add_Device",
                shadowOf((WebView) m.findViewById(R.id.root_webview)).getLastLoadedUrl());

        // Only the URL the WebView was asked to load is checked; the asset's content plays no
        // part.
        String page = "file:///android_asset/help.html";
        Intent web = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("load_type", 0).putExtra("web_url", page);
        WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals(page, shadowOf(w.views.webView.webView).getLastLoadedUrl());
    }
}
