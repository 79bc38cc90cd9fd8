/*
 * Decides whether a device supports a feature by parsing its device parameter string. The string
 * is lowercased and split on "-". The first segment is read by character position for zoom and 4G.
 * The part of the second segment before any "_" becomes para, and its letters decide most other
 * features. Subclass checkers reject some actions outright and delegate the rest here.
 */
package app.feature;

import android.text.TextUtils;

import app.calviza.util.log.LogUtil;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmFeatureAction;

import logging.Logger2;

/*
 * 基本功能检查
 */
public class BaseFeatureChecker implements FeatureChecker {

    @Override
    public boolean isFeatureSupported(XmDevice dev, XmFeatureAction act) {
        LogUtil.i("XmBaseFeatureChecker dev.getmCameraId(): " + dev.getmCameraId() + ", dev.getmUuid(): " + dev.getmUuid() + ", action: " + act);
        LogUtil.i("XmBaseFeatureChecker dev.getmDevPara(): " + dev.getmDevPara());
        // Actions not matched by any branch below keep this true whenever the parameter parses
        // into at least one segment.
        boolean ret = true;

        String[] strs = null;
        // A null parameter throws inside the try, leaving strs null so the method returns false.
        try {
            strs = dev.getmDevPara().toLowerCase().split("-");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // split yields an empty array only when the parameter consists solely of "-" characters;
        // that case also returns false.
        if (strs != null && strs.length > 0) {
            // 第一段；第二段按"_"拆分，取第一部分作为特性参数
            String first = strs[0];
            String para = null;
            String id = null;
            // Example: "00000abcdef9-rwt_5" gives first "00000abcdef9" and second segment "rwt_5",
            // so para is "rwt" and id is "5"; with no "_" para is the whole segment.
            if (strs.length >= 2) {  // 至少有两段
                String[] strsArray = strs[1].split("_");
                if (strsArray.length >= 1) {
                    para = strsArray[0];
                }
                if (strsArray.length >= 2) {
                    para = strsArray[0];
                    id = strsArray[1];
                }
            }
            // 需要红外的设备
            if (act == XmFeatureAction.Feature_PIR) {
                ret = false;
                if (para != null) {
                    // para was lowercased by the split step, so it is uppercased before the letter
                    // test; for para "rwt" this yields true.
                    ret = para.toUpperCase().contains("R");
                }
            } else if (act == XmFeatureAction.Feature_brightness) {
                // 需要亮度调节
                ret = false;
                // Without any "-" there are no letter codes, so only devType 0 counts as
                // supporting brightness.
                if (dev.getmDevPara().contains("-")) {
                    if (para != null) {
                        ret = para.toUpperCase().contains("W") ||
                                para.toUpperCase().contains("J");
                    }
                } else {
                    // 参数中没有"-"时按设备类型判断
                    ret = dev.getmDevType() == 0;
                }
            } else if (act == XmFeatureAction.Feature_FireSmart) {
                // 参数中含有F
                ret = false;
                if (para != null) {
                    ret = para.toUpperCase().contains("F");
                }
            } else if (act == XmFeatureAction.Feature_PTZTrack_new) {
                // 需要新的ptz轨迹
                ret = false;
                if (para != null) {
                    ret = para.toUpperCase().contains("T");
                }
            } else if (act == XmFeatureAction.Feature_PIR_V) {
                // 参数中含有V
                ret = false;
                if (para != null) {
                    ret = para.toUpperCase().contains("V");
                }
            } else if (act == XmFeatureAction.Feature_Lamp_D) {
                // 参数中含有D
                ret = false;
                if (para != null) {
                    ret = para.toUpperCase().contains("D");
                }
            } else if (act == XmFeatureAction.Feature_Vertical_Screen_H) {
                // 需要竖屏
                ret = false;
                if (para != null) {
                    ret = para.toUpperCase().contains("H");
                }
            } else if (act == XmFeatureAction.Feature_Brightness_A) {
                // 需要亮度调节A
                ret = false;
                if (para != null) {
                    ret = para.toUpperCase().contains("A");
                }
            } else if (act == XmFeatureAction.FEATURE_LAMP_AUTO_MODE) {
                // 同时含有G和W时不支持灯光自动模式
                ret = true;
                if (para != null) {
                    // Supported by default; only a para holding both G and W turns it off, e.g.
                    // "gw" gives false while "g" gives true.
                    ret = !(para.toUpperCase().contains("G") && para.toUpperCase().contains("W"));
                }
            } else if (act == XmFeatureAction.FEATURE_Zoom_Camera) {
                // 需要变焦摄像头
                ret = false;

                if(first != null){
                    Logger2.log("XmBaseFeatureCheck", "XmBaseFeatureCheck first:" + first);
                    // The digit position depends on the prefix: index 11 for "00000" or "01111",
                    // else index 6. For example "00000abcdef9" has '9' at index 11, so zoom is
                    // supported; segments too short stay false.
                    if(first.startsWith("00000") || first.startsWith("01111")){
                        if(first.length() >= 12){
                            boolean isZoom = first.substring(11, 12).equals("9");
                            ret = isZoom;
                        }
                    } else{
                        if(first.length() >= 7){
                            // 取第七位作判断
                            boolean isZoom = first.substring(6, 7).equals("9");
                            ret = isZoom;
                        }
                    }
                }
            } else if (act == XmFeatureAction.FEATURE_Lens_Rotate_Camera) {
                // 需要镜头旋转摄像头
                ret = false;
                if (para != null) {
                    ret = para.toUpperCase().contains("P");
                }
            } else if (act == XmFeatureAction.FEATURE_4G_Camera) {
                // 需要支持4G摄像头
                ret = false;

                // 以 00000 或 01111 开头时取第14位，否则取第9位，为K或者L则支持4G
                if (!TextUtils.isEmpty(first)) {
                    // Same prefix rule shifted: index 13 for the prefixed form, else index 8;
                    // uppercasing lets a lowercase k or l match.
                    if (first.startsWith("00000") || first.startsWith("01111")) {
                        if (first.length() >= 14) {
                            char c = first.toUpperCase().substring(13, 14).equals("K")? 'K' :
                                    first.toUpperCase().substring(13, 14).equals("L") ? 'L' : 'M';
                            ret = c == 'K' || c == 'L';
                        }
                    } else if (first.length() >= 9) {
                        char c = first.toUpperCase().substring(8, 9).equals("K") ? 'K' :
                                first.toUpperCase().substring(8, 9).equals("L") ? 'L' : 'M';
                        ret = c == 'K' || c == 'L';
                    }
                }

                // 参数中含有I的也支持4G
                if (!ret && para != null) {
                    ret = para.toUpperCase().contains("I");
                }
            } else if (act == XmFeatureAction.Feature_360union) {
                // 参数中含有K的设备不能加联动
                ret = true;
                if (para != null) {
                    ret = !para.toUpperCase().contains("K");
                }
            }
        } else {
            ret = false;
        }

        return ret;
    }
}
