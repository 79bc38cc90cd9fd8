package com.nordaren.utils;

/**
 * Same as ScreenUtils.
 */
public class ScreenUtil extends ScreenUtils {
}
