package com.pelrelio.activity.ad;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import app.ad.delegate.SplashAdDelegate;
import callback.SimpleCallback;

import com.pelrelio.R;
import com.pelrelio.activity.login.V2SpalshActivity;
import com.pelrelio.base.BaseActivity;

/**
 * Splash ad screen: shows the open-screen ad, then goes on to the plain splash.
 */
public class SplashAdActivity extends BaseActivity {

    public SplashAdDelegate adDelegate = new SplashAdDelegate(new SimpleCallback() {
        @Override
        public void onComplete() {
            // When the ad ends, the splash opens and this screen finishes, so back never returns
            // to the ad.
            startActivity(new Intent(SplashAdActivity.this, V2SpalshActivity.class));
            finish();
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashad);
        // Every lifecycle step is forwarded to the delegate.
        adDelegate.onCreate(this, savedInstanceState);
        adDelegate.initAd2(this, (ViewGroup) findViewById(R.id.vSplashContainer));
    }

    @Override
    public void onResume() {
        super.onResume();
        adDelegate.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        adDelegate.onPause(this);
    }

    @Override
    public void onDestroy() {
        // The delegate is torn down before the activity's own onDestroy.
        adDelegate.onDestroy(this);
        super.onDestroy();
    }
}
