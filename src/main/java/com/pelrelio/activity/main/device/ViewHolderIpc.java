/*
 * Row holder for a camera card in the device list. Its constructor resolves the child views once
 * with findViewById so binding code can reach them as fields. They form a thumbnail and play area,
 * a detail area with name, sharer, online state and time labels, a control bar with alarm, share,
 * delete, setting, value-added and cloud entries, a second bar of LED controls, and labelled
 * layouts for panorama, scheduler and other actions. No logic runs here, and any field is null
 * when the inflated layout lacks its id.
 */
package com.pelrelio.activity.main.device;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;
import com.pelrelio.myview.AutoFitTextView;

public class ViewHolderIpc extends BaseViewHolder {
    public FrameLayout thumbnailFrame;
    public LinearLayout displayRoot;
    public RelativeLayout playLayout;
    public RelativeLayout thumbLayout;
    public ImageView playIcon;
    public ImageView shakeGuideThumbnail;
    public LinearLayout displayDetail;
    public TextView nameText;
    public TextView fromUserText;
    public TextView onlineText;
    public ImageView onlineImage;
    public TextView countdownText;
    public TextView timeRemainderText;
    public RelativeLayout displayInfo;
    public LinearLayout displayCtrl;
    public FrameLayout valueAddFrame;
    /**
     * valueAddPoint and valueAddPrompt are separate views from valueAddFrame, and cloudPoint and
     * cloudPrompt likewise from cloudFrame; binding code must set each one itself.
     */
    public ImageView valueAddPoint;
    public AutoFitTextView valueAddPrompt;
    public FrameLayout cloudFrame;
    public ImageView cloudPoint;
    public AutoFitTextView cloudPrompt;
    public ImageView alarmSwitch;
    /**
     * shareIcon, deleteIcon and settingIcon are the bare icons, while shareLayout, deleteLayout
     * and settingLayout below come from other ids, so click or visibility handling may target
     * either set.
     */
    public ImageView shareIcon;
    public ImageView deleteIcon;
    public ImageView settingIcon;
    public RelativeLayout displayCtrl2;
    public ImageView ledSettingIcon;
    /**
     * ledFrame1 to ledFrame3 come from ids fl_1 to fl_3; the constructor looks each up just before
     * the induction, open and close icons, but no code links a frame to its icon.
     */
    public FrameLayout ledFrame1;
    public ImageView ledInductionIcon;
    public FrameLayout ledFrame2;
    public ImageView ledOpenIcon;
    public FrameLayout ledFrame3;
    public ImageView ledCloseIcon;
    public ImageView ledTimerIcon;
    /**
     * Resolved from fl_dev_display_ctrl2 and distinct from displayCtrl2, which holds the second
     * bar's content under its own id.
     */
    public FrameLayout displayCtrl2Frame;
    public ImageView anotherServerIcon;
    public ImageView signal4GIcon;
    public LinearLayout panoramaLayout;
    public LinearLayout schedulersLayout;
    public LinearLayout alarmLayout;
    public LinearLayout shareLayout;
    public LinearLayout deleteLayout;
    public LinearLayout settingLayout;
    /**
     * The setting label from vSettingText, the only field typed as AppCompatTextView.
     */
    public AppCompatTextView settingText;
    public LinearLayout layout4G;
    /**
     * Comes from vLayoutDeleteOffline and is distinct from deleteLayout, so the two delete entries
     * can be shown or hidden separately.
     */
    public LinearLayout deleteOfflineLayout;

    /**
     * The lookups run in a different order from the field declarations; order does not matter,
     * because each findViewById call stands alone.
     */
    public ViewHolderIpc(View v) {
        super(v);
        displayRoot = v.findViewById(R.id.dev_display_root);
        playLayout = v.findViewById(R.id.dev_play);
        shakeGuideThumbnail = v.findViewById(R.id.iv_shake_guide_thumbnail);
        thumbLayout = v.findViewById(R.id.thumb_rly);
        thumbnailFrame = v.findViewById(R.id.dev_thumbnail_fram);
        playIcon = v.findViewById(R.id.dev_play_icon_iv);
        displayDetail = v.findViewById(R.id.dev_display_detail);
        nameText = v.findViewById(R.id.dev_name);
        fromUserText = v.findViewById(R.id.dev_from_user);
        onlineText = v.findViewById(R.id.dev_online_text);
        onlineImage = v.findViewById(R.id.dev_online_img);
        countdownText = v.findViewById(R.id.dev_countdown);
        timeRemainderText = v.findViewById(R.id.dev_time_remainder);
        signal4GIcon = v.findViewById(R.id.v4G);
        displayInfo = v.findViewById(R.id.dev_display_info);
        anotherServerIcon = v.findViewById(R.id.iv_another_server);
        displayCtrl = v.findViewById(R.id.dev_display_ctrl);
        valueAddFrame = v.findViewById(R.id.fl_dev_valueadd);
        valueAddPoint = v.findViewById(R.id.img_valueadd_point);
        valueAddPrompt = v.findViewById(R.id.vValueaddPrompt);
        cloudFrame = v.findViewById(R.id.rl_dev_cloud);
        cloudPoint = v.findViewById(R.id.img_cloud_point);
        cloudPrompt = v.findViewById(R.id.vCloudPrompt);
        alarmSwitch = v.findViewById(R.id.dev_alarm_switch);
        shareIcon = v.findViewById(R.id.dev_share);
        deleteIcon = v.findViewById(R.id.dev_delete);
        settingIcon = v.findViewById(R.id.dev_setting);
        displayCtrl2Frame = v.findViewById(R.id.fl_dev_display_ctrl2);
        displayCtrl2 = v.findViewById(R.id.dev_display_ctrl2);
        ledSettingIcon = v.findViewById(R.id.img_led_ctrl_setting);
        ledTimerIcon = v.findViewById(R.id.img_led_ctrl_timer);
        ledFrame1 = v.findViewById(R.id.fl_1);
        ledInductionIcon = v.findViewById(R.id.img_led_ctrl_induction);
        ledFrame2 = v.findViewById(R.id.fl_2);
        ledOpenIcon = v.findViewById(R.id.img_led_ctrl_open);
        ledFrame3 = v.findViewById(R.id.fl_3);
        ledCloseIcon = v.findViewById(R.id.img_led_ctrl_close);
        panoramaLayout = v.findViewById(R.id.vLayoutPanorama);
        schedulersLayout = v.findViewById(R.id.vLayoutSchedulers);
        alarmLayout = v.findViewById(R.id.vLayoutAlarm);
        shareLayout = v.findViewById(R.id.vLayoutShare);
        deleteLayout = v.findViewById(R.id.vLayoutDelete);
        settingLayout = v.findViewById(R.id.vLayoutSetting);
        settingText = v.findViewById(R.id.vSettingText);
        layout4G = v.findViewById(R.id.vLayout4G);
        deleteOfflineLayout = v.findViewById(R.id.vLayoutDeleteOffline);
    }
}
