/*
 * Defines the callbacks a host implements to receive playback events as VideoItemBean objects,
 * load success with a Fragment or load failure, and task requests. It also supplies episode counts
 * and drama mode; VideoContentLoad replaces non-positive counts with 5 and 3, and a null mode with
 * HOME.
 */
package com.kc.openset.ad.base.video;

import androidx.fragment.app.Fragment;

import com.kc.openset.bean.VideoItemBean;
import com.kc.openset.video.VideoTubeDramaMode;
import com.qihoo.SdkProtected.OSETSDK.Keep;

@Keep
public interface VideoContentStatusListener {

    void doVideoStart(VideoItemBean info);

    void doVideoPaused(VideoItemBean info);

    void doVideoResume(VideoItemBean info);

    void doVideoCompleted(VideoItemBean info);

    void doVideoError(VideoItemBean info, String errorCode, String errorMsg);

    void doTask();
    /**
     * 视频内容加载成功，可以通过fragment获取内容
     */
    void onLoadSuccess(Fragment fragment);

    /**
     * 视频内容加载失败
     */
    void onLoadFail(String errorCode, String errorMsg);

    int getFreeEpisodeCount();

    int getUnlockEpisodeCount();

    VideoTubeDramaMode getTubeDramaMode();
}
