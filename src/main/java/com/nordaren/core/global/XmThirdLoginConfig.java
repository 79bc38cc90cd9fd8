/*
 * Maps the third-party login type codes 10, 11 and 12 to short tags.
 */
package com.nordaren.core.global;

import java.util.HashMap;

public class XmThirdLoginConfig {
    public static final HashMap<Integer, String> loginNames = new HashMap<Integer, String>() {
        { put(10, "wx"); }
        { put(11, "qq"); }
        { put(12, "wb"); }
    };

    /**
     * Wraps the tag in hashes, for example 11 gives "#qq#"; an unknown type gives "##".
     */
    public static String getLoginTag(int loginType) {
        String type = loginNames.get(loginType);
        return "#" + (type == null ? "" : type) + "#";
    }

}
