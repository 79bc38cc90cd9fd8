package com.pelrelio.activity.addDevice.scan_bind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

/**
 * Shows the raw text of a scanned code that could not be used, plus an optional hint naming
 * another app, taken from the intent extras "Scan_Result" and "appname".
 */
public class ScanFailedActivity extends BaseActivity {
    public TextView scanContentView;
    public TextView otherAppView;
    public String scanResult;
    public String appName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_failed);
        scanResult = getIntent().getExtras().getString("Scan_Result", "");
        appName = getIntent().getExtras().getString("appname", "");
        // finish() does not return early, so initViews still runs on an empty result before the
        // screen closes.
        if (TextUtils.isEmpty(scanResult)) {
            finish();
        }

        initViews();
    }

    private void initViews() {
        setBarTitleRes(R.string.scan_result);
        bindClickListener(R.id.btn_bar_back);
        scanContentView = (TextView) findViewById(R.id.tv_scan_content);
        scanContentView.setText(scanResult);
        otherAppView = (TextView) findViewById(R.id.tv_other_app);
        // With an empty app name the hint text is left as the layout defines it. Otherwise, for
        // "Foo" it becomes the download message followed by " <Foo>".
        if (!appName.equals("")) {
            String showText = String.format("%s <%s>", getResources().getString(R.string.download_other_app), appName);
            otherAppView.setText(showText);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bar_back) {
            onBackPressed();
        }
    }
}
