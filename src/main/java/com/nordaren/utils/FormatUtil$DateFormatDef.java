/*
 * Holds date and time pattern strings as constants on a source-retention annotation, so the
 * annotation is dropped at compile time while the constants stay usable.
 */
package com.nordaren.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FormatUtil$DateFormatDef {
    String Format_yMd = "yyyyMMdd";
    String Format_yMdHms = "yyyyMMdd HH:mm:ss";
    String Format_yMd_WithHor = "yyyy-MM-dd";
    String Format_yMd_WithSlash = "yyyy/MM/dd";
    String Format_Md_WithHor = "MM-dd";
    String Format_Md_WithSlash = "MM/dd";
    String Format_Hm = "HH:mm";
    String Format_Hms = "HH:mm:ss";
}
