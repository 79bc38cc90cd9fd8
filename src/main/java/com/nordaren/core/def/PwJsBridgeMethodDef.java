/*
 * Defines string constants whose values are exactly their own identifiers, so text holding one of
 * these names can be compared with equals against the matching constant. As fields of an
 * annotation type they are implicitly public, static and final, and the annotation declares no
 * elements of its own.
 */
package com.nordaren.core.def;

public @interface PwJsBridgeMethodDef {
    String jsGetAppInfo = "jsGetAppInfo";
    String jsGetAccountInfo = "jsGetAccountInfo";
    String jsGetDeviceList = "jsGetDeviceList";
    String jsGetCloudDeviceList = "jsGetCloudDeviceList";
    String jsGetDeviceInfo = "jsGetDeviceInfo";
    String jsGetCloudStorageInfo = "jsGetCloudStorageInfo";
    String jsGetDeviceCloudVideoInfoList ="jsGetDeviceCloudVideoInfoList";
    String jsGetDeviceMonthCloudVideoInfo ="jsGetDeviceMonthCloudVideoInfo";
    String jsRequestMobilePush = "jsRequestMobilePush";
    String jsJumpFeedBackPage= "jsJumpFeedBackPage";
    String jsJumpHelpFaq= "jsJumpHelpFaq";
    String jsJumpBindTip= "jsJumpBindTip";
    String jsJumpPrivatePolicy="jsJumpPrivatePolicy";
    String jsSaveToAlbum= "jsSaveToAlbum";
    String setTitleBarVisible="setTitleBarVisible";
    String jsJumpDeviceDebug= "jsJumpDeviceDebug";
    String jsJumpWebUrlProtocol= "jsJumpWebUrlProtocol";
    String jsJumpNoSolar="jsJumpNoSolar";
    String jsJumpScalePlay="jsJumpScalePlay";
    String jsClickUseSolar="jsClickUseSolar";
    String jsJumpTimeScaleList="jsJumpTimeScaleList";
    String jsGetAbilityState="jsGetAbilityState";
    String jsSetAbilityState="jsSetAbilityState";
    String jsJumpAbilityTimeScaleUse="jsJumpAbilityTimeScaleUse";
    String jsJumpAbilityMallPage="jsJumpAbilityMallPage";
    String jsSetAbilityMallList="jsSetAbilityMallList";
    /**
     * Like setTitleBarVisible, openTrialPage and querySupportedPayChannels, this value has no js
     * prefix; comparison is by the exact string, so a caller must not add one.
     */
    String getDeviceListForAbilityMall="getDeviceListForAbilityMall";
    String jsJumpAbilityManager="jsJumpAbilityManager";
    String openTrialPage="openTrialPage";
    String jsNotifyAbilityOrderCreated="jsNotifyAbilityOrderCreated";
    String querySupportedPayChannels="querySupportedPayChannels";
}
