/*
 * Publishes a fixed set of 22 product identifier strings as one shared list. It is built with
 * double-brace initialization, an anonymous ArrayList subclass filled in its instance initializer,
 * so it keeps insertion order and stays mutable. Final only pins the reference, and an entry added
 * or removed by any caller is seen by every other reader.
 */
package com.pelrelio.multi_flavor.google_billing;

import java.util.ArrayList;
import java.util.List;

public class GoogleBillingConfig {

    public static final List<String> DEFAULT_SKU_LIST = new ArrayList<String>() {{
        add("360eyespro_e_7_31");
        add("360eyespro_e_7_180");
        add("360eyespro_e_7_365");
        add("360eyespro_e_7_365_5");
        add("360eyespro_e_15_31");
        add("360eyespro_e_15_180");
        add("360eyespro_e_15_365");
        add("360eyespro_e_30_31");
        add("360eyespro_e_30_180");
        add("360eyespro_e_30_365");
        add("360eyespro_e_30_365_5");
        add("360eyespro_c_7_31");
        add("360eyespro_c_7_180");
        add("360eyespro_c_7_365");
        add("360eyespro_c_7_365_5");
        add("360eyespro_c_15_31");
        add("360eyespro_c_15_180");
        add("360eyespro_c_15_365");
        add("360eyespro_c_30_31");
        add("360eyespro_c_30_180");
        add("360eyespro_c_30_365");
        add("360eyespro_c_30_365_5");
    }};

}
