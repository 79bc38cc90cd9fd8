/*
 * Shows the cloud storage introduction: a back-button title bar above a text view filled from
 * MarketUtils.loadCloudManualText.
 */
package com.pelrelio.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.MarketUtils;

public class CloudManulActivity extends BaseActivity {

    public TextView manualTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_manul);
        initView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bar_back) {
            onBackPressed();
        }
    }

    private void initView() {
        bindClickListener(R.id.btn_bar_back);
        setBarTitleWithBack(getResources().getString(R.string.cloud_introduction));
        manualTextView = (TextView) findViewById(R.id.cloud_manul_text);
        // The text is loaded on each creation of the screen.
        manualTextView.setText(MarketUtils.loadCloudManualText(this));
    }
}
