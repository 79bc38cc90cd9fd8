/*
 * Holds a fixed region-key-to-IP table, used when no hash is found for a key; most entries are
 * empty.
 */
package com.nordaren.core.biz;

import java.util.HashMap;
import java.util.Map;

public class BizConfig {
    public static final Map<String, String> regionIpMap = new HashMap<String, String>() {{
        put("ca", "203.0.113.10");
        put("fr", "");
        put("ru", "");
        put("sg", "");
        put("sh", "");
        put("sp", "");
    }};
}
