/*
 * Shows a two-step consent screen before account deletion. The step field starts at 1. The first
 * agree tap advances it to 2 and swaps the tip text, and the second tap opens
 * DeleteAccountActivity with request code 101. Give up closes the screen. A returned result of
 * 1001 or 1002 is passed on to this screen's caller, and the screen closes.
 */
package com.pelrelio.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

public class DeleteAccountExplainActivity extends BaseActivity {

    public Button giveUpButton;

    public Button agreeButton;

    public TextView tipsText;

    /**
     * Only the values 1 and 2 are used, and updateStep shows the tip for the current one.
     */
    public int step = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account_explain);
        initView();
    }

    private void initView() {
        setBarTitleRes(R.string.account_delete);
        findViewById(R.id.btn_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        giveUpButton = (Button) findViewById(R.id.btn_giveup);
        agreeButton = (Button) findViewById(R.id.btn_agree);
        tipsText = (TextView) findViewById(R.id.delete_account_tips);

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step == 1) {
                    step += 1;
                    updateStep(step);
                } else if (step == 2) {
                    gotoDeleteAccount();
                }
            }
        });
        giveUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        updateStep(step);
    }

    private void updateStep(int step) {
        // The step is appended in parentheses to the agree text, so step 2 shows the agree string
        // followed by "(2)".
        agreeButton.setText(getResources().getText(R.string.agree) + "(" + step + ")");
        if (step == 1) {
            tipsText.setText(R.string.delete_account_tips1);
        } else if (step == 2) {
            tipsText.setText(R.string.delete_account_tips2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked; any 1001 or 1002 result is forwarded with its data before
        // this screen closes.
        if (resultCode == 1001
                || resultCode == 1002) {
            setResult(resultCode, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void gotoDeleteAccount() {
        Intent intent = new Intent(this, DeleteAccountActivity.class);
        startActivityForResult(intent, 101);
        applyEnterTransition();
    }
}
