/*
 * Lists stream quality modes, each tagged with an int value that groups them. Five modes share 0,
 * the two fluency modes share 1, and the adaptive mode has 2.
 */
package com.nordaren.core.model;

public enum XmStreamMode
{
    /**
     * 3M超清
     */
    Mode2K(0),

    /**
     * 3M高清
     */
    Mode3MP(0),

    /**
     * Fhd
     */
    ModeFhd(0),

    /**
     * 高清
     */
    ModeHd(0),

    /**
     * 超高清
     */
    ModelUltraHD_DR(0),


    /**
     * 流畅_超大
     */
    ModeFluency_DR(1),

    /**
     * 流畅
     */
    ModeFluency(1),

    /**
     * 自适应
     */
    ModeAdapter(2);


    /**
     * Values repeat across constants, so a mode cannot be recovered from its value alone; name()
     * or ordinal() tells the modes apart.
     */
    public int value;
    XmStreamMode(int v){
        value = v;

    }
}
