/*
 * Integer codes for a cloud show style: -1 as the default, then 1 through 4.
 */
package com.pelrelio.model;

public class  XmCloudShowStyle {
    public final static  int STATE_DEFAULT = -1;
    public final static  int STATE_POP = 1;
    public final static  int STATE_POINT = 2;
    public final static  int STATE_TEXT = 3;
    public final static  int STATE_NONE = 4;
}
