/*
 * Shows a hint text with one keyword highlighted, a setup button and a download button. Setup
 * returns RESULT_OK to the caller and closes. Download opens the Google Play page for a fixed
 * package ID, first in the Play Store app and, if starting that throws, as a web page. Both
 * buttons share one ButtonClickListener class that tells them apart by view ID.
 */
package com.pelrelio.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.EdgeToEdgeCompat;
import com.pelrelio.widget.custom_view.CustomTitleBarView;

import transition.ActivityTransitionHelper;

public class GoGooglePlayActivity extends BaseActivity {
    public final String tag = "GoGooglePlayActivity";

    public Button downloadButton;

    public TextView setupText;

    public CustomTitleBarView titleBar;

    public TextView hintText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_google_play);

        initView();
        // The hint comes from the application's resources and passes through setHintText for
        // highlighting.
        setHintText(getApplication().getResources().getString(R.string.str_hint_back_half));
    }

    private void initView() {
        setupText = (TextView) findViewById(R.id.vSetup);
        hintText = (TextView) findViewById(R.id.tv2);

        downloadButton = (Button) findViewById(R.id.vGoDownload);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each button gets its own instance of the same listener class, which branches on the
        // clicked view's ID.
        setupText.setOnClickListener(new ButtonClickListener());
        downloadButton.setOnClickListener(new ButtonClickListener());
    }

    // 點下setup按鈕的是
    private void handleSetup() {
        // RESULT_OK tells the caller that setup was chosen; the exit transition is applied after
        // finish().
        setResult(Activity.RESULT_OK);
        finish();
        ActivityTransitionHelper.applyExitTransition(this);
    }

    @Override
    public void applyWindowInsets() {
        // Both system inset flags are applied to the layout's root view.
        EdgeToEdgeCompat.applySystemInsets(findViewById(R.id.root), true, true);
    }

    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.vSetup) {
                handleSetup();
            } else if (id == R.id.vGoDownload) {
                openGooglePlay();
            }
        }
    }

    // 跳轉到Google Play商店
    public final void openGooglePlay() {
        // The Play Store app is targeted through a market URI and the com.android.vending package.
        // Any exception, such as no matching activity, falls through to the https store URL, which
        // any browser can open. FLAG_ACTIVITY_NEW_TASK is added to both intents.
        try {
            String s = getContext().getPackageName();
            // The app's own package name is only null-checked; the store page opened uses the
            // fixed package ID in the URI.
            if (s != null) {
                Uri uri = Uri.parse("market://details?id=" + "com.example.viewer");
                Intent localIntent = new Intent(Intent.ACTION_VIEW, uri);
                localIntent.setPackage("com.android.vending");
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(localIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.viewer");
            Intent localIntent = new Intent(Intent.ACTION_VIEW, uri);
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(localIntent);
        }
    }
    public final void setHintText(String hintText) {
        // Only the first occurrence of the keyword is colored. The span end is start + 7, the
        // keyword's length, so a match at index 10 colors characters 10 to 16. Text without the
        // keyword is set unstyled.
        if(hintText.contains("acmeapp")) {
            int startIndex = hintText.indexOf("acmeapp");
            int endIndex = startIndex + 7;
            SpannableString spannableString = new SpannableString(hintText);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#EF2A2F")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 将 SpannableString 赋值给 TextView
            this.hintText.setText(spannableString);
        }else {
            this.hintText.setText(hintText);
        }
    }
}
