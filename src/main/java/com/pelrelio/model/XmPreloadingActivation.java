package com.pelrelio.model;

/**
 * A device's preloaded activation record, attached to its list item when the list has one; its
 * style picks how the item shows it.
 */
public class XmPreloadingActivation {
    /**
     * -1 means no style has been set.
     */
    public int style = -1;

    public int getStyle() {
        return style;
    }
}
