package com.pelrelio.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ads.LaunchPrefs;

/** First start: the terms pages open from the agreement, Agree is kept and not asked again. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    @Test
    public void termsPagesOpenAndAgreementIsKept() {
        Activity splash = Robolectric.buildActivity(V2SpalshActivity.class).setup().get();
        // The agreement dialog is posted on first start; idling lets it show.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tv_content2);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // The agreement text carries two links, and the first opens the software agreement.
        assertEquals(2, links.length);

        links[0].onClick(content);
        Intent terms = shadowOf(splash).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(AgreementWebActivity.class, terms).setup().get();
        // The page loads its URL when the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = page.findViewById(R.id.tv_bar_title);
        assertEquals(page.getString(R.string.software_agreement), title.getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("/Index/showFile?filetype=provision"));

        // Opening a terms page does not count as agreeing.
        assertFalse(LaunchPrefs.isPrivacyAgreed(splash));
        StartTest.find(dialog.getWindow().getDecorView(), splash.getString(R.string.privacy_and_agreement_agree)).performClick();
        assertTrue(LaunchPrefs.isPrivacyAgreed(splash));

        // A second start of the splash screen, as on the next launch.
        Robolectric.buildActivity(V2SpalshActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // No new dialog comes up: the latest one is still the first, because the agreement was
        // kept.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }
}
