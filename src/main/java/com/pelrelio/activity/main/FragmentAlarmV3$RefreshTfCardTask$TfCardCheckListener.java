/*
 * Callback for one device's TF card query, started by RefreshTfCardTask. It sets the item's TF
 * card flag, which is true only for a non-null, non-empty card list. It then starts a cloud order
 * check for the camera. SetCameraFlagListener2 handles that check after a successful query and
 * SetCameraFlagListener after an error, and both write to the same item.
 */
package com.pelrelio.activity.main;

import com.pelrelio.myutil.CloudStorageUtils;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sysInterface.OnXmListener;
import logging.Logger2;

import java.util.List;

/**
 * 刷新是否有TF卡、是否是云存储的检查监听器
 */
public class FragmentAlarmV3$RefreshTfCardTask$TfCardCheckListener implements
        OnXmListener<List<XmTFCard>> {

    /**
     * Position in deviceItems at the moment the query started. Both results are written by this
     * index, so the list must not be reordered before the callback arrives.
     */
    public final int index;
    public final int cameraId;
    public final FragmentAlarmV3$RefreshTfCardTask
            task;

    public FragmentAlarmV3$RefreshTfCardTask$TfCardCheckListener(
            FragmentAlarmV3$RefreshTfCardTask task, int cameraId, int position) {
        this.task = task;
        this.cameraId = cameraId;
        index = position;
    }

    @Override
    public void onSuc(List<XmTFCard> list) {
        // For example, null or an empty list gives false, and a list holding one card gives true.
        boolean isHaveTFCard = true;
        if (list == null) {
            isHaveTFCard = false;
        } else if (list.size() == 0) {
            isHaveTFCard = false;
        }
        Logger2.log("FragmentAlarmV3TAG", cameraId + " refreshIsHaveTFCard onSuc:" + isHaveTFCard);
        this.task.fragment.alarmDataItems.deviceItems.get(index).setHaveTFCard(isHaveTFCard);
        CloudStorageUtils.checkCloudOrder(cameraId,
                new FragmentAlarmV3$RefreshTfCardTask$TfCardCheckListener$SetCameraFlagListener2(this));
    }

    @Override
    public void onErr(XmErrInfo xmErrInfo) {
        Logger2.log("FragmentAlarmV3TAG", cameraId + " refreshIsHaveTFCard onErr:" + xmErrInfo.errCode);
        // An error counts as no TF card, and the cloud order check still runs.
        this.task.fragment.alarmDataItems.deviceItems.get(index).setHaveTFCard(false);
        CloudStorageUtils.checkCloudOrder(cameraId,
                new FragmentAlarmV3$RefreshTfCardTask$TfCardCheckListener$SetCameraFlagListener(this));
    }
}
