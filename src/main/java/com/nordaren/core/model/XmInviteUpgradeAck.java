package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Progress of a firmware upgrade.
 */
public class XmInviteUpgradeAck implements Serializable {
    private int mCameraId;
    private int mCmd;
    private int mDownpos;
    private int mErrcode;

    public XmInviteUpgradeAck() {
    }

    /**
     * Four ints in field order: camera, command, download position, error code; a swap compiles
     * silently, so keep the order.
     */
    public XmInviteUpgradeAck(int mCameraId, int mCmd, int mDownpos, int mErrcode) {
        this.mCameraId = mCameraId;
        this.mCmd = mCmd;
        this.mDownpos = mDownpos;
        this.mErrcode = mErrcode;
    }

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    public int getmCmd() {
        return mCmd;
    }

    public void setmCmd(int mCmd) {
        this.mCmd = mCmd;
    }

    public int getmDownpos() {
        return mDownpos;
    }

    public void setmDownpos(int mDownpos) {
        this.mDownpos = mDownpos;
    }

    public int getmErrcode() {
        return mErrcode;
    }

    public void setmErrcode(int mErrcode) {
        this.mErrcode = mErrcode;
    }
}
