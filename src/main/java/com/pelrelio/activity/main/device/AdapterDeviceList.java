/*
 * Binds a mixed device list in which each entry's view type picks both a layout and a render
 * method: -1 is the AP setup prompt, 0 is a camera row, 10 is a top web ad and 20 is a native ad
 * view. onCreateDefViewHolder inflates the layout for a type, and convert casts the holder and
 * entity and hands them to the matching render method. A camera row takes its state from the
 * device found by UUID through DeviceUtils. It then asks XmSysManager about features, permissions,
 * firmware and server before showing or hiding each panel. Every row click is passed to
 * DeviceItemListener. The adapter-wide state is isSetupMode, which trims a camera row to its
 * settings entry, and redirectedDeviceIds, which records cameras whose cloud redirect has already
 * fired.
 */
package com.pelrelio.activity.main.device;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.calviza.util.log.LogUtil;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.R;
import com.pelrelio.activity.web.WebViewActivity;
import com.pelrelio.entity.web.H5AdConfig;
import com.pelrelio.entity.web.H5AdInfo;
import com.pelrelio.entity.web.LogEventEntity;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.myutil.DeviceUtils;
import com.pelrelio.myutil.picasso.Picasso;
import com.pelrelio.myutil.picasso.o;
import com.pelrelio.widget.img.RoundImgView;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmCloudInformation;
import com.nordaren.core.model.XmCloudResult;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.BitmapUtils;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import listener.ClickListener;
import click.ThrottledClickWrapper;
import debuglog.DebugLogger;
import app.eventreport.CommonParamsBuilder;
import app.eventreport.PwEventStatistic;
import app.listutil.ListUtil;
import app.storage.StoragePaths;
import logging.Logger2;

/**
 * The type codes -1, 0, 10 and 20 must agree between onCreateDefViewHolder and convert. For any
 * other type, the base adapter's default holder is used and convert draws nothing into it.
 */
