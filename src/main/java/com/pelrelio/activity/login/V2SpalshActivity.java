/*
 * Runs the launch screen: it records the launch extras, binds the splash views and decides where
 * to go next. A start with the auto-run action while an account is signed in closes at once.
 * Otherwise, until the user has accepted the privacy terms, it shows a non-cancelable dialog with
 * tappable agreement and policy links; accepting stores consent, starts crash reporting, counts
 * the launch and continues. checkFirstLogin then waits one second on messageHandler before
 * navigateByFirstLogin opens the guide or the login screen. onDestroy clears that handler, so a
 * pending jump cannot run after the screen is gone.
 */
package com.pelrelio.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.calviza.util.log.LogUtil;

import debuglog.DebugLogger;
import ads.LaunchPrefs;
import logging.Logger2;
import app.camera.params.PushParams;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.MarketUtils;
import com.pelrelio.biz.CrashReportHelper;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;

public class V2SpalshActivity extends BaseActivity {

    public SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        finish();
        applyExitTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.log("V2SpalshActivity","===V2SpalshActivity===");

        launchParams = new PushParams(getIntent().getExtras());
        // SplashViews.layoutId must be set as content before SplashViews is built, since its
        // constructor looks its views up in the decor view.
        setContentView(SplashViews.layoutId);

        splashViews = new SplashViews(getWindow().getDecorView());

        // An auto-run start with a signed-in account finishes before prefs, the privacy check or
        // any navigation is set up.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("com.calnomex.autorun")) {
            if (xmSystem.xmGetCurAccount() != null) {
                finish();
                return;
            }
        }

        prefs = getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);

        boolean isAgreePrivacyAndAgreement = LaunchPrefs.isPrivacyAgreed(application);
        LogUtil.i("[V2SpalshActivity]onCreate: isAgreePrivacyAndAgreement=" + isAgreePrivacyAndAgreement);
        // Navigation starts only once consent exists: either now, or from the agree button of the
        // dialog.
        if(!(isAgreePrivacyAndAgreement)){
            showPrivacyDialog();
        }else{
            checkFirstLogin();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending callback, including the delayed navigation from checkFirstLogin.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showPrivacyDialog() {
        final PwInfoDialog dialog = new PwInfoDialog(hostActivity);
        dialog.hideTitleLine();
        View contentV = LayoutInflater.from(hostActivity).inflate(R.layout.privacy_agreement_dialog_content, null);
        TextView textView = (TextView) contentV.findViewById(R.id.tv_content2);

        String android_software_agreement = getResources().getString(R.string.software_agreement);
        String android_privacy_policies = getResources().getString(R.string.privacy_policies);
        // Both titles are inserted into the formatted sentence and then found again by indexOf, so
        // their ranges can be styled.
        String privacyAndAgreementContent = String.format(getResources().getString(R.string.privacy_and_agreement_content2), android_software_agreement, android_privacy_policies);

        //协议内容长度
        int softwareAgreementLen = android_software_agreement.length();
        //位置
        int startPos1 = privacyAndAgreementContent.indexOf(android_software_agreement);
        // The end is exclusive: a title 4 characters long found at index 10 spans 10 to 14.
        int endPos1 = startPos1 + softwareAgreementLen;

        //隐私内容长度
        int privacyPoliciesLen = android_privacy_policies.length();
        //位置
        int startPos2 = privacyAndAgreementContent.indexOf(android_privacy_policies);
        int endPos2 = startPos2 + privacyPoliciesLen;

        // Each title range gets the blue color and a click handler; the two ranges come from
        // separate searches.
        SpannableString spannedString = new SpannableString(privacyAndAgreementContent);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_blue));
        spannedString.setSpan(colorSpan, startPos1, endPos1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannedString.setSpan(colorSpan, startPos2, endPos2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);


        //软件协议点击事件
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Logger2.log("V2SpalshActivity","点击使用协议");
                BizActivityUtil.openAgreementWeb(hostActivity, "provision");
            }
        };
        //隐私政策点击事件
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Logger2.log("V2SpalshActivity","点击隐私政策");
                BizActivityUtil.openAgreementWeb(hostActivity, "pravicy");
            }
        };

        spannedString.setSpan(clickableSpan1, startPos1, endPos1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannedString.setSpan(clickableSpan2, startPos2, endPos2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        textView.setText(spannedString);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps in the TextView.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        dialog.setContentView2(contentV);

        dialog.setOkTextRes(R.string.privacy_and_agreement_agree, new DialogOkListener() {
            @Override
            public void onClick() {
                LogUtil.i("[V2SpalshActivity]onClick() Agree.");

                // Consent is stored first, so later launches go straight to checkFirstLogin.
                LaunchPrefs.setPrivacyAgreed(application, true);

                CrashReportHelper.initCrashReporter(V2SpalshActivity.this);
                checkFirstLogin();

                // The launch count is read, incremented and saved: a stored count of 3 becomes 4.
                int totalCount = LaunchPrefs.getAppLaunchCount(application);
                totalCount++;
                LaunchPrefs.setAppLaunchCount(application, totalCount);
                LogUtil.i("[V2SpalshActivity]onClick Agree. setAppLaunchCount=[" + totalCount + "].");
            }
        });

        dialog.setCancelTextRes(R.string.temporarily_not_used_refuse, new DialogCancelListener() {
            @Override
            public void onClick() {
                LogUtil.i("[V2SpalshActivity]onClick() GiveUp.");
                // Refusing leaves through onBackPressed, which finishes without navigating
                // anywhere.
                onBackPressed();
            }
        });

        // Not cancelable, so the user must pick agree or refuse.
        dialog.setCancelable(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    public final void checkFirstLogin() {
        LogUtil.i("[V2SpalshActivity]PwSplashAD checkFirstLogin");

        // Navigation waits 1000 ms on messageHandler; onDestroy removes it if the screen goes away
        // first.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateByFirstLogin();
            }
        }, 1000);
    }

    public final void navigateByFirstLogin() {
        // The guide appears only while the first-login flag is missing or true and guides are
        // enabled; the guide clears the flag when it moves on, so later launches go to login.
        if (prefs.getBoolean("SP_KEY_FIRSTLOGIN", true)
                && MarketUtils.isGuideEnabled()) {
            DebugLogger.log("PwSplash gotoGuidePage");
            goToGuidePage();
        } else {
            DebugLogger.log("PwSplash GotoLoginPage");
            goToLoginPage();
        }
    }

    /**
     * Both jump methods start the next screen, finish this one and apply the enter transition.
     */
    public final void goToLoginPage() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        applyEnterTransition();
    }

    public final void goToGuidePage() {
        startActivity(new Intent(this, V2GuideActivity.class));
        finish();
        applyEnterTransition();
    }


    public SplashViews splashViews;
    public PushParams launchParams;

    /**
     * Holds the splash views looked up from the activity's decor view; the layout id is static so
     * onCreate can set it before building the holder.
     */
    public static class SplashViews {
        public static final int layoutId = R.layout.activity_v2_spalsh;

        public FrameLayout splashContainer;
        public ImageView splashImage;
        public LinearLayout skipView;
        public TextView skipCountText;

        public SplashViews(View activityHost) {
            splashContainer = (FrameLayout) activityHost.findViewById(R.id.vSplashContainer);
            skipView = (LinearLayout) activityHost.findViewById(R.id.vSkipView);
            skipCountText = (TextView) activityHost.findViewById(R.id.vSkipCount);
            splashImage = (ImageView) activityHost.findViewById(R.id.vSplashView);
        }
    }

}
