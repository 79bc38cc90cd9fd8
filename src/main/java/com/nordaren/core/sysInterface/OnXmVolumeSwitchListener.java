package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmVolume;

import java.util.HashMap;

/**
 * Sound switches and volumes of a camera.
 */
public interface OnXmVolumeSwitchListener {
    /**
     * One map holds on/off per tip type, the other a level per volume type.
     */
    void onSuc(HashMap<XmVolume.TipVolumeType, Boolean> tipStateMap, HashMap<XmVolume.VolumeValueType, Integer> volumeValMap);

    void onErr(XmErrInfo errInfo);
}
