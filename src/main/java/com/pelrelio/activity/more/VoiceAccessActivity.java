/*
 * Shows the voice-assistant entry screen for one camera type. onCreate reads an IpcTypeParams from
 * the launching intent's extras and binds the layout's views through the nested Views holder. It
 * then hides rows according to ipcType and wires each row to an agreement web page. The Views
 * holder must be built after setContentView, because it looks up every child by id in the decor
 * view. accessParams must be set before updateVisibility reads it.
 */
package com.pelrelio.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.camera.params.IpcTypeParams;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.EdgeToEdgeCompat;
import com.pelrelio.myview.AutoFitTextView;

import click.ThrottledClickWrapper;

public class VoiceAccessActivity extends BaseActivity {

    public Views views;
    public IpcTypeParams accessParams;

    /**
     * Picks the rows to show from ipcType. A value of 0 hides the Google row and container and the
     * Tmall row, leaving only Amazon. A value of 10 or 11 hides the Amazon row and container. Any
     * other value returns early and leaves every row as the layout sets it.
     */
    private void updateVisibility() {
        int ipcType = accessParams.ipcType;
        if (ipcType == 0) {
            Views.getGoogleRow(views).setVisibility(View.GONE);
            Views.getGoogleContainer(views).setVisibility(View.GONE);
            Views.getTmallRow(views).setVisibility(View.GONE);
            return;
        }
        if (ipcType != 10 && ipcType != 11) {
            return;
        }
        Views.getAmazonRow(views).setVisibility(View.GONE);
        Views.getAmazonContainer(views).setVisibility(View.GONE);
    }
    private void bindClickListeners() {
        // Only the back button gets a plain listener; the three service rows below are each
        // wrapped in ThrottledClickWrapper.
        Views.getBackButton(views).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                applyExitTransition();
            }
        });
        Views.getAmazonRow(views).setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string passed here is the page key for openAgreementWeb, so the Amazon row
                // sends "echo" rather than its own name, while the Google and Tmall rows send
                // "google" and "tmall".
                BizActivityUtil.openAgreementWeb(hostActivity, "echo");
            }
        }));
        Views.getGoogleRow(views).setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BizActivityUtil.openAgreementWeb(hostActivity, "google");
            }
        }));
        Views.getTmallRow(views).setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BizActivityUtil.openAgreementWeb(hostActivity, "tmall");
            }
        }));
    }

    @Override
    public void applyWindowInsets() {
        EdgeToEdgeCompat.applySystemInsets(findViewById(R.id.root_container), true, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Views.layoutRes);
        // Must run before updateVisibility, which reads accessParams.ipcType to decide which rows
        // to hide.
        accessParams = new IpcTypeParams(getIntent().getExtras());
        views = new Views(getWindow().getDecorView());
        Views.getTitleText(views).setText(R.string.voice_access);
        updateVisibility();
        bindClickListeners();
    }

    /**
     * Holds direct references to the views of activity_voice_access. The static getters take the
     * holder as an argument instead of being instance methods. Tmall has a row but no container
     * field, so updateVisibility can hide only its row.
     */
    public static class Views {

        public static final int layoutRes = R.layout.activity_voice_access;

        public ImageButton backButton;
        public FrameLayout rightContainer;
        public AutoFitTextView nextText;

        public AutoFitTextView titleText;
        public LinearLayout amazonRow;
        public LinearLayout googleRow;
        public LinearLayout tmallRow;
        public FrameLayout amazonContainer;
        public FrameLayout googleContainer;


        public Views(View root) {
            backButton = (ImageButton) root.findViewById(R.id.btn_bar_back);
            rightContainer = (FrameLayout) root.findViewById(R.id.tv_bar_right_container);
            nextText = (AutoFitTextView) root.findViewById(R.id.btn_common_title_next);
            titleText = (AutoFitTextView) root.findViewById(R.id.tv_bar_title);
            amazonRow = (LinearLayout) root.findViewById(R.id.vAmazon);
            googleRow = (LinearLayout) root.findViewById(R.id.vGoogle);
            tmallRow = (LinearLayout) root.findViewById(R.id.vTmall);
            amazonContainer = (FrameLayout) root.findViewById(R.id.fl_Amazon);
            googleContainer = (FrameLayout) root.findViewById(R.id.fl_Google);
        }

        public static LinearLayout getAmazonRow(Views views) {
            return views.amazonRow;
        }

        public static LinearLayout getGoogleRow(Views views) {
            return views.googleRow;
        }

        public static LinearLayout getTmallRow(Views views) {
            return views.tmallRow;
        }

        public static FrameLayout getAmazonContainer(Views views) {
            return views.amazonContainer;
        }

        public static AutoFitTextView getTitleText(Views views) {
            return views.titleText;
        }

        public static FrameLayout getGoogleContainer(Views views) {
            return views.googleContainer;
        }

        public static ImageButton getBackButton(Views views) {
            return views.backButton;
        }
    }
}
