package com.nordaren.core.model;

import java.io.Serializable;

/**
 * Sound settings of a camera: tip, intercom and microphone volumes and switch bits in values
 * (options tells which bits a write changes).
 */
public class XmVolume implements Serializable {
    /**
     * Bit 0, then bits 2 to 11. Bit 1 is used by no type here.
     */
    public enum TipVolumeType {
        StreamType(1), Welcome(1 << 2), NetConnect(1 << 3), DingDong(1 << 4), SsidInput(1 << 5), PswErr(1 << 6),
        UpgradeStart(1 << 7), NetConnectErr(1 << 8), UpgradeSuc(1 << 9), DhcpErr(1 << 10), BreathLightState(1 << 11);
        public final int mType;

        TipVolumeType(int type) {
            this.mType = type;
        }
    }

    /**
     * Bit 12, just above the tip bits, so switches of both kinds fit one int without overlap.
     */
    public enum ExtraType {
        FollowAlarm(1 << 12);
        public final int mType;

        ExtraType(int type) {
            this.mType = type;
        }
    }

    /**
     * Bits 13 to 15, above every switch bit. Example: Welcome | DingDong | MicVolume = 4 + 16 +
     * 32768 = 32788.
     */
    public enum VolumeValueType {
        TipVolume(1 << 13), IntercomVolume(1 << 14), MicVolume(1 << 15);
        public final int mType;

        VolumeValueType(int type) {
            this.mType = type;
        }
    }

    private int control;
    /**
     * Mask over the same bits as values. Only the bits set here are meant to change.
     */
    private int options;
    private int values;
    private int tipvolume;
    private int intercomvolume;
    private int micvolume;

    public XmVolume() {
    }

    public int getControl() {
        return control;
    }

    public void setControl(int control) {
        this.control = control;
    }

    public int getOptions() {
        return options;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public int getValues() {
        return values;
    }

    public void setValues(int values) {
        this.values = values;
    }

    public int getTipvolume() {
        return tipvolume;
    }

    public void setTipvolume(int tipvolume) {
        this.tipvolume = tipvolume;
    }

    public int getIntercomvolume() {
        return intercomvolume;
    }

    public void setIntercomvolume(int intercomvolume) {
        this.intercomvolume = intercomvolume;
    }

    public int getMicvolume() {
        return micvolume;
    }

    public void setMicvolume(int micvolume) {
        this.micvolume = micvolume;
    }
}
