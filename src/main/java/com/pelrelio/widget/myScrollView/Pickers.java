package com.pelrelio.widget.myScrollView;

/**
 * One entry of PickerScrollView: the text it shows.
 */
public class Pickers {
    /**
     * This is the text the entry shows; getShowConetnt returns the same value.
     */
    public final String showConetnt;

    public Pickers(String showConetnt) {
        this.showConetnt = showConetnt;
    }

    public String getShowConetnt() {
        return showConetnt;
    }
}
