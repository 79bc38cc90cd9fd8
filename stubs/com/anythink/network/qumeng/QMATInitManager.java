// Stand-in for the Qumeng TopOn adapter's init manager: keeps nothing, as no ad network runs here.
package com.anythink.network.qumeng;

public class QMATInitManager {
    private static final QMATInitManager INSTANCE = new QMATInitManager();

    public static QMATInitManager getInstance() {
        return INSTANCE;
    }

    public void setQMCustomControl(com.qumeng.advlib.core.QMCustomControl value) {
    }
}
