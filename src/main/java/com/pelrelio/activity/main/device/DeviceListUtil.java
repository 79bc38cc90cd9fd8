/*
 * A final class with no members, so it adds no behaviour and cannot be subclassed.
 */
package com.pelrelio.activity.main.device;

public final class DeviceListUtil {
}
