// Stand-in for the Tianmu TopOn adapter's init manager: keeps nothing, as no ad network runs here.
package com.calrizo.toponadaptertianmu;

public class CalrizoATInitManager {
    private static final CalrizoATInitManager INSTANCE = new CalrizoATInitManager();

    public static CalrizoATInitManager getInstance() {
        return INSTANCE;
    }

    public void setTMATCustomController(CalrizoATCustomController value) {
    }
}
