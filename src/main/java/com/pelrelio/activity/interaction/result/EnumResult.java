/*
 * Names five result kinds, with RESULT_DEFAULT as the first constant.
 */
package com.pelrelio.activity.interaction.result;

public enum EnumResult {
    RESULT_DEFAULT,
    RESULT_LAMP_DELETE,
    RESULT_WAKEUP_SUCCESS,
    RESULT_BIND_MANUAL_NEXT,
    RESULT_SETTING_COMBINE_ALARM
}
