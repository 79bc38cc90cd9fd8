/*
 * Supplies the extras Bundle that BizActivityUtil's helpers pass to a launched screen.
 */
package com.pelrelio.activity.interaction;

import android.os.Bundle;

public interface BundleProvider {
    Bundle toBundle();
}
