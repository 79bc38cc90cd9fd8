/*
 * Shows a screen where the user picks a reason for reporting an ad, with optional free text, and
 * sends it to a feedback endpoint. onCreate reads the ad unit from the intent and wires the
 * listeners. Picking a radio button sets feedbackType (1 to 10) and restyles the submit button,
 * and picking "other" expands the text box. Submitting builds a parameter map and enqueues a
 * FeedbackRequest. Success shows a thanks toast and closes; an error reports an event and closes.
 * feedbackType 0 means no reason is chosen yet, and the submitting flag blocks repeat submissions.
 */
package com.milavex.sdk.base.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.milavex.sdk.AdActivityHelper;
import com.milavex.sdk.MilaVexSdk;
import com.milavex.sdk.ApiResponseCallbacks;
import com.milavex.sdk.AdEventReporter;
import com.milavex.sdk.ApiResponse2;
import com.milavex.sdk.Environment2;
import com.milavex.sdk.FeedbackRequest;
import com.milavex.sdk.IdentityManager;
import com.milavex.sdk.R;
import com.milavex.sdk.RequestQueue;
import com.milavex.sdk.RequestQueues;
import com.milavex.sdk.SdkLogger;
import com.milavex.sdk.UserIdentity;
import com.milavex.sdk.api.AdError;
import com.milavex.sdk.base.models.MilavexAdUnit;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedBackAct extends Activity {
    private MilavexAdUnit adUnit;
    private EditText feedbackContent;
    private int feedbackType = 0;
    private TextView inputHint, submitButton;
    private boolean submitting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            AdActivityHelper.prepareActivity(this);
            super.onCreate(savedInstanceState);

            setContentView(R.layout.milavex_layout_feedback);

            // The ad unit comes from the "info" extra; the submit handler reads its load, code and
            // ad ids.
            adUnit = (MilavexAdUnit) getIntent().getSerializableExtra("info");
            RadioGroup fb_rg = findViewById(R.id.fb_rg);
            feedbackContent = findViewById(R.id.feedback_content);
            // Any input beyond 200 characters is dropped, so the counter's denominator matches
            // this limit.
            InputFilter[] filters = {new InputFilter.LengthFilter(200)}; // 限制最多输入200个字符
            feedbackContent.setFilters(filters);
            feedbackContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    int inputLength = editable.length(); // 获取当前输入的字符数
                    // inputHint is assigned only below, but this callback runs only after the user
                    // edits, so the field is set by then; 12 typed characters show "12/200".
                    inputHint.setText(inputLength + "/200"); // 更新提示文本
                }
            });
            inputHint = findViewById(R.id.inputHint); // 找到提示文本 TextView
            submitButton = findViewById(R.id.feedback_submit); // 找到提交按钮
            // The dimmed text and stroke background mark submit as inactive until a reason is
            // picked; the checked-change listener switches it to white text on the call-to-action
            // background.
            submitButton.setTextColor(0x33333333);
            submitButton.setBackground(getResources().getDrawable(R.drawable.milavex_whitebg_stroke33));
            fb_rg.setOnCheckedChangeListener((group, checkedId) -> {
                // The text box collapses only when it is showing and the new choice is not
                // "other"; any typed text stays in the field.
                if (feedbackContent.getVisibility() == View.VISIBLE && checkedId != R.id.fb_rb_other) {
                    setInputExpanded(false); // 收起输入区域
                }
                submitButton.setTextColor(0xFFFFFFFF);
                submitButton.setBackground(getResources().getDrawable(R.drawable.milavex_shape_cta_bt));

                // radioButton is used only for its label in the debug log.
                RadioButton radioButton = findViewById(checkedId);
                // Each button id maps to a fixed code; for example fb_rb_jump gives 4 and
                // fb_rb_other gives 10, and "other" also expands the text box.
                if (checkedId == R.id.fb_rb_close)
                    feedbackType = 1;
                else if (checkedId == R.id.fb_rb_show_exception)
                    feedbackType = 2;
                else if (checkedId == R.id.fb_rb_uninterested)
                    feedbackType = 3;
                else if (checkedId == R.id.fb_rb_jump)
                    feedbackType = 4;
                else if (checkedId == R.id.fb_rb_illegal)
                    feedbackType = 5;
                else if (checkedId == R.id.fb_rb_vulgar)
                    feedbackType = 6;
                else if (checkedId == R.id.fb_rb_click)
                    feedbackType = 7;
                else if (checkedId == R.id.fb_rb_sham)
                    feedbackType = 8;
                else if (checkedId == R.id.fb_rb_copy)
                    feedbackType = 9;
                else if (checkedId == R.id.fb_rb_other) {
                    feedbackType = 10;
                    setInputExpanded(true);
                }
                SdkLogger.debug("---FeedBackAct onCheckedChanged " + feedbackType + " " + radioButton.getText().toString());
            });
            findViewById(R.id.feddback_close).setOnClickListener(v -> {
                finish();
            });
            submitButton.setOnClickListener(v -> {
                try {
                    // A tap while a request is pending does nothing, because the flag is set
                    // before the request is built and is never cleared here.
                    if (!submitting) {
                        // With no reason chosen, a toast asks the user to pick one, and submitting
                        // stays false so they can retry.
                        if (feedbackType == 0) {
                            Toast.makeText(this, "请先选择反馈原因", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        submitting = true;
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("lid", adUnit.getLoad_id());
                        String identity = IdentityManager.getInstance().getId();
                        // A non-empty user id from UserIdentity wins; otherwise the id from
                        // IdentityManager is sent.
                        params.put("uid", !TextUtils.isEmpty(UserIdentity.getUserId()) ? UserIdentity.getUserId() : identity); // 优先使用 UserIdentity 中的 uid
                        params.put("sid", adUnit.getCodeId());
                        params.put("apid", MilaVexSdk.getInstance().getAppId());
                        params.put("crid", adUnit.getAdId());
                        params.put("ft", feedbackType);
                        // det is sent whenever the field has text, even if the user later switched
                        // away from "other".
                        if (!TextUtils.isEmpty(feedbackContent.getText().toString()))
                            params.put("det", feedbackContent.getText().toString());
                        params.put("adType", adUnit.getAd_type());
                        params.put("isNew", Environment2.getInstance().isNew());

                        try {
                            // loc has the form latitude_longitude, for example "31.2_121.5"; if
                            // any part of the chain throws, loc is simply left out.
                            params.put("loc", MilaVexSdk.getInstance().getSdkConfig().customController.getLocation().getLatitude() + "_" + MilaVexSdk.getInstance().getSdkConfig().customController.getLocation().getLongitude());
                        } catch (Exception ignored) {
                        }
                        FeedbackRequest request = new FeedbackRequest(Environment2.getInstance().getFeedbackUrl(), params, new ApiResponseCallbacks.ApiResponseCallback() {
                            @Override
                            public void onError(ApiResponse2 apiResponse) {
                                try {
                                    // Merging params into the request extras lets the error report
                                    // carry the same fields that were posted.
                                    adUnit.getAdRequest().getExtras().putAll(params);
                                    AdEventReporter.report("Feedback", AdError.ERROR_FEEDBACK, adUnit.getAdRequest(), adUnit);
                                    finish();
                                } catch (Exception ignored) {
                                }
                            }

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                try {
                                    // The SDK's context is used for the toast, so it does not
                                    // depend on this activity, which finishes right after.
                                    Toast.makeText(MilaVexSdk.getInstance().getContext(), "感谢您的反馈", Toast.LENGTH_SHORT).show();
                                    finish();
                                } catch (Exception e) {
                                    SdkLogger.error("------FeedbackRequest--onSuccess e" + e.getMessage());
                                }
                            }
                        });
                        // With no main-thread queue, nothing is sent and submitting stays true, so
                        // further taps do nothing.
                        RequestQueue queue = RequestQueues.getMainThreadQueue();
                        if (queue != null) {
                            queue.addRequest(request);
                        }
                    }
                } catch (Exception ignored) {
                }
            });
        } catch (Throwable e) {
            // Any failure during setup is only logged, so the screen may show with some listeners
            // missing.
            SdkLogger.debug("---FeedBackAct onCreate Throwable " + e.getMessage());
        }
    }

    /**
     * Animates the text box's height scale; expanding grows it from 0 to 1 and shows the counter,
     * while collapsing shrinks it from 1 to 0 and hides the counter at once.
     */
    private void setInputExpanded(boolean expanded) {
        feedbackContent.setPivotY(expanded ? 0 : 1); // 设置缩放的支点
        feedbackContent.setScaleY(expanded ? 0 : 1); // 开始时的缩放比例
        // The box is made visible before animating so an expansion can be seen; a collapse hides
        // it only in the end action.
        feedbackContent.setVisibility(View.VISIBLE);
        inputHint.setVisibility(expanded ? View.VISIBLE : View.GONE); // 根据 expanded 显示或隐藏字数提示
        feedbackContent.animate()
                .scaleY(expanded ? 1 : 0) // 结束时的缩放比例
                .setDuration(300) // 动画持续时间
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(() -> {
                    if (!expanded) {
                        feedbackContent.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        try {
            // On API 26, when the helper reports that orientation should be skipped, the request
            // is dropped; any error from the call is logged rather than thrown.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && AdActivityHelper.shouldSkipOrientation(this)) {
                // Android 8.0 上跳过方向设置
            } else {
                super.setRequestedOrientation(requestedOrientation);
            }
        } catch (Throwable th) {
            SdkLogger.error("setRequestedOrientation error: ", th);
        }
    }

}
