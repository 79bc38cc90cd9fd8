package com.pelrelio.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrelio.R;
import com.pelrelio.StartTest;
import com.pelrelio.activity.independent.ActivityCountryChoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.settings.SharedPrefs;

/** Signing in without a country asks for one; the picked country is kept. */
@RunWith(RobolectricTestRunner.class)
public class CountryTest {

    @Test
    public void loginWithoutCountryLeadsToCountryChoice() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No country is stored yet, so Login raises a dialog, and confirming it starts the country
        // list.
        login.findViewById(R.id.btn_login_login).performClick();
        // The dialog is posted; the looper must run before it can be looked up.
        shadowOf(Looper.getMainLooper()).idle();
        StartTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), login.getString(R.string.confirm)).performClick();

        Intent choice = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityCountryChoice.class.getName(), choice.getComponent().getClassName());
        Activity countries = Robolectric.buildActivity(ActivityCountryChoice.class, choice).setup().get();
        ((EditText) countries.findViewById(R.id.filter_edit)).setText("germ");
        ListView list = countries.findViewById(R.id.country_lvcountry);
        // "germ" must filter the list down to exactly one row, so item 0 is the country picked
        // below.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a country asks for confirmation before anything is stored.
        StartTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), countries.getString(R.string.confirm)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // This is the key that Flow.pastFirstStart writes directly to skip this screen.
        assertEquals("DE", SharedPrefs.getString2(countries, "curkeyCountryPolitical"));
        assertTrue(countries.isFinishing());
    }
}
