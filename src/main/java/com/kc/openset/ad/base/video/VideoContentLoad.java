/*
 * Loads a video content feed through a bridge to an upstream SDK and passes its events to a host
 * listener. bindAd stores the ad data and bridge and attaches a callback adapter. startWhenReady
 * then checks the upstream's init state every 100 ms on the main thread until loading can begin or
 * an error is reported. Bridge callbacks become VideoItemBean objects for the listener, and load
 * and play errors are uploaded as error-track logs. Call setAdType and bindAd before
 * startWhenReady, and call release to stop pending checks and drop the references.
 */
package com.kc.openset.ad.base.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.kc.openset.ad.AdData;
import com.kc.openset.ad.base.bridge.video.BaseVideoBridge;
import com.kc.openset.ad.base.bridge.video.VideoBridgeInterface;
import com.kc.openset.ad.base.bridge.video.VideoContentBridge;
import com.kc.openset.ad.base.bridge.video.VideoContentItemBridge;
import com.kc.openset.ad.config.AdType;
import com.kc.openset.bean.InitConfigBean;
import com.kc.openset.bean.OSETLogUploadBean;
import com.kc.openset.bean.VideoItemBean;
import com.kc.openset.config.InitConfigs;
import com.kc.openset.config.SdkConfig;
import com.kc.openset.constant.LogUploadType;
import com.kc.openset.util.ContextUtils;
import com.kc.openset.util.SdkLog;
import com.kc.openset.video.VideoTubeDramaMode;
import com.od.log.LogUploader;
import com.qihoo.SdkProtected.OSETSDK.Keep;

import java.util.Objects;

@Keep
public class VideoContentLoad {

    private AdType adType;
    private AdData adData;
    private VideoContentStatusListener listener;
    private VideoContentBridge bridge;
    /**
     * Bound to the main looper, so every delayed startWhenReady retry runs on the main thread, and
     * release can cancel all of them with one call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Drama mode used when there is no listener or the listener returns null.
     */
    public static final VideoTubeDramaMode defaultDramaMode = VideoTubeDramaMode.HOME;

    /**
     * Polls itself until the upstream reaches START_SUCCESS or an unrecoverable state. adData must
     * already be set through bindAd, because several waiting branches call adData.toString()
     * directly.
     */
    public void startWhenReady() {
        if (SdkConfig.isInitFinished()) {
            //判断初始化状态
            InitConfigBean initConfigBean = InitConfigs.getInitConfig(getAdvertisers());
            if (initConfigBean != null) {
                switch (initConfigBean.getInitStatus()) {
                    // The upstream is initialized but not started, so start is triggered and the
                    // state is checked again 100 ms later.
                    case INIT_STATUS_INIT_SUCCESS: {
                        // 尝试自动执行 start
                        initConfigBean.getInitializer().start(initConfigBean.getContext(), initConfigBean.getConfig());
                        mainHandler.postDelayed(this::startWhenReady, 100);
                    }
                    // Each branch returns, so the "no config" report after the switch runs only
                    // when initConfigBean is null.
                    return;
                    // A failed init is retried by calling init again, and polling continues.
                    case INIT_STATUS_INIT_FAIL: {
                        SdkLog.info(getTag(), "初始化状态判断->初始化结束,初始化失败了，继续去调用初始化方法");
                        initConfigBean.getInitializer().init(initConfigBean.getContext(), initConfigBean.getConfig());
                        SdkLog.info(getTag(), "初始化状态判断->初始化还未结束，延迟加载" + adData.toString());
                        mainHandler.postDelayed(this::startWhenReady, 100);
                    }
                    return;
                    // This is the only branch that loads content, and it ends polling.
                    case INIT_STATUS_START_SUCCESS: {
                        SdkLog.info(getTag(), "初始化状态判断->初始化结束，初始化成功，开始加载视频内容");
                        loadContent();
                    }
                    return;
                    // As in the other retry branches, start is called again here and the state is
                    // checked again 100 ms later.
                    case INIT_STATUS_START_FAIL: {
                        SdkLog.info(getTag(), "初始化状态判断->start结束,start失败了，继续去调用start方法");
                        initConfigBean.getInitializer().start(initConfigBean.getContext(), initConfigBean.getConfig());
                        mainHandler.postDelayed(this::startWhenReady, 100);
                    }
                    return;
                    // While init or start is in progress, the code only waits and checks again.
                    case INIT_STATUS_INITIALIZING:
                    case INIT_STATUS_STARTING: {
                        SdkLog.info(getTag(), "初始化状态判断->初始化还未结束，延迟加载" + adData.toString());
                        mainHandler.postDelayed(this::startWhenReady, 100);
                    }
                    return;
                    // Any other status ends polling and is reported with code 70015 as a load-type
                    // error.
                    default: {
                        SdkLog.error(getTag(), initConfigBean.getAdvertisers() + "这个上游没有调用sdk初始化，也就是没有在媒体处配置这个上游的appid");
                        reportError(String.valueOf(70015),
                                initConfigBean.getAdvertisers() + "这个上游没有调用sdk初始化，也就是没有在媒体处配置这个上游的appid。", getLoadEventType());
                    }
                    return;
                }
            }
            // Reached only when no init config exists for this advertiser name.
            SdkLog.error(getTag(), getAdvertisers() + "这个上游没有调用sdk初始化，也就是没有在媒体处配置这个上游的appid");
            reportError(String.valueOf(70015),
                    getAdvertisers() + "这个上游没有调用sdk初始化，也就是没有在媒体处配置这个上游的appid。",
                    getLoadEventType());
        } else {
            //初始化流程还未结束，延迟加载
            SdkLog.info(getTag(), "初始化状态判断->初始化流程还未结束，m延迟加载" + adData.toString());
            // SDK-wide initialization is still running, so the upstream state cannot be read yet.
            mainHandler.postDelayed(this::startWhenReady, 100);
        }
    }

