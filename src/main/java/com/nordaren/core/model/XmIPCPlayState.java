/*
 * Play-state codes for an IPC, numbered 1 to 4; no constant uses 0.
 */
package com.nordaren.core.model;

/**
 * IPC 播放状态
 */
public class XmIPCPlayState {

    public static final int IPC_NOACTIVE = 1;
    public static final int IPC_PLAYVIDEO = 2;
    public static final int IPC_PLAYBACK = 3;
    public static final int IPC_NR = 4;

}
