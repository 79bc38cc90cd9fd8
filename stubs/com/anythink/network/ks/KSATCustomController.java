// Stand-in for the Kuaishou TopOn adapter's controller holder.
package com.anythink.network.ks;

import com.kwad.sdk.api.KsCustomController;

public abstract class KSATCustomController {
    public abstract KsCustomController getKsCustomeController();
}
