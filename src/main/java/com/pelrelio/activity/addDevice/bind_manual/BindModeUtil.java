/*
 * Maps a deviceType and bindWay pair to display resources for the manual pairing screens.
 * getBindMode fills a BindModeInfo in three passes: the title from getTitleResId, then icon ids
 * and a delay, then the text and detail string. A pair no branch matches keeps the defaults: null
 * icons, delay 0, null text and detail 0. BindManualDetailActivity also calls getTitleResId
 * directly for its header.
 */
package com.pelrelio.activity.addDevice.bind_manual;

import android.content.Context;

import com.pelrelio.R;

public class BindModeUtil {

    /**
     * Only text is resolved through c. titleRes and detailRes come back as resource ids, with 0
     * meaning none was chosen, so a caller that resolves them has to handle 0.
     */
    public static BindModeInfo getBindMode(Context c, int deviceType, int bindWay) {
        BindModeInfo bindModeInfo = new BindModeInfo();
        bindModeInfo.titleRes = getTitleResId(deviceType,bindWay);
        int[] icons = null;
        int delayMillis = 0;
        // Icon pass. Every single-icon case sets delay 0, and a two-icon case sets 1500 or 250
        // when a bindWay branch matches. For example, deviceType 0 with bindWay 1 gives the
        // light/lighting pair and 250.
        if (deviceType == 0) {
            if (bindWay == 0) {
                icons = new int[]{R.drawable.ipc_adddevice_light, R.drawable.ipc_adddevice_lighting};
                delayMillis = 1500;
            } else if (bindWay == 1) {
                icons = new int[]{R.drawable.ipc_adddevice_light, R.drawable.ipc_adddevice_lighting};
                delayMillis = 250;
            } else if (bindWay == 2) {
                icons = new int[]{R.drawable.connect_device_in_lan};
                delayMillis = 0;
            }else if (bindWay == 6) {
                icons = new int[]{R.drawable.ipc_adddevice_light, R.drawable.ipc_adddevice_lighting};
                delayMillis = 250;
            }else if (bindWay == 3) {
                icons = new int[]{R.drawable.ipc_adddevice_light, R.drawable.ipc_adddevice_lighting};
                delayMillis = 1500;
            }
        } else if (deviceType == 1) {
            // For deviceType 1, 2 and 3, the icons are set for any bindWay and only the delay
            // depends on it. An unmatched bindWay, such as 0, keeps the pair with delay 0.
            icons = new int[]{R.drawable.iot_lighton, R.drawable.iot_lightoff};
            if (bindWay == 4) {
                delayMillis = 1500;
            } else if (bindWay == 1) {
                delayMillis = 250;
            }else if (bindWay == 6) {
                delayMillis = 250;
            }
        } else if (deviceType == 2) {
            icons = new int[]{R.drawable.iot_adddevice_light, R.drawable.iot_adddevice_lighting};
            if (bindWay == 4) {
                delayMillis = 1500;
            } else if (bindWay == 1) {
                delayMillis = 250;
            }else if (bindWay == 6) {
                delayMillis = 250;
            }
        } else if (deviceType == 3) {
            icons = new int[]{R.drawable.bs_adddevice_light, R.drawable.bs_adddevice_lighting};
            if (bindWay == 6) {
                delayMillis = 250;
            } else if (bindWay == 2) {
                delayMillis = 1500;
            }
        } else if (deviceType == 4) {
            // deviceType 4 and 5 set icons only for the listed bind ways; any other bind way
            // leaves iconRes null.
            if (bindWay == 5) {
                icons = new int[]{R.drawable.battery_bind};
                delayMillis = 0;
            } else if (bindWay == 6) {
                icons = new int[]{R.drawable.battery_bind};
                delayMillis = 0;
            }
        } else if (deviceType == 5) {
            if (bindWay == 2) {
                icons = new int[]{R.drawable.connect_4g_device_in_lan};
                delayMillis = 0;
            }
        }
        bindModeInfo.iconRes = icons;
        bindModeInfo.delayMillis = delayMillis;

        int detail = 0;
        String text = null;
        // The text pass is independent of the icon pass. A pair can therefore get icons but no
        // text, as with deviceType 4 and bindWay 6, or text but no icons, as with deviceType 5 and
        // bindWay 0.
        if (deviceType == 0) {
            if (bindWay == 0) {
                text = c.getString(R.string.ipc_manual_smart_mode_title);
                detail = R.string.ipc_manual_smart_mode_detail;
            } else if (bindWay == 1) {
                text = c.getString(R.string.ipc_manual_ap_mode_title);
                detail = R.string.ipc_manual_ap_mode_detail;
            } else if (bindWay == 6) {
                // Shares the AP title with bindWay 1 but sets no detail, so detailRes stays 0.
                text = c.getString(R.string.ipc_manual_ap_mode_title);
            } else if (bindWay == 2) {
                text = c.getString(R.string.manual_ipc_wire_title);
                detail = R.string.manual_ipc_wire_detail;
            }else if (bindWay == 3) {
                text = c.getString(R.string.ipc_manual_smart_mode_title);
                detail = R.string.ipc_manual_smart_mode_detail;
            }
        } else if (deviceType == 1) {
            if (bindWay == 4) {
                text = c.getString(R.string.iot_manual_smart_mode_title);
                detail = R.string.iot_manual_smart_mode_detail;
            } else if (bindWay == 1) {
                text = c.getString(R.string.iot_manual_ap_mode_title);
                detail = R.string.iot_manual_ap_mode_detail;
            }else if (bindWay == 6) {
                text = c.getString(R.string.iot_manual_ap_mode_title);
                detail = R.string.iot_manual_ap_mode_detail;
            }
        } else if (deviceType == 2) {
            if (bindWay == 4) {
                text = c.getString(R.string.iot_socket_manual_smart_mode_title);
                detail = R.string.iot_socket_manual_smart_mode_detail;
            } else if (bindWay == 1) {
                text = c.getString(R.string.iot_socket_manual_ap_mode_title);
                detail = R.string.iot_socket_manual_ap_mode_detail;
            }else if (bindWay == 6) {
                // deviceType 2 with bindWay 6 takes the general iot_manual_ap_mode strings, not
                // the socket strings used for bindWay 4 and 1.
                text = c.getString(R.string.iot_manual_ap_mode_title);
                detail = R.string.iot_manual_ap_mode_detail;
            }
        } else if (deviceType == 3) {
            if (bindWay == 6) {
                text = c.getString(R.string.base_station_manual_ap_mode_title);
                detail = R.string.base_station_manual_ap_mode_detail;
            } else if (bindWay == 2) {
                // Sets only the detail, so text stays null for this pair.
                detail = R.string.base_station_manual_wire_detail;
            }
        } else if (deviceType == 4) {
            if (bindWay == 5) {
                text = c.getString(R.string.battery_ipc_manual_smart_mode_title);
                detail = R.string.battery_manual_smart_mode_detail;
            }
        } else if (deviceType == 5) {
            if (bindWay == 2) {
                text = c.getString(R.string.manual_ipc_wire_title);
                detail = R.string.manual_ipc_wire_detail;
            } else {
                // Any bindWay other than 2 builds a three-line text from five strings: the
                // power-on line, then the wait line joined to the ready line by the "or" string
                // with spaces, then the next-to-bind line. This is the only branch that composes
                // its text instead of taking one string.
                text = c.getString(R.string.confirm_power_on) + "\n"
                    + c.getString(R.string.wait_a_moment) + " " + c.getString(R.string.or) + " " + c.getString(R.string.sound_camera_is_ready) + "\n"
                    + c.getString(R.string.click_next_to_bind_4g_device);
            }
        }
        bindModeInfo.text = text;
        bindModeInfo.detailRes = detail;
        return bindModeInfo;
    }

    // The title depends only on the bind way; 0 means no title
    public static int getTitleResId(int deviceType, int bindWay) {
        // bindWay 0, 4 and 5 all give add_wifi. A value with no branch, such as 8 or a negative
        // number, returns this initial 0, which BindManualDetailActivity turns into an empty
        // title.
        int titleRes = 0;
        if (bindWay == 0||bindWay == 4) {
            titleRes = R.string.add_wifi;
        } else if (bindWay == 1) {
            titleRes = R.string.iot_ap_mode;
        } else if (bindWay == 6) {
            titleRes = R.string.smart_ap;
        } else if (bindWay == 2) {
            titleRes = R.string.add_wired;
        } else if (bindWay == 3) {
            titleRes = R.string.add_scan_qr;
        } else if (bindWay == 5) {
            titleRes = R.string.add_wifi;
        } else if (bindWay == 7) {
            titleRes = R.string.iot_add_device;
        }
        return titleRes;
    }

}
