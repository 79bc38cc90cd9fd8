/*
 * Decides from a firmware version string whether a device supports a feature.
 * compareFirmwareVersion dispatches on XmVersionFeature values. Three older features pass when the
 * version contains a listed year. Later features compare the last '_'-separated part of the
 * version against a fixed threshold through isVersionNewer and parseVersionCode. Other helpers
 * test the eighth character, read the minor number, or wrap compareFirmwareVersion for one
 * feature.
 */
package app.util;

import android.text.TextUtils;

import app.calviza.util.log.LogUtil;

import com.nordaren.core.model.XmVersionFeature;
import com.nordaren.core.model.XmVersionFeatureIndependent;
import com.nordaren.utils.StringUtils;

public class VersionCheckUtil {
  public static final int versionEncryption = XmVersionFeature.Version_Encryption.value;
  public static final int versionShakeTrace = XmVersionFeature.Version_ShakeTrace.value;
  public static final int versionTfAndMicro = XmVersionFeature.Version_TfAndMicro.value;
  public static final int versionPtzGuardAndAp = XmVersionFeature.Version_PTZGuardAndAp.value;
  public static final int versionNetTfIndexFile = XmVersionFeature.Version_NetTfIndexFile.value;
  public static final int versionFireSmart = XmVersionFeature.Version_FireSmart.value;
  public static final int versionMinCloudIpc6 = XmVersionFeature.Version_MinCloudIPCVersion6.value;
  public static final int versionV31270 = XmVersionFeature.Version_V31270.value;
  public static final int versionVrTsp = XmVersionFeature.Version_VRTSP.value;
  public static final int versionBothTfCloudAlarm = XmVersionFeature.Version_BothTfCloudAlarm.value;
  public static final int versionSchedule = XmVersionFeature.VERSION_SCHEDULE.value;
  public static final int versionCallCombineAlarm = XmVersionFeature.VERSION_SUPPORT_CALL_COMBINE_ALARM.value;
  /** The lowest firmware that has cloud storage, so cloud plans can be bought for it. */
  public static final int minVersion = versionMinCloudIpc6;
  /**
   * This and minVersion hold the same value as versionMinCloudIpc6, so in compareFirmwareVersion
   * they select the same inclusive V3.08.10 threshold.
   */
  public static final int CLOUD_PURCHASE_VERSION = versionMinCloudIpc6;

  public static boolean isSupported(int key, String version) {
    return compareFirmwareVersion(key, version);
  }


  /**
   * 固件版本年份
   */
  public static final String[] encryptionYears = new String[]{"2014", "2015", "2016", "2017"};
  public static final String[] shakeTraceYears = new String[]{"2014", "2015", "2016", "2017"};
  public static final String[] tfAndMicroYears = new String[]{"2014", "2015", "2016", "2017"};

  public static boolean isNewFirmwareFormat(String version) {
    if (TextUtils.isEmpty(version))
      return false;
    boolean retValue = false;
    // A version is new format only if it has at least eight characters, its eighth character is
    // not '3', and it does not contain 'XM'.
    if (version.length() >= 8) {
      retValue = !"3".equals(version.substring(7, 8));
    }

    if (version.contains("XM")) {
      retValue = false;
    }

    return retValue;
  }

  /**
   * 对设备固件进行比较以便了解是否支持相关属性
   */
  public static boolean compareFirmwareVersion(int key, String version) {
    LogUtil.i("XmVersionCheckUtil compareFirmwareVersion checkVersion function: " + key + "version: " + version);

    if (!StringUtils.isNotEmpty(version)) {
      return false;
    }

    if (key == versionShakeTrace) {
      return versionMatchesYears(version, shakeTraceYears);
    } else if (key == versionEncryption) {
      return versionMatchesYears(version, encryptionYears);
    } else if (key == versionTfAndMicro) {
      // V3.02.80 builds from 2017 are rejected here, before the year test could accept them.
      if (version.contains("V3.02.80") && version.contains("2017")) {
        return false;
      }
      return versionMatchesYears(version, tfAndMicroYears);
    } else if (key >= versionPtzGuardAndAp) {
      boolean retValue = false;
      String compareVersion = null;
      boolean containEqual = false;
      if (key == versionPtzGuardAndAp) {
        // This comparison is strict, as for versionFireSmart: exactly V3.05.70 is not enough.
        compareVersion = "V3.05.70";
      } else if (key == versionMinCloudIpc6) {
        compareVersion = "V3.08.10";
        containEqual = true;
      } else if (key == versionFireSmart) {
        compareVersion = "V3.06.70";
      } else if (key == versionNetTfIndexFile) {
        compareVersion = "V3.07.10";
        containEqual = true;
      } else if (key == versionV31270) {
        compareVersion = "V3.12.70";
        containEqual = true;
      } else if (key == versionVrTsp) {
        compareVersion = "V3.13.70";
        containEqual = true;
      } else if (key == versionBothTfCloudAlarm) {
        compareVersion = "V3.15.70";
        containEqual = true;
      } else if (key == versionSchedule) {
        compareVersion = "V3.00.00";
        containEqual = true;
      } else {
        return retValue;
      }

      // Example: for versionMinCloudIpc6, 'IPC_2019_V3.08.10' parses to 30810, equal to the
      // threshold, so the result is true.
      retValue = isVersionNewer(version, compareVersion, containEqual);

      return retValue;
    }
    return false;
  }

