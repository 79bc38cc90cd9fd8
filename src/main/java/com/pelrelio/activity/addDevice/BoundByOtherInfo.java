package com.pelrelio.activity.addDevice;

/**
 * A device that another account has already bound: its uuid and what the SDK tells of the owner.
 */
public class BoundByOtherInfo {
    public String uuid;
    public String owner;

    /**
     * Plain holder; both fields stay public and can change.
     */
    public BoundByOtherInfo(String uuid, String owner) {
        this.uuid = uuid;
        this.owner = owner;
    }
}
