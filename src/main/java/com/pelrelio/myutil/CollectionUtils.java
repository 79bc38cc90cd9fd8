/*
 * Null-safe checks for an empty list and for a float array of exact length.
 */
package com.pelrelio.myutil;

import java.util.List;

public class CollectionUtils {

    public static <T> boolean isEmpty(List<T> list) {
        return list==null || list.isEmpty();
    }

    public static boolean hasLength(float[] data, int length) {
        return data!=null && data.length==length;
    }
}
