package com.nordaren.core.sysInterface;

/**
 * A camera player (live or recorded): start state, stop, stream password and local recording.
 */
public interface INordaRenCtrl extends IXmSecurityPlayCtrl, IXmPlayerCtrl {
    boolean isPlaying();

    boolean isPlayProcessing();

    boolean xmStop(int playId);

    boolean xmAddSecurityListener(OnSecurityListener listener);

    boolean xmRemoveSecurityListener(OnSecurityListener listener);

    boolean setSecurity(String securityPsw, String ownerAccount, boolean isDefaultPsw);

    /**
     * Same signature as in IXmSecurityPlayCtrl, so one implementation serves both declarations.
     */
    void clearSecurityPsw();

    boolean setRecordListener(OnXmRecordEventListener listener);

    boolean startRecord(String path, boolean flag);

    long stopRecord();

    boolean xmCapture(String path, boolean flag1, boolean flag2);
}
