package com.nordaren.core.sysInterface;

/**
 * A player of encrypted streams: the password and the account that owns the device.
 */
public interface IXmSecurityPlayCtrl {
    boolean setSecurityPsw(String psw);

    boolean setOwnerAccount(int cameraId, String owner);

    void clearSecurityPsw();
}
