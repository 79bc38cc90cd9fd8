package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Length of one video frame's data.
 */
public class XmVideoDateLegth implements Serializable {
    /**
     * An int length, so one frame's data must stay below 2^31 bytes. No sign check is made.
     */
    private int dateLegth;

    public XmVideoDateLegth() {
    }

    public XmVideoDateLegth(int dateLegth) {
        this.dateLegth = dateLegth;
    }

    public int getDateLegth() {
        return dateLegth;
    }

    public void setDateLegth(int dateLegth) {
        this.dateLegth = dateLegth;
    }
}