public class AdapterDeviceList extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Used for resources, strings, image loading and new thumbnail views. It is kept for the
     * adapter's whole lifetime.
     */
    public Context context;
    /**
     * Receives every click from the rows. The camera-row handlers check it for null before each
     * call.
     */
    public DeviceItemListener listener;
    // 为true时只保留设置入口，隐藏分享、报警、云存等入口
    public boolean isSetupMode = false;
    /**
     * Holds the camera ids whose cloud entry with function "R" has already called onCloudRedirect.
     * A later click on the same camera calls onCloudRedirectRepeated instead. Nothing in this
     * class removes ids, so an id stays in the set for as long as the adapter exists.
     */
    public Set<Integer> redirectedDeviceIds = new HashSet<>();
    /**
     * Kept in a field so that the WeakReference wrapped around it in the offline capture branch of
     * renderItemIpc2 stays reachable while the adapter is alive.
     */
    public FileBitmapDecoder bitmapLoader = new FileBitmapDecoder();

    /**
     * 定义要显示的item
     * 1、ap初始化占一个item
     * 2、摄像头类型为ipc的一个item
     */
    public AdapterDeviceList(Context context, boolean isSetupMode, List<MultiItemEntity> data, DeviceItemListener listener) {
        // The same list is what getData returns, and both getDeviceItem and getItemPosition search
        // it.
        super(data);
        DebugLogger.debug("[AdapterDeviceList]AdapterDeviceList data.size(): " + data.size());
        this.context = context;
        this.isSetupMode = isSetupMode;
        this.listener = listener;
    }

    @Override
    public void convert(BaseViewHolder holder, MultiItemEntity entity) {
        // Logs the entity's type next to the position, while the switch below goes by the holder's
        // view type.
        DebugLogger.debug("[AdapterDeviceList]convert type=[" + entity.getItemType() + "], position=[" + holder.getAdapterPosition() + "]");
        // Each case casts both the holder and the entity to fixed classes, so an entity whose item
        // type does not match its class fails here with a ClassCastException. Types -1 and 0 both
        // carry a DeviceFourGItem.
        switch (holder.getItemViewType()) {
            case -1:
                renderApContent((ViewHolderApContent) holder, (DeviceFourGItem) entity);
                break;
            case 0:
                renderItemIpc2((ViewHolderIpc) holder, (DeviceFourGItem) entity);
                break;
            case 10:
                renderH5Ad((ViewHolderH5Ad) holder, (H5AdConfig) entity);
                break;
            case 20:
                renderItemAd2((ViewHolderAd) holder, (DeviceListAdItem) entity);
                break;
            // Unknown types are left unbound.
            default:
                break;
        }
    }

    /**
     * 根据摄像头ID获取如果该摄像头已保存在数据集合中时的对象
     *
     * @return 如果该摄像头已保存，反之null
     */
    public DeviceFourGItem getDeviceItem(int cameraId) {
        // Scans the data linearly and returns the first DeviceFourGItem whose device info has this
        // camera id. Entries of other classes, and items with a null device or device info, are
        // skipped. For example, with data [H5AdConfig, AP item, camera 7], getDeviceItem(7)
        // returns the third entry, and getDeviceItem(9) returns null.
        DebugLogger.debug("[AdapterDeviceList]getDeviceItem getItemCount() 3: " + getItemCount());
        List<MultiItemEntity> list = getData();
        // An empty list returns null before any scanning.
        if (list.isEmpty()) {
            return null;
        }

        // 找到当前摄像头
        for (int i = 0; i < list.size(); i++) {
            MultiItemEntity entity = list.get(i);
            if (entity instanceof DeviceFourGItem) {
                DeviceFourGItem item = (DeviceFourGItem) entity;
                if (item.device != null && item.device.getDevInfo() != null) {
                    if (item.device.getDevInfo().getmCameraId() == cameraId) {
                        return item;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns -1 for a null item. Otherwise it returns whatever ListUtil.indexOf reports for the
     * item within the adapter's data.
     */
    public int getItemPosition(MultiItemEntity item) {
        if (item == null) {
            return -1;
        } else {
            return ListUtil.indexOf(getData(), item);
        }
    }

    @NonNull
    @Override
    public List<MultiItemEntity> getData() {
        return super.getData();
    }

    /**
     * Binds the top web ad by resolving its H5AdInfo from the config. When none resolves, the
     * method logs and returns without touching the holder's views.
     */
    public final void renderH5Ad(ViewHolderH5Ad holder, H5AdConfig config) {
        final H5AdInfo info = H5AdConfig.findH5AdInfo(config);
        if (info == null) {
            LogUtil.w("[AdapterDeviceList]renderH5Ad h5AdInfo is null. item=[" + config + "].");
            return;
        }

        // The close control is hidden on this row every time it is bound.
        holder.closeView.setVisibility(View.GONE);

        String imgUrl = info.getImage();
        // The image is only requested when the info carries a non-null URL.
        if (imgUrl != null) {
            Picasso.s(context).m(imgUrl).d(holder.imageView);
        }

        // Opens the redirect URL in WebViewActivity when one is present. The click event is
        // reported whether or not a URL exists.
        holder.imageView.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottleClick(View v) {
                LogUtil.i("[AdapterDeviceList]onThrottleClick() mTopH5AdViewHolder.vImage. h5AdInfo=[" + info + "].");
                String targetUrl = info.getRedirect();
                if (targetUrl != null) {
                    WebViewActivity.startLoadUrl2(context, targetUrl);
                }
                // The event has fixed ad-type and page labels, carries the ad's cid and is stamped
                // with the current time in milliseconds.
                LogEventEntity entity = new CommonParamsBuilder(context)
                        .putString("pw_ad_type", "顶部广告").putString("pw_ad_page", "设备列表页")
                        .putString("pw_ad_id", info.getCid()).buildEvent("pw_ad_click", System.currentTimeMillis());
                PwEventStatistic.getInstance().reportEvent2(entity.getEventType(), entity);
            }
        });
    }

    /**
     * The ad view belongs to the item and may already be attached to another container, so it is
     * moved into this holder's container.
     */
    public final void renderItemAd2(ViewHolderAd holder, DeviceListAdItem item) {
        DebugLogger.trace("[AdapterDeviceList]renderItemAd() position = [" + holder.getAdapterPosition() + "], item = [" + item + "]");

        View adView = item.getAdView();
        // ad容器中添加了内容同时，也表示已插入了实际展示的ad视图
        if (holder.adContainer.getChildCount() > 0 && holder.adContainer.getChildAt(0) == adView) {
            return;
        }

        // adContainer 存在其它内容，将其它内容全部移除
        if (holder.adContainer.getChildCount() > 0) {
            // Whatever else the container holds, such as an ad left over from a recycled row, is
            // removed before the new view is added.
            holder.adContainer.removeAllViews();
        }

        // 移除ad视图的parent插入新的parent
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        holder.adContainer.addView(adView);
    }

    /**
     * 渲染AP配网item
     */
    public final void renderApContent(ViewHolderApContent holder, DeviceFourGItem item) {
        // setFlags replaces the paint's whole flag set, so the underline flag is set first and
        // antialiasing is added after it; reversing the two calls would drop antialiasing.
        Paint paint = holder.helpText.getPaint();
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
        paint.setAntiAlias(true);//抗锯齿

        // The help link only forwards to onAddDeviceClick; the item's data is not read.
        holder.helpText.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottleClick(View v) {
                listener.onAddDeviceClick();
            }
        });
    }

    /**
     * 渲染item
     */
    public final void renderItemIpc2(ViewHolderIpc holder, DeviceFourGItem item) {
        // Draws a camera row. Each visibility decision overwrites what a recycled holder showed
        // before, and the later blocks (the 4G override, the common-server override and setup
        // mode) take precedence over the earlier ones.
        DebugLogger.debug("[AdapterDeviceList]renderItemIpc() called.");

        Resources res = context.getResources();
        // item.device is only used for its UUID. The state that gets drawn comes from the device
        // that DeviceUtils.findDeviceByUuid returns, and a null at any step returns without
        // binding the row.
        MdXmDevice itemDev = item.device;
        if (itemDev == null) {
            return;
        }
        XmDevice xmDev = itemDev.getDevInfo();
        if (xmDev == null) {
            return;
        }
        String devUUID = xmDev.getmUuid();

        MdXmDevice device = DeviceUtils.findDeviceByUuid(devUUID);
        if (device == null) {
            return;
        }
        XmDevice curDevInfo = device.getDevInfo();
        if (curDevInfo == null) {
            return;
        }

        // Final so that the click and callback closures below can capture it.
        final int cameraId = curDevInfo.getmCameraId();

        // 是否享分的设备
        boolean isSharedCam = curDevInfo.isShared();

        DebugLogger.trace("renderItemIpc cameraId: " + cameraId + ", uuid: " + curDevInfo.getmUuid()
                + ", name:" + curDevInfo.getmName() + ", online:" + device.isOnline() + ",share:" + isSharedCam);
        // The username is needed to build the local capture image path. Without an account, the
        // row is left unbound.
        final XmAccount account = XmSysManager.getInstance().xmGetCurAccount();
        if (null == account) {
            DebugLogger.debug("[AdapterDeviceList]renderItemIpc error account is null");
            return;
        }
        String userName = account.getmUsername();

        DebugLogger.debug("[AdapterDeviceList]renderItemIpc: xmCheckFeature 12");
        // The panorama entry shows only when the 360 feature is supported and the zoom-camera
        // feature is not.
        if (!XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.Feature_360union, cameraId)) {
            //不支持360特征
            holder.panoramaLayout.setVisibility(View.GONE);
        } else {
            DebugLogger.debug("[AdapterDeviceList]renderItemIpc: xmCheckFeature 13");
            if (XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_Zoom_Camera, cameraId)) {
                holder.panoramaLayout.setVisibility(View.GONE);
            } else {
                holder.panoramaLayout.setVisibility(View.VISIBLE);
            }
        }
        // 获取本地的旧版本号信息，用于对最新版本号对比之用
        String localCameraVersion = XmSysManager.getInstance().xmGetInfoManager(cameraId).xmGetLocalCameraVersion();
        DebugLogger.debug("[AdapterDeviceList]renderItemIpc compareFirmwareVersion localVersion: " + localCameraVersion);

        // 隐藏报警定时器
        holder.schedulersLayout.setVisibility(View.GONE);

        // This local copy can be forced to false by the 4G check below, and everything after that
        // uses the local value.
        boolean isOnline = device.isOnline();
        DebugLogger.debug("[AdapterDeviceList]renderItemIpc: xmCheckFeature 14");
        // For an owned 4G camera, the 4G entry is shown. If item.is4GEnable reports false, both
        // the shared device object and the local flag are set offline, so the click handlers that
        // read device.isOnline() later also see the camera as offline.
        if (XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_4G_Camera, cameraId)) {
            if (isSharedCam == true) {
                // 该设备为共享过来的，隐藏4g设置
                holder.layout4G.setVisibility(View.GONE);
            } else {
                holder.layout4G.setVisibility(View.VISIBLE);
                if (!item.is4GEnable(context)) {
                    DebugLogger.debug("[AdapterDeviceList]renderItemIpc setOnline(): 8");
                    device.setOnline(false);
                    isOnline = false;
                }
            }
        } else {
            holder.layout4G.setVisibility(View.GONE);
        }

        // A shared camera only offers delete. Its name is split at the first '@', and the text
        // after it is shown as the sharing account.
        if (isSharedCam == true) {
            holder.alarmLayout.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.GONE);
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.settingLayout.setVisibility(View.GONE);
            // 1、修改设备名，若没有@ 则为原名。若有@，则为前半部分。 非共享设备没有@，怕用户设备名有@，故这里不split。
            // 2、判断是否是共享设备，若是，用共享样式
            // 3、修改共享样式下的设备名
            // 4、替换共享样式下的共享源
            String name = device.getDevInfo().getmName();
            int atpos = 0;
            // Finds the first '@'. atpos stays 0 when none is found; for example, "Garage@abc"
            // gives atpos 6, so the row shows "Garage" and share_from followed by
            // formatAccount("abc").
            for (int i = 0; i < name.length(); i++) {
                if (name.charAt(i) == '@') {
                    atpos = i;
                    break;
                }
            }
            // 包含@
            if (atpos != 0) {
                holder.nameText.setText(name.substring(0, atpos));
                holder.fromUserText.setVisibility(View.VISIBLE);
                holder.fromUserText.setText(context.getString(R.string.share_from)
                        + StringUtils.formatAccount(name.substring(atpos + 1, name.length())));
            } else {
                holder.nameText.setText(name);
                holder.fromUserText.setVisibility(View.GONE);
            }
        } else {
            // An owned camera shows its full name, share and settings. The alarm entry is shown
            // unless the owner type is 2.
            holder.nameText.setText(device.getDevInfo().getmName());
            holder.fromUserText.setVisibility(View.GONE);
            if (device.getDevInfo().getmOwnerType() != 2) {
                holder.alarmLayout.setVisibility(View.VISIBLE);
            } else {
                holder.alarmLayout.setVisibility(View.GONE);
            }
            holder.shareLayout.setVisibility(View.VISIBLE);
            holder.deleteLayout.setVisibility(View.GONE);
            holder.settingLayout.setVisibility(View.VISIBLE);
        }

        Logger2.info("isOnline", "renderItemIpc_isOnline: " + isOnline);
        // Online rows get the settings icon and label, online text and a fresh thumbnail.
        if (isOnline) {
            // 设备显示在线
            holder.deleteOfflineLayout.setVisibility(View.GONE);
            holder.settingIcon.setImageResource(R.drawable.dev_setting_main);
            holder.settingIcon.setColorFilter(res.getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);
            holder.settingText.setText(R.string.app_setting);
            DebugLogger.debug("[AdapterDeviceList]onToDevSetting renderItemIpc online 3: ");
            holder.onlineText.setText(R.string.online);
            holder.onlineText.setTextColor(res.getColor(R.color.color_primary_grey));
            holder.onlineImage.setImageResource(R.drawable.dev_online);
            // 加载摄像头图片
            if (TextUtils.isEmpty(device.getmImgPath())) {
                // 如果还没下载到或更新到摄像头的图片，就设置一个占位的默认图片
                holder.thumbnailFrame.removeAllViews();
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.camera_online_default);
                // 设置占位图片颜色为主题色背景
                imageView.setColorFilter(res.getColor(R.color.color_primary), PorterDuff.Mode.SRC_IN);
                holder.thumbnailFrame.addView(imageView);
            } else {
                // A new RoundImgView is created for each bind and loads the stored image file.
                File imgPath = new File(device.getmImgPath());
                holder.thumbnailFrame.removeAllViews();
                RoundImgView imageView = new RoundImgView(context);
                Picasso.s(context).l(imgPath).d(imageView);
                holder.thumbnailFrame.addView(imageView);
            }
            // 设备类型为2且本地设备目录下面有图片时，以本地为准，将它设置成背景
            if (device.getDevInfo().getmDevType() == 2) {
                // 查询本地图片路径
                String localCaptureImage = StoragePaths
                        .getDeviceCaptureDir(userName, device.getDevInfo().getmCameraId())
                        + File.separator + device.getDevInfo().getmCameraId() + ".jpg";
                File capturePath = new File(localCaptureImage);
                if (capturePath.exists()) {
                    holder.onlineText.setTextColor(res.getColor(R.color.color_secondary_white));
                    Picasso.s(context).l(capturePath).f(R.color.color_white).b().d(holder.shakeGuideThumbnail);
                    holder.shakeGuideThumbnail.setAlpha(0.3f);
                } else {
                    Picasso.s(context).j(R.color.color_white).f(R.color.color_white).b().d(holder.shakeGuideThumbnail);
                }
            } else {
                Picasso.s(context).j(R.color.color_white).f(R.color.color_white).b().d(holder.shakeGuideThumbnail);
            }
        } else {
            // 设备显示离线
            if (isSharedCam == true) {
                holder.deleteOfflineLayout.setVisibility(View.GONE);
            } else {
                holder.deleteOfflineLayout.setVisibility(View.VISIBLE);
            }

            DebugLogger.debug("[AdapterDeviceList]onToDevSetting renderItemIpc offline 5: ");
            holder.onlineText.setText(R.string.offline);
            holder.onlineText.setTextColor(res.getColor(R.color.color_primary_grey));
            holder.onlineImage.setImageResource(R.drawable.dev_offline);
            // In setup mode, or for a low-power device, the entry stays "settings". Other offline
            // cameras show a reset entry instead. The settingLayout click handler below follows
            // the same rules.
            if (isSetupMode) {
                holder.settingIcon.setImageResource(R.drawable.dev_setting_main);
                holder.settingIcon.setColorFilter(res.getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);
                holder.settingText.setText(R.string.app_setting);
            } else {
                // 低功耗设备的设置是设置界面而不是重置按钮
                if (device.getDevInfo().isLowPowerDevice()) {
                    holder.settingIcon.setImageResource(R.drawable.dev_setting_main);
                    holder.settingIcon.setColorFilter(res.getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);
                    holder.settingText.setText(R.string.app_setting);
                } else {
                    holder.settingIcon.setImageResource(R.drawable.add_reset);
                    holder.settingIcon.setColorFilter(res.getColor(R.color.color_icon_primary), PorterDuff.Mode.SRC_IN);
                    holder.settingText.setText(R.string.str_reset_camera);
                }
            }
            // 已离线，但有图片路径的时候，应立即显示本地图片路径
            if (TextUtils.isEmpty(device.getmImgPath())) {
                // 如果还没下载到或更新到摄像头的图片，就设置一个占位的默认图片
                holder.thumbnailFrame.removeAllViews();
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.camera_offline_default);
                holder.thumbnailFrame.addView(imageView);
            } else {
                File imagePath = new File(device.getmImgPath());
                holder.thumbnailFrame.removeAllViews();
                RoundImgView imageView = new RoundImgView(context);
                Picasso.s(context).l(imagePath).g(res.getDrawable(R.drawable.camera_offline_default)).d(imageView);
                holder.thumbnailFrame.addView(imageView);
            }
            // 设备类型为2且本地设备目录下面有图片时，以本地为准，将它设置成背景
            if (device.getDevInfo().getmDevType() == 2) {
                String localCaptureImage = StoragePaths
                        .getDeviceCaptureDir(userName, device.getDevInfo().getmCameraId())
                        + File.separator + device.getDevInfo().getmCameraId() + ".jpg";
                File capturePath = new File(localCaptureImage);
                if (capturePath.exists()) {
                    holder.onlineText.setTextColor(res.getColor(R.color.color_secondary_white));
                    Picasso.s(context)
                            .n(new WeakReference<o>(bitmapLoader), localCaptureImage, localCaptureImage)
                            .f(R.color.color_white)
                            .b()
                            .d(holder.shakeGuideThumbnail);
                    holder.shakeGuideThumbnail.setAlpha(0.3f);
                } else {
                    Picasso.s(context).j(R.color.color_white).f(R.color.color_white).b().d(holder.shakeGuideThumbnail);
                }
            } else {
                Picasso.s(context).j(R.color.color_white).f(R.color.color_white).b().d(holder.shakeGuideThumbnail);
            }
        }

        // The countdown and remaining-time labels are always hidden on this row.
        holder.countdownText.setVisibility(View.GONE);
        holder.timeRemainderText.setVisibility(View.GONE);

        // 非原生服务器的设备显示提示图标，并按离线显示
        DebugLogger.debug("[AdapterDeviceList]onToDevSetting xmCheckDevIsCommonServer: 4");
        // A device that is not on the common server shows the extra-server icon, and its status
        // text and icon are forced to offline. The local isOnline flag is left unchanged, so the
        // cloud, LED and value-add logic below still treat the device as online.
        boolean isCommonServer = XmSysManager.getInstance().xmCheckDevIsCommonServer(device.getDevInfo().getmCameraId());
        if (isCommonServer) {
            Logger2.print(String.format("renderItemIpc ivAnotherServer GONE: %s, %s", device.getDevInfo().getmUuid(), device.getDevInfo().getmServerCode()));
            holder.anotherServerIcon.setVisibility(View.GONE);
        } else {
            Logger2.print(String.format("renderItemIpc ivAnotherServer VISIBLE: %s, %s", device.getDevInfo().getmUuid(), device.getDevInfo().getmServerCode()));
            holder.anotherServerIcon.setVisibility(View.VISIBLE);
            DebugLogger.debug("[AdapterDeviceList]onToDevSetting renderItemIpc offline 6: ");
            holder.onlineText.setText(R.string.offline);
            holder.onlineText.setTextColor(res.getColor(R.color.color_primary_grey));
            holder.onlineImage.setImageResource(R.drawable.dev_offline);
        }

        // 报警开关状态
        if (device.getmAlarmState() == -1) {
            holder.alarmSwitch.setImageResource(R.drawable.alarm_switch_on);
            holder.alarmSwitch.setColorFilter(res.getColor(R.color.color_icon_primary));
            holder.alarmLayout.setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAlarmClick(device);
                    }
                }
            }));
        } else if (device.getmAlarmState() == 0) {
            holder.alarmSwitch.setImageResource(R.drawable.alarm_switch_on);
            holder.alarmSwitch.setColorFilter(res.getColor(R.color.color_icon_primary));
            holder.alarmLayout.setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAlarmClick(device);
                    }
                }
            }));
        } else if (device.getmAlarmState() == 1) {
            holder.alarmSwitch.setImageResource(R.drawable.alarm_switch_off);
            holder.alarmSwitch.setColorFilter(res.getColor(R.color.color_icon_primary));
            holder.alarmLayout.setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAlarmClick(device);
                    }
                }
            }));
        }

        // Calls is4GEnable a second time only for logging.
        Logger2.debug("dev", "data.isOnline(): " + device.isOnline() + ", item.is4GEnable: " + item.is4GEnable(context));

        // For an online camera, cloudFrame requires the CloudFile_Buy permission, an owner type
        // other than 1, and a device parameter that is not marked as isSm. It is then shown when
        // the firmware supports cloud, or when item.position is 2 or more.
        if (isOnline) {
            // 先检测这个功能是否能被查看，再判断云存套餐可不可以购买;
            if (!XmSysManager.getInstance().xmCheckPermisson(XmPermissonAction.CloudFile_Buy, device.getDevInfo().getmCameraId())) {
                holder.cloudFrame.setVisibility(View.GONE);
            } else {
                String devParam;
                String[] splitParam = null;
                // The device parameter is lowercased and split on '-'. Any exception, such as a
                // null parameter, is caught and leaves splitParam null.
                try {
                    devParam = device.getDevInfo().getmDevPara().toLowerCase();
                    splitParam = devParam.split("-");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the device parameter is null or cannot be split, it is treated as an empty
                // first segment, so the remaining views and click listeners are still bound.
                if (splitParam == null || splitParam.length <= 0) {
                    splitParam = new String[]{""};
                }
                // isSm is true when the first segment starts with "00000" or "01111" and its
                // eighth character is "3". For example, "00000003-ab" gives a first segment of
                // "00000003" and a third of "3", so the cloud entry is hidden. A segment shorter
                // than 8 characters is never isSm.
                String first = splitParam[0];
                boolean isSm = false;
                String third = null;
                if (first.startsWith("00000") || first.startsWith("01111")) {
                    if (first.length() >= 8) {
                        third = first.substring(7, 8);
                        if (third.equals("3")) {
                            isSm = true;
                        }
                    }
                }
                DebugLogger.trace("renderItemIpc: param : " + device.getDevInfo().getmDevPara() + " first: " + first + ", third: " + third + ", isSM=" + isSm);
                if (device.getDevInfo().getmOwnerType() == 1 || isSm) {
                    holder.cloudFrame.setVisibility(View.GONE);
                } else {
                    // Without firmware support, the row falls back to item.position, where 2 or
                    // more shows the entry.
                    boolean isDevSupport = XmSysManager.getInstance().xmGetInfoManager(device.getDevInfo().getmCameraId())
                            .xmIsValidVersionFeature(XmVersionFeature.Version_MinCloudIPCVersion6, localCameraVersion);
                    if (isDevSupport) {
                        holder.cloudFrame.setVisibility(View.VISIBLE);
                    } else {
                        int pos = item.position;
                        if (pos >= 2) {
                            holder.cloudFrame.setVisibility(View.VISIBLE);
                        } else {
                            holder.cloudFrame.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else {
            // For an offline camera, permission and firmware are not checked, and item.position
            // alone decides: 2 or more shows cloudFrame, anything else hides it.
            DebugLogger.debug("[AdapterDeviceList]renderItemIpc cameraId: " + item.device.getDevInfo().getmCameraId() + ", uuid: " + devUUID + ", cloudState: " + item.position);
            // 离线的时候
            int pos = item.position;
            if (pos >= 2) {
                holder.cloudFrame.setVisibility(View.VISIBLE);
            } else {
                holder.cloudFrame.setVisibility(View.GONE);
            }
        }

        // Cloud hints appear only for owned, online cameras with a cloud result code of 0. Style 2
        // shows a dot, styles 1 and 3 show the prompt text, and every other case hides both.
        if (isOnline && isSharedCam == false) {
            LogUtil.i("[AdapterDeviceList]renderItemIpc item.mCloudAndValue name:" + item.device.getDevInfo().getmName() + ", item.mCloudAndValue: " + item.cloudResult + " item.deviceId: " + item.device.getDevInfo().getmCameraId());
            if (item.cloudResult != null && item.cloudResult.getCloud() != null) {
                if (item.cloudResult.getCloud().getResult_code() == 0) {
                    LogUtil.i("[AdapterDeviceList]renderItemIpc item.mCloudAndValue name2:" + item.device.getDevInfo().getmName() + ", function: " + item.cloudResult.getCloud().getFunction() + ", style: " + item.cloudResult.getCloud().getStyle());
                    if (item.cloudResult.getCloud().getStyle() == 2) {
                        holder.cloudPoint.setVisibility(View.VISIBLE);
                        holder.cloudPrompt.setVisibility(View.GONE);
                    } else if (item.cloudResult.getCloud().getStyle() == 3 || item.cloudResult.getCloud().getStyle() == 1) {
                        holder.cloudPoint.setVisibility(View.GONE);
                        holder.cloudPrompt.setVisibility(View.VISIBLE);
                        holder.cloudPrompt.setText(item.cloudResult.getCloud().getStyle_3_msg());

                        // For function "B", an order-info request runs asynchronously, and a
                        // non-zero provider id hides the prompt once the reply arrives. The
                        // constant-first equals also handles a null function.
                        if ("B".equals(item.cloudResult.getCloud().getFunction())) {
                            XmSysManager.getInstance().xmGetInfoManager(cameraId).xmGetCloudOrderInfo(new OnXmListener<XmCloudeOrderInfo>() {
                                @Override
                                public void onSuc(XmCloudeOrderInfo info) {
                                    LogUtil.i("[AdapterDeviceList]===DevCloudActivityAAAAA=== xmGetCloudOrderIndo suc" + info.toString());
                                    if (info.getCloud_provider_id() != 0) {
                                        holder.cloudPrompt.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onErr(XmErrInfo err) {
                                    LogUtil.i("[AdapterDeviceList]===DevCloudActivityAAAAA=== xmGetCloudOrderIndo err:{} " + err.errCode);
                                }
                            });
                        }

                    } else {
                        holder.cloudPoint.setVisibility(View.GONE);
                        holder.cloudPrompt.setVisibility(View.GONE);
                    }
                } else {
                    holder.cloudPoint.setVisibility(View.GONE);
                    holder.cloudPrompt.setVisibility(View.GONE);
                }
            } else {
                holder.cloudPoint.setVisibility(View.GONE);
                holder.cloudPrompt.setVisibility(View.GONE);
            }
        } else {
            holder.cloudPoint.setVisibility(View.GONE);
            holder.cloudPrompt.setVisibility(View.GONE);
        }

        // This comes after the cloud, share and alarm blocks so that setup mode overrides whatever
        // they decided.
        if (isSetupMode) {
            // 该模式下不显示分享、报警、云存入口
            holder.shareLayout.setVisibility(View.GONE);
            holder.alarmLayout.setVisibility(View.GONE);
            holder.cloudFrame.setVisibility(View.GONE);
        }

        // 补光灯控制
        DebugLogger.debug("[AdapterDeviceList]onSuc: xmCheckFeature 15");
        // The LED controls are hidden only in setup mode while offline. Otherwise the setting icon
        // starts highlighted with tag TRUE and the four mode icons start grey.
        if (XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.Feature_Lamp_D, device.getDevInfo().getmCameraId())) {
            if (isSetupMode && !isOnline) {
                holder.displayCtrl2.setVisibility(View.GONE);
                holder.displayCtrl2Frame.setVisibility(View.GONE);
            } else {
                holder.displayCtrl2Frame.setVisibility(View.VISIBLE);
                holder.displayCtrl2.setVisibility(View.VISIBLE);
                holder.ledSettingIcon.setTag(Boolean.TRUE);
                holder.ledSettingIcon.setColorFilter(res.getColor(R.color.color_icon_primary));
                holder.ledTimerIcon.setColorFilter(res.getColor(R.color.color_secondary_grey));
                holder.ledInductionIcon.setColorFilter(res.getColor(R.color.color_secondary_grey));
                holder.ledOpenIcon.setColorFilter(res.getColor(R.color.color_secondary_grey));
                holder.ledCloseIcon.setColorFilter(res.getColor(R.color.color_secondary_grey));

                DebugLogger.debug("[AdapterDeviceList]item.mLedCtrlMode:" + item.cachedCameraId);
                // item.cachedCameraId holds the LED mode here. Mode 0 highlights induction, 1
                // timer and 2 open. Mode 3 highlights close and also greys the setting icon with
                // tag FALSE, and a negative mode greys everything. For example, mode 3 gives
                // setting grey, close highlighted and tag FALSE. Values above 3 keep only the
                // setting icon highlighted.
                int ledMode = item.cachedCameraId;
                // 负数表示没有开启任何一个
                if (ledMode >= 0) {
                    if (ledMode == 0) {
                        holder.ledInductionIcon.setColorFilter(res.getColor(R.color.color_icon_primary));
                    } else if (ledMode == 1) {
                        holder.ledTimerIcon.setColorFilter(res.getColor(R.color.color_icon_primary));
                    } else if (ledMode == 2) {
                        holder.ledOpenIcon.setColorFilter(res.getColor(R.color.color_icon_primary));
                    } else if (ledMode == 3) {
                        holder.ledCloseIcon.setColorFilter(res.getColor(R.color.color_icon_primary));
                        holder.ledSettingIcon.setColorFilter(res.getColor(R.color.color_secondary_grey));
                        holder.ledSettingIcon.setTag(Boolean.FALSE);
                    }
                } else {
                    // 全灰
                    holder.ledSettingIcon.setColorFilter(res.getColor(R.color.color_secondary_grey));
                    holder.ledSettingIcon.setTag(Boolean.FALSE);
                }
            }
        } else {
            holder.displayCtrl2.setVisibility(View.GONE);
            holder.displayCtrl2Frame.setVisibility(View.GONE);
        }

        // The value-add entry is hidden in setup mode, on shared cameras and offline. It is also
        // hidden when the vertical-screen or lens-rotate feature is present, or when the server
        // code is "sh".
        if (isSetupMode || isSharedCam || !isOnline) {
            holder.valueAddFrame.setVisibility(View.GONE);
        } else {
            //设备是否有竖屏功能
            DebugLogger.debug("[AdapterDeviceList]onSuc: xmCheckFeature 16");
            if (XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.Feature_Vertical_Screen_H, device.getDevInfo().getmCameraId())
                    || XmSysManager.getInstance().xmCheckFeature(XmFeatureAction.FEATURE_Lens_Rotate_Camera, device.getDevInfo().getmCameraId())) {
                holder.valueAddFrame.setVisibility(View.GONE);
            } else {
                if (item.device.getDevInfo().getmServerCode().equals("sh")) {
                    holder.valueAddFrame.setVisibility(View.GONE);
                } else {
                    holder.valueAddFrame.setVisibility(View.VISIBLE);
                }
            }
        }

        // 在线并且非共享设备情况下，检查是否有云给的图标等信息
        if (isOnline && isSharedCam == false) {
            if (item.cloudResult != null) {
                if (item.cloudResult.getUpdate() != null) {
                    if (item.cloudResult.getUpdate().getResult_code() == 0) {
                        if (item.cloudResult.getUpdate().getStyle() == 2) {
                            holder.valueAddPoint.setVisibility(View.VISIBLE);
                        } else if (item.cloudResult.getUpdate().getStyle() == 3) {
                            holder.valueAddPoint.setVisibility(View.GONE);
                            holder.valueAddPrompt.setVisibility(View.VISIBLE);
                            holder.valueAddPrompt.setText(item.cloudResult.getUpdate()
                                    .getStyle_3_msg());
                        } else {
                            holder.valueAddPoint.setVisibility(View.GONE);
                            holder.valueAddPrompt.setVisibility(View.GONE);
                        }
                    } else {
                        holder.valueAddPoint.setVisibility(View.GONE);
                        holder.valueAddPrompt.setVisibility(View.GONE);
                    }
                } else {
                    holder.valueAddPoint.setVisibility(View.GONE);
                    holder.valueAddPrompt.setVisibility(View.GONE);

                }
            } else {
                holder.valueAddPoint.setVisibility(View.GONE);
                holder.valueAddPrompt.setVisibility(View.GONE);
            }
        } else {
            holder.valueAddPoint.setVisibility(View.GONE);
            holder.valueAddPrompt.setVisibility(View.GONE);
        }

        // item事件监听

        holder.panoramaLayout.setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPanoramaClick(device);
                }
            }
        }));
        holder.schedulersLayout.setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSchedulerClick(device);
                }
            }
        }));
        // Click order: a shared camera shows a no-permission toast, and a device that is offline
        // at click time calls onOfflineCloudClick. For styles 1, 2 or 3, function "B" asks for
        // order info and "R" redirects; anything else opens the cloud settings.
        holder.cloudFrame.setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LogUtil.i("[AdapterDeviceList]renderItemIpc onClick: 1");

                if (listener != null) {
                    LogUtil.i("[AdapterDeviceList]renderItemIpc onClick: 2");
                    if (device.getDevInfo().isShared()) {
                        ToastHelper.showShortResource(ActivityStack.getInstance().getTopActivity(), R.string.you_do_not_have_this_permission);
                        return;
                    }
                    if (!device.isOnline()) {
                        listener.onOfflineCloudClick(item);
                        return;
                    }

                    LogUtil.i("[AdapterDeviceList]renderItemIpc onClick item.mCloudAndValue: " + item.cloudResult);
                    if (item.cloudResult != null && item.cloudResult.getCloud() != null) {
                        XmCloudInformation xmCloudInformation = item.cloudResult.getCloud();
                        if (xmCloudInformation.getStyle() == 2 || xmCloudInformation.getStyle() == 3 || xmCloudInformation.getStyle() == 1) {
                            LogUtil.i("[AdapterDeviceList]renderItemIpc onClick: 3");
                            if (xmCloudInformation.getFunction() != null) {
                                LogUtil.i("[AdapterDeviceList]onGotoCloudSetting: 4");
                                String function = xmCloudInformation.getFunction();
                                if (function != null) {
                                    LogUtil.i("[AdapterDeviceList]onGotoCloudSetting: 5");
                                    if (function.equals("B")) {
                                        LogUtil.i("[AdapterDeviceList]onGotoCloudSetting: 6");

                                        XmSysManager.getInstance().xmGetInfoManager(cameraId).xmGetCloudOrderInfo(new OnXmListener<XmCloudeOrderInfo>() {
                                            @Override
                                            public void onSuc(XmCloudeOrderInfo info) {
                                                LogUtil.i("[AdapterDeviceList]===DevCloudActivityAAAAA=== xmGetCloudOrderIndo suc" + info);
                                                // A non-zero provider id opens the cloud settings, a
                                                // zero id leads to purchase, and the error branch
                                                // below also leads to purchase.
                                                if (info.getCloud_provider_id() != 0) {
                                                    listener.onOpenCloudSetting(cameraId);
                                                } else {
                                                    listener.onCloudPurchase(item);
                                                }
                                            }

                                            @Override
                                            public void onErr(XmErrInfo err) {
                                                LogUtil.i("[AdapterDeviceList]===DevCloudActivityAAAAA=== xmGetCloudOrderIndo err:{} " + err.errCode);
                                                listener.onCloudPurchase(item);
                                            }
                                        });
                                        // Returns straight away, so the default jump to the
                                        // settings page further down is not taken while the reply
                                        // is pending.
                                        return;
                                    }
                                    if (function.equals("R")) {
                                        LogUtil.i("[AdapterDeviceList]onGotoCloudSetting: 7");
                                        // The first "R" click for a camera calls onCloudRedirect
                                        // and records the id, and every later click calls
                                        // onCloudRedirectRepeated.
                                        if (redirectedDeviceIds.contains(cameraId)) {
                                            listener.onCloudRedirectRepeated(item);
                                        } else {
                                            redirectedDeviceIds.add(cameraId);
                                            listener.onCloudRedirect(item);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    //如果还未获取到数据或者数据找不到明确跳转，则跳转云存储设置页面
                    LogUtil.i("[AdapterDeviceList]onGotoCloudSetting: 8");
                    listener.onOpenCloudSetting(cameraId);
                }
            }
        }));

        // Both delete entries report the camera id rather than the device object.
        holder.deleteOfflineLayout.setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(cameraId);
                }
            }
        }));
        // 分享
        holder.shareLayout.setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(device);
                }
            }
        }));
        // 删除
        holder.deleteLayout.setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(cameraId);
                }
            }
        }));
        // 设置
        holder.settingLayout.setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads device.isOnline() at click time, including any offline state forced by the
                // 4G check. Offline, non-setup, non-low-power devices get onResetClick, which
                // matches the reset label set earlier.
                if (listener != null) {
                    if (device.isOnline()) {
                        listener.onSettingClick(device);
                    } else {
                        // 设置界面显示
                        if (isSetupMode) {
                            listener.onSettingClick(device);
                        } else {
                            if (device.getDevInfo().isLowPowerDevice()) {
                                listener.onSettingClick(device);
                            } else {
                                listener.onResetClick(device);
                            }
                        }
                    }
                }
            }
        }));
        // 播放
        holder.playLayout.setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClick(device);
                }
            }
        }));
        // 补光灯设置
        holder.ledSettingIcon.setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the tag set during LED binding. FALSE means mode 3 or no active mode.
                    listener.onLedSettingClick(device, (Boolean) v.getTag());
                }
            }
        }));
        // 定时
        holder.ledTimerIcon.setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLedTimerClick(device);
                }
            }
        }));
        holder.ledInductionIcon.setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLedInductionClick(device);
                }
            }
        }));
        holder.ledOpenIcon.setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLedOpenClick(device);
                }
            }
        }));
        holder.ledCloseIcon.setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLedCloseClick(device);
                }
            }
        }));
        holder.anotherServerIcon.setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAnotherServerClick(holder.anotherServerIcon);
                }
            }
        }));
        holder.valueAddFrame.setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Acts as a "handled" flag despite its name: an update style of 2 or 3 calls
                    // onValueAddUpdateClick, and every other case falls through to onValueAddClick
                    // with the camera id.
                    boolean isOnline2 = false;
                    XmCloudResult cloudResult = item.cloudResult;
                    if (cloudResult != null) {
                        if (cloudResult.getUpdate() != null) {
                            int styleType = cloudResult.getUpdate().getStyle();
                            if (styleType == 2 || styleType == 3) {
                                isOnline2 = true;
                                listener.onValueAddUpdateClick(device);
                            }
                        }
                    }
                    if (!isOnline2) {
                        listener.onValueAddClick(cameraId);
                    }
                }
            }
        }));
        // 4G
        holder.layout4G.setOnClickListener(new ThrottledClickWrapper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.on4GClick(device);
                }
            }
        }));
    }

    /**
     * Inflates one layout per known type with attachToRoot false, because the RecyclerView
     * attaches item views itself. An unknown type falls back to the base adapter's default holder.
     */
    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        DebugLogger.debug("[AdapterDeviceList]onCreateDefViewHolder type=" + viewType);
        BaseViewHolder holder;
        switch (viewType) {
            case -1:
                holder = new ViewHolderApContent(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_item_device_ap_content, parent, false));
                break;
            case 0:
                holder = new ViewHolderIpc(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_item_device_with_led, parent, false));
                break;
            case 20:
                holder = new ViewHolderAd(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_item_native_ad, parent, false));
                break;
            case 10:
                holder = new ViewHolderH5Ad(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_item_device_list_top_h5_ad, parent, false));
                break;
            default:
                holder = null;
                break;
        }
        if (holder == null) {
            return super.onCreateDefViewHolder(parent, viewType);
        }
        return holder;
    }

    // 从文件解码图片并转换为灰度图
    public static class FileBitmapDecoder implements o {

        @Override
        public Bitmap a(Object... args) {
            Bitmap b1 = BitmapFactory.decodeFile((String) args[0]);
            Bitmap b2 = BitmapUtils.toGrayscale(b1);
            b1.recycle();
            return b2;
        }
    }

}
