/*
 * Shows an image ad in a dialog built from an H5AdConfig passed in the fragment arguments.
 * newInstance stores the config in a Bundle, initData reads it back and picks the ad entry with
 * H5AdConfig.findH5AdInfo, and initView caches the image and close views. initListener loads the
 * image and wires both clicks, so it depends on adInfo and viewHolder being set by the earlier
 * two. Closing reports a close event and dismisses; tapping the image reports a click event, opens
 * the redirect URL in WebViewActivity and dismisses.
 */
package com.pelrelio.activity.main.device;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.eventreport.CommonParamsBuilder;
import app.eventreport.PwEventStatistic;
import app.calviza.util.log.LogUtil;

import com.pelrelio.R;
import com.pelrelio.activity.web.WebViewActivity;
import com.pelrelio.entity.web.H5AdConfig;
import com.pelrelio.entity.web.H5AdInfo;
import com.pelrelio.entity.web.LogEventEntity;
import com.pelrelio.myutil.picasso.Picasso;
import com.un.componentax.dialog.CustomDialogFragment;

import java.util.Objects;

import listener.ClickListener;

public class H5AdImageDialog extends CustomDialogFragment {
    /**
     * Read from the arguments in initData; it stays null when the dialog has no arguments.
     */
    public H5AdConfig config;
    /**
     * Ad entry chosen from config. It may be null, and each use below guards against that.
     */
    public H5AdInfo adInfo;
    public AdImageViews viewHolder;

    public H5AdImageDialog() {
        super(R.layout.dialog_h5_ad_image);
    }

    /**
     * Static accessor the anonymous click listeners use to read adInfo at click time.
     */
    public static H5AdInfo getAdInfo(H5AdImageDialog dialog) {
        return dialog.adInfo;
    }

    public static H5AdImageDialog newInstance(@NonNull H5AdConfig config) {
        // Fails fast with NullPointerException, so a dialog is never built without a config.
        Objects.requireNonNull(config);
        LogUtil.i("[H5AdImageDialog]newInstance called, config=["+config+"].");
        Bundle bundle = new Bundle();
        bundle.putParcelable("h5_ad_config", config);
        H5AdImageDialog fragment = new H5AdImageDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData(@Nullable Bundle bundle, @Nullable Bundle bundle1) {
        super.initData(bundle, bundle1);
        // With no arguments, config and adInfo stay null: no image loads, closing just dismisses,
        // and an image tap only logs a warning.
        if (bundle == null) {
            LogUtil.e("[H5AdImageDialog]initData args is null.");
            return;
        }
        // API 33 added the typed getParcelable overload; older versions need the untyped one.
        if (Build.VERSION.SDK_INT >= 33) {
            config = bundle.getParcelable("h5_ad_config", H5AdConfig.class);
        } else {
            config = bundle.getParcelable("h5_ad_config");
        }
        adInfo = H5AdConfig.findH5AdInfo(config);
        LogUtil.i("[H5AdImageDialog]initData: config=["+config+"].");
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle bundle) {
        super.initView(view, bundle);
        viewHolder = new AdImageViews(view);
    }

    @Override
    public void initListener(View view) {
        super.initListener(view);
        // The image loads only when an ad entry exists; otherwise the image view shows only what
        // the layout defines.
        if (adInfo != null) {
            String images = adInfo.getImage();
            Picasso.s(getContext()).m(images).d(viewHolder.imageView);
        }
        viewHolder.closeView.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottleClick(View view) {
                LogUtil.i("[H5AdImageDialog]onThrottleClick() vClose.");
                // 上报广告事件：广告-图片弹窗广告-关闭
                H5AdInfo info = getAdInfo(H5AdImageDialog.this);
                if (info != null) {
                    Context context = requireContext();
                    // The close event carries the ad id from adInfo.getCid(), and is reported only
                    // when adInfo is present.
                    LogEventEntity e = new CommonParamsBuilder(context)
                            .putString("pw_ad_type", "图片弹窗广告")
                            .putString("pw_ad_page", "设备列表页")
                            .putString("pw_ad_id", info.getCid())
                            .buildEvent("pw_ad_close", System.currentTimeMillis());
                    PwEventStatistic.getInstance().reportEvent2(e.getEventType(), e);
                }
                // Dismisses even when no event was reported, and allowing state loss avoids the
                // exception a plain dismiss throws after the host saved its state.
                dismissAllowingStateLoss();
            }
        });
        viewHolder.imageView.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottleClick(View view) {
                String redirectUrl = getAdInfo(H5AdImageDialog.this) == null ? null : getAdInfo(H5AdImageDialog.this).getRedirect();
                // A missing ad entry and an entry without a redirect both land here: only a
                // warning is logged, and the dialog stays open.
                if (redirectUrl == null) {
                    LogUtil.w("[H5AdImageDialog]onThrottleClick vImage, redirectUrl is null. info=["+getAdInfo(H5AdImageDialog.this)+"].");
                } else {
                    LogUtil.i("[H5AdImageDialog]onThrottleClick() to WebViewActivity, url=["+redirectUrl+"].");
                    // 上报广告图片-点击
                    Context context = requireContext();
                    // getAdInfo cannot be null on this branch, because redirectUrl was just read
                    // from it.
                    LogEventEntity e = new CommonParamsBuilder(context)
                            .putString("pw_ad_type", "图片弹窗广告")
                            .putString("pw_ad_page", "设备列表页")
                            .putString("pw_ad_id", getAdInfo(H5AdImageDialog.this).getCid())
                            .buildEvent("pw_ad_click", System.currentTimeMillis());
                    PwEventStatistic.getInstance().reportEvent2(e.getEventType(), e);
                    WebViewActivity.startLoadUrl2(getActivity(), redirectUrl);
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Holds the two views looked up once in initView so the listeners need not search the layout
     * again; either field is null if the layout lacks its id.
     */
    public static class AdImageViews {
        public final View rootView;

        public AppCompatImageView imageView;
        public AppCompatImageView closeView;

        public AdImageViews(@NonNull View view) {
            this.rootView = view;
            imageView = view.findViewById(R.id.vImage);
            closeView = view.findViewById(R.id.vClose);
        }
    }
}
