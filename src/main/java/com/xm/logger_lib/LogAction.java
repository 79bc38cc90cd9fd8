/*
 * Enumerates loggable actions, each with a display name matching the constant and a numeric type
 * from 1 to 6.
 */
package com.xm.logger_lib;

public enum LogAction {
    Login("Login", 1),
    Realplay("Realplay", 2),
    Playback("Playback", 3),
    AddDev("AddDev", 4),
    Init("Init", 5),
    CloudPlayback("CloudPlayback", 6);

    public String mDescribe;
    public int type;

    LogAction(String describe, int type) {
        this.mDescribe = describe;
        this.type = type;
    }
}
