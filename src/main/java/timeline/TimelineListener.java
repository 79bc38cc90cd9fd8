package timeline;

import android.text.format.Time;

import java.util.List;

/**
 * What the play screens ask of the timeline view.
 */
public interface TimelineListener {
    void addCenterTime(long ms);
    void backToRealTime();
    void scrollToCenterTime(Time centerTime);
    void clearAll();
    void addTimeRects(List<TimeRange> rects, Time start, Time end);
    void addCloudTimeRects(List<TimeRange> rects, Time start, Time end);
    void addTodayCloudTimeRects(List<TimeRange> rects, Time start, Time end);
    void addAlarmTimeRects(List<TimeRange> rects, Time start, Time end);
    /**
     * The time currently under the timeline's centre.
     */
    Time getCenterTime();
    int getScaleHeight();
    void setCannotGotoColor(int color);
    void setOnCtrlLifeListener(OnCtrlLifeListener lis);
    void setOnDrawFinishListener(OnDrawFinishListener lis);
    void setOnEnterNoFilePointListener(NoFileListener lis);
    void setOnEnterNosignZoneListener(NoSignListener lis);
    void setOnEnterPlaybackListener(OnPlaybackListener lis);
    void setOnEnterRealTimeListener(OnRealTimeListener lis);
    /**
     * The listener is told where the recorded range nearest the centre was drawn.
     */
    void setOnFirstTimeRectDrawedListener(OnFirstRectDrawnListener lis);
    void setOnInitTimeFinishListener(OnInitFinishListener lis);
    void setOnScrollToTimeEndListener(OnScrollToTimeEndListener lis);
    void setSignColor(int color);
    void setTipStr(String str);
    /**
     * Same tip as setTipStr(String), read from a string resource.
     */
    void setTipStr(int resId);
    void setTouchable(boolean enable);
}