    /**
     * Does nothing without a bridge, so no load result reaches the listener in that case.
     */
    private void loadContent() {
        if (bridge != null) {
            bridge.loadVideoContent();
        }
    }

    /**
     * Returns false when no bridge is bound, which leaves back handling to the caller.
     */
    public boolean onBackPressed() {
        if (bridge != null) {
            return bridge.onBackPress();
        }
        return false;
    }

    public void pause() {
        if (bridge != null) {
            bridge.onPause();
        }
    }

    public void resume() {
        if (bridge != null) {
            bridge.onResume();
        }
    }

    public void finishTask() {
        if (bridge != null) {
            bridge.onTaskFinish();
        }
    }

    /**
     * A null info still produces a bean: not an ad, empty id, position 0.
     */
    private VideoItemBean toItemBean(VideoContentItemBridge info) {
        VideoItemBean result = new VideoItemBean();
        result.setAd((info != null) && info.isAd());
        result.setId(info != null ? info.getId() : "");
        result.setPosition(info != null ? info.getPosition() : 0);
        return result;
    }

    private void runTask() {
        if (listener != null) {
            listener.doTask();
        }
    }

    private Context getContext() {
        return ContextUtils.getContext();
    }

    private String getPosId() {
        return adData != null ? adData.getPosId() : "";
    }

    private String getTag() {
        return VideoContentLoad.class.getSimpleName();
    }

    private String getAdvertisers() {
        return bridge != null ? bridge.getAdvertisers() : "";
    }

    private int getPrice() {
        return bridge != null ? bridge.getPrice() : 0;
    }

    /**
     * Returns null rather than an empty string when no bridge is bound, so rawPrice can be
     * uploaded as null.
     */
    private String getRawPrice() {
        return bridge != null ? bridge.getRawPrice() : null;
    }

    /**
     * Only the four video-content types pass through, and any other value maps to AD_TYPE_NO.
     * adType must be set before any upload, because switching on a null enum throws.
     */
    private AdType getAdType() {
        switch (adType) {
            case AD_TYPE_VIDEO_CONTENT_RECOMMEND:
                return AdType.AD_TYPE_VIDEO_CONTENT_RECOMMEND;
            case AD_TYPE_VIDEO_CONTENT_POPULAR:
                return AdType.AD_TYPE_VIDEO_CONTENT_POPULAR;
            case AD_TYPE_VIDEO_CONTENT_DISCOVER:
                return AdType.AD_TYPE_VIDEO_CONTENT_DISCOVER;
            case AD_TYPE_VIDEO_CONTENT_TUBE:
                return AdType.AD_TYPE_VIDEO_CONTENT_TUBE;
            default:
                return AdType.AD_TYPE_NO;
        }
    }