  public static boolean isFeatureSupported(XmVersionFeatureIndependent key, String version) {
    boolean retValue = false;

    if (XmVersionFeatureIndependent.VFI_SUPPORT_ALARM_INDEX.equals(key)) {
      retValue = isNewFirmwareFormat(version);
    }

    return retValue;
  }

  /**
   * 版本含有"V3.02.70"，或含有某个年份且不含"_V"时返回true；年份为空时也返回true
   */
  public static boolean versionMatchesYears(String version, String[] years) {
    LogUtil.i("XmVersionCheckUtil version:" + version);
    if (years == null || years.length == 0) {
      return true;
    }
    if (version.contains("V3.02.70"))
    {
      return true;
    }
    for (String year : years) {
      // The year match is a substring test anywhere in the string, so '2016' inside a longer
      // number also counts.
      if (version.contains(year) && !version.contains("_V")) {
        return true;
      }
    }
    return false;
  }

  public static boolean isVersionNewer(String appVersion, String versionStr, boolean includeEqual) {
    String[] splitTmpVersion = appVersion.split("_");
    // Fewer than three '_' parts, or a last part without 'V', counts as not newer.
    if (splitTmpVersion == null || splitTmpVersion.length <= 2) {
      return false;
    }

    if (!splitTmpVersion[splitTmpVersion.length - 1].contains("V")) {
      return false;
    }

    if (includeEqual) {
      // Both sides go through parseVersionCode, so an unparseable device version reads as 0 and
      // falls below every listed threshold.
      return (parseVersionCode(splitTmpVersion[splitTmpVersion.length - 1]) >= parseVersionCode(versionStr));
    } else {
      return (parseVersionCode(splitTmpVersion[splitTmpVersion.length - 1]) > parseVersionCode(versionStr));
    }
  }

  /**
   * 获取版本号最后一段中第二个数字段的值
   */
  public static int getVersionMinor(String version){
    if (!TextUtils.isEmpty(version)){
      String[] mainVersions = version.split("_");
      if (mainVersions.length > 2){
        String vStrFirstPart = mainVersions[mainVersions.length - 1];
        if (vStrFirstPart.contains("V")){
          String[] v = vStrFirstPart.split("\\.");
          if (v.length >= 3){
            try{
              // Example: 'IPC_2020_V3.16.10' gives 16; any other shape, or a non-numeric field,
              // gives 0.
              return Integer.valueOf(v[1]);
            }catch(NumberFormatException e){
              e.printStackTrace();
            }
          }
        }
      }
    }
    return 0;
  }

  public static int parseVersionCode(String vStr) {
    String[] v = vStr.split("\\.");
    try {
      // Only the first two characters of the third field count, and the first character of the
      // first field is dropped, so 'V3.05.70' becomes 3*10000 + 5*100 + 70 = 30570. A missing
      // field, a short field or a non-digit yields 0.
      int intTmpV1 = Integer.valueOf(v[2].substring(0, 2));
      int intTmpV2 = Integer.valueOf(v[1]);
      int intTmpV3 = Integer.valueOf(v[0].substring(1));
      int realV = intTmpV3 * 10000 + intTmpV2 * 100 + intTmpV1;
      return realV;
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * 判断设备版本是否支持tf卡云能力
   */
  public static boolean isBothTfCloudAlarmSupported(String version) {
    // This uses the same inclusive V3.15.70 threshold as isTfCloudAlarmSupported.
    return compareFirmwareVersion(versionBothTfCloudAlarm, version);
  }

  public static boolean isCallCombineAlarmSupported(int checkVersionCode,String version){
    if (TextUtils.isEmpty(version))
      return false;
    // Both the matching feature value and a minor number of at least 16 are needed, as in
    // 'IPC_2020_V3.16.10'.
    return checkVersionCode == versionCallCombineAlarm && getVersionMinor(version) >= 16;
  }

  public static boolean isTfCloudAlarmSupported(String version) {
    return compareFirmwareVersion(versionBothTfCloudAlarm, version);
  }
}