    private String getParentAdId() {
        return bridge != null ? bridge.getParentAdId() : "";
    }

    /**
     * These event-type strings label error reports, and uploadLog checks for the "other" value.
     */
    private String getLoadEventType() {
        return "load";
    }

    private String getPlayEventType() {
        return "play";
    }

    private String getOtherEventType() {
        return "other";
    }

    /**
     * Drops the references and removes retries already posted on mainHandler, since those read
     * adData.
     */
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
        adData = null;
        bridge = null;
    }

    /**
     * Only BaseVideoBridge instances receive the adapter; other bridge types get no callback
     * interface from here.
     */
    private void bindBridge() {
        if (bridge != null && bridge instanceof BaseVideoBridge) {
            ((BaseVideoBridge) bridge).bindBridgeInterface(new VideoBridgeInterface() {
                @Override
                public void doVideoStart(VideoContentItemBridge info) {
                    notifyStart(info);
                }

                @Override
                public void doVideoPaused(VideoContentItemBridge info) {
                    notifyPaused(info);
                }

                @Override
                public void doVideoResume(VideoContentItemBridge info) {
                    notifyResume(info);
                }

                @Override
                public void doVideoCompleted(VideoContentItemBridge info) {
                    notifyCompleted(info);
                }

                @Override
                public void doVideoError(VideoContentItemBridge info, String errorCode, String errorMsg) {
                    notifyError(info, errorCode, errorMsg);
                }

                @Override
                public void doTask() {
                    runTask();
                }

                @Override
                public String getPosId() {
                    return VideoContentLoad.this.getPosId();
                }

                @Override
                public Context getContext() {
                    return VideoContentLoad.this.getContext();
                }

                @Override
                public void doVideoLoadSuccess(Fragment fragment) {
                    notifyLoadSuccess(fragment);
                }

                @Override
                public void doVideoLoadFailed(String errorCode, String errorMsg) {
                    notifyLoadFail(errorCode, errorMsg);
                }

                @Override
                public String getUserId() {
                    return VideoContentLoad.this.getUserId();
                }

                @Override
                public int getFreeEpisodeCount() {
                    return VideoContentLoad.this.getFreeEpisodes();
                }

                @Override
                public int getUnlockEpisodeCount() {
                    return VideoContentLoad.this.getUnlockEpisodes();
                }

                @Override
                public VideoTubeDramaMode getTubeDramaMode() {
                    return VideoContentLoad.this.getTubeDramaMode();
                }
            });
        }
    }

    /**
     * Uses the listener's count only when it is positive: a listener returning 8 gives 8, while 0
     * or a negative value gives 5.
     */
    private int getFreeEpisodes() {
        if (listener != null) {
            int temp = listener.getFreeEpisodeCount();
            if (temp > 0) {
                return temp;
            }
            return 5;
        } else {
            return 5;
        }
    }

    /**
     * Falls back to defaultDramaMode both with no listener and with a null answer.
     */
    private VideoTubeDramaMode getTubeDramaMode() {
        if (listener != null) {
            VideoTubeDramaMode temp =listener.getTubeDramaMode();
            if (temp != null) {
                return temp;
            }
            return defaultDramaMode;
        } else {
            return defaultDramaMode;
        }
    }

    /**
     * Same rule as getFreeEpisodes, but the fallback is 3: a listener returning 0 gives 3.
     */
    private int getUnlockEpisodes() {
        if (listener != null) {
            int temp = listener.getUnlockEpisodeCount();
            if (temp > 0) {
                return temp;
            }
            return 3;
        } else {
            return 3;
        }
    }


    private void notifyCompleted(VideoContentItemBridge info) {
        if (listener != null) {
            listener.doVideoCompleted(toItemBean(info));
        }
    }

    private void notifyPaused(VideoContentItemBridge info) {
        if (listener != null) {
            listener.doVideoPaused(toItemBean(info));
        }
    }

    private void notifyResume(VideoContentItemBridge info) {
        if (listener != null) {
            listener.doVideoResume(toItemBean(info));
        }
    }

    private void notifyStart(VideoContentItemBridge info) {
        if (listener != null) {
            listener.doVideoStart(toItemBean(info));
        }
    }

    /**
     * The play error is uploaded before the listener is told. reportError skips the upload
     * silently once adData is null, for example after release.
     */
    private void notifyError(VideoContentItemBridge info, String errorCode, String errorMsg) {
        reportError(errorCode, errorMsg, getPlayEventType());
        if (listener != null) {
            listener.doVideoError(toItemBean(info), errorCode, errorMsg);
        }
    }

    private void notifyLoadSuccess(Fragment fragment) {
        if (listener != null) {
            listener.onLoadSuccess(fragment);
        }
    }

    /**
     * A load failure is uploaded with the "load" event type and then passed to the listener.
     */
    private void notifyLoadFail(String errorCode, String errorMsg) {
        reportError(errorCode, errorMsg, getLoadEventType());
        if (listener != null) {
            listener.onLoadFail(errorCode, errorMsg);
        }
    }

    private String getUserId() {
        return SdkConfig.getUserId();
    }

    public void setUserVisible(boolean isVisibleToUser) {
        if (bridge != null) {
            bridge.setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * Can be called before or after bindAd, because the adapter reads this field lazily.
     */
    public void setListener(VideoContentStatusListener listener) {
        this.listener = listener;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    /**
     * Replaces any previous ad and bridge and binds a new adapter to the new bridge.
     */
    public void bindAd(AdData adData, VideoContentBridge bridge) {
        this.adData = adData;
        this.bridge = bridge;
        bindBridge();
    }

    /**
     * Fills the common ad and SDK fields on the given bean and sends it. adData must be non-null
     * here because it is dereferenced without a check; reportError provides that guard.
     */
    public void uploadLog(OSETLogUploadBean osetLogUploadBean) {
        osetLogUploadBean.setPosId(getPosId());
        osetLogUploadBean.setRequestId(adData.getRequestId());
        osetLogUploadBean.setAdId(adData.getAdId());
        osetLogUploadBean.setAdvertisers(getAdvertisers());
        osetLogUploadBean.setUserId(getUserId());
        osetLogUploadBean.setAdType(getAdType().getValue());
        osetLogUploadBean.setAppKey(SdkConfig.getAppKey());
        osetLogUploadBean.setTraceId(adData.getTraceId());
        // price fields are skipped only for error reports of the "other" event type
        if ((osetLogUploadBean.getUploadType() != LogUploadType.ERROR_TRACK)
                || !Objects.equals(osetLogUploadBean.getEventType(), getOtherEventType())) {
            osetLogUploadBean.setPrice(String.valueOf(getPrice()));
            osetLogUploadBean.setRawPrice(getRawPrice());
        }
        // The slot and parent ad id are set in every case, including when price fields are
        // skipped.
        osetLogUploadBean.setAdSlotId(adData.getAdSlotId());
        osetLogUploadBean.setParentAdId(getParentAdId());
        LogUploader.upload(osetLogUploadBean);
    }

    /**
     * Also records the code and message on adData itself, so they stay with the ad after the
     * upload.
     */
    public void reportError(String code, String msg, String loadEventType) {
        if (adData == null) {
            return;
        }
        OSETLogUploadBean osetLogUploadBean = new OSETLogUploadBean();
        osetLogUploadBean.setUploadType(LogUploadType.ERROR_TRACK);
        osetLogUploadBean.setErrorCode(code);
        osetLogUploadBean.setEventType(loadEventType);
        osetLogUploadBean.setErrorMsg(msg);
        adData.setErrorCode(code);
        adData.setErrorMsg(msg);

        uploadLog(osetLogUploadBean);
    }

    /**
     * Forwarded only when a bridge is bound; otherwise the change is ignored.
     */
    public void notifyHiddenChanged(boolean hidden) {
        if (bridge != null) {
            bridge.onHiddenChanged(hidden);
        }
    }
}
