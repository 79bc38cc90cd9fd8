/*
 * Holds one device's identity, ownership, type, server address and IPC network settings as a
 * serializable bean, with getters and setters that read and write the fields directly. The
 * ownership and type predicates compare the stored ints against fixed values. getSupportHDLevel
 * reads one digit out of the mDevPara string. toString renders the fields as JSON through Gson,
 * and deepClone copies the whole object graph by Java serialization.
 */
package com.nordaren.core.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 设备
 */
public class XmDevice implements Serializable {

    /**
     * These are ownership values for mOwnerType. isOwner and isShared test the literals 0 and 1,
     * which equal Owner and Share, and no predicate tests for Shake.
     */
    public final static int Owner = 0;
    public final static int Share = 1;
    public final static int Shake = 2;
    /**
     * Pelrelio, Card, Demo and LanDev form a separate group whose values overlap the ownership
     * constants; CardEx repeats the value 3 of LanDev.
     */
    public final static int Pelrelio = 0;
    public final static int Demo = 2;
    public final static int Card = 1;
    public final static int LanDev = 3;
    public final static int PW = -1;
    public final static int CardEx = 3;
    /**
     * The schedule attached to this device is part of the serialized object graph, so deepClone
     * can only succeed when a non-null schedule is itself serializable.
     */
    private XmSchedule schedule;
    /**
     * IOT_SMART_SOCKET has the value 1, the same as Share and Card, and SMART_IPC has 0, the same
     * as Owner and Pelrelio. The group a number belongs to therefore comes from the field it is
     * stored in, not from the number itself.
     */
    public final static int IOT_SMART_SOCKET= 1;
    public final static int IOT_SMART_LAMP = 3;
    /**
     * isBaseStationDevice and isLowPowerDevice each test exactly one of these two values, so a
     * device of type 11 is not reported as a base station.
     */
    public final static int BASE_STATION = 10; // 基站
    public final static int BASE_STATION_LOW_POWER = 11; // 基站低功耗
    public final static int SMART_IPC = 0;
    /**
     * 设备所在server的唯一识别码
     **/
    private String mServerCode;
    /**
     * 设备名称
     **/
    private String mName;
    /**
     * 设备UUID
     **/
    private String mUuid;
    /**
     * 设备权限/卡码/设备次序/是否NVR下设备等与原设备特性有关系的内容
     **/
    private String mDevPara;
    /**
     * 设备类型  LAN Demo 卡加办 公版
     **/
    private int mDevType;
    /**
     * 是否所属用户 0owner/1share/2demo
     **/
    private int mOwnerType;
    /**
     * 对外协议id 界面操作均用这个ID
     **/
    private int mCameraId;
    /**
     * 服务器IP地址
     **/
    private long mMgrIp;
    /**
     * ipc 网络信息
     */
    public String mIpcIp;
    /**
     * These fields are public like mIpcIp, so direct field access and the getters and setters
     * below act on the same values.
     */
    public String mIpcSubMask;
    public String mIpcGateWay;
    public int mIpcTcpPort;

    private XmDeviceLowPowerState lowPowerState;
    /**
     * 获取设备名称
     *
     * @return 设备名称
     */
    public String getmName() {
        return mName;
    }

    public XmDeviceLowPowerState getLowPowerState() {
        return lowPowerState;
    }

    public void setLowPowerState(XmDeviceLowPowerState lowPowerState) {
        this.lowPowerState = lowPowerState;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    private int parentId;

    /**
     * 设置设备名称
     *
     * @param name 设备名称
     */
    public void setmName(String name) {
        this.mName = name;
    }

    /**
     * 获取设备UUID
     *
     * @return 设备UUID
     */
    public String getmUuid() {
        return mUuid;
    }

    /**
     * Leaves every field at its Java default: strings are null and numbers are 0. Until setters
     * run, mOwnerType 0 makes isOwner return true, and mDevType 0 equals SMART_IPC.
     */
    public XmDevice()
    {

    }
    /**
     * 设置设备UUID
     *
     * @param uuid 设备UUID
     */
    public void setmUuid(String uuid) {
        this.mUuid = uuid;
    }

    /**
     * 获取设备权限/卡码/设备次序/是否NVR下设备等与原设备特性有关系的内容
     *
     * @return 设备权限
     */
    public String getmDevPara() {
        return mDevPara;
    }

    /**
     * 设置设备权限/卡码/设备次序/是否NVR下设备等与原设备特性有关系的内容
     *
     * @param devPara 设备权限
     */
    public void setmDevPara(String devPara) {
        this.mDevPara = devPara;
    }

    /**
     * 获取设备所在服务器地址
     *
     * @return 服务器地址
     */
    public long getmMgrIp() {
        return mMgrIp;
    }

    /**
     * 设置设备所在服务器地址
     *
     * @param mgrIp 服务器地址
     */
    public void setmMgrIp(long mgrIp) {
        this.mMgrIp = mgrIp;
    }

    /**
     * 获取设备类型
     *
     * @return devType
     */
    public int getmDevType() {
        return mDevType;
    }

    /**
     * 设置设备类型
     *
     * @param devType 设备类型
     */
    public void setmDevType(int devType) {
        this.mDevType = devType;
    }

    /**
     * 是否所属用户
     *
     * @return 0owner/1share/2demo
     */
    public int getmOwnerType() {
        return mOwnerType;
    }

    /**
     * 设置设备所属用户
     *
     * @param ownerType 0owner/1share/2demo
     */
    public void setmOwnerType(int ownerType) {
        this.mOwnerType = ownerType;
    }

    public boolean isOwner()
    {
        return getmOwnerType() == 0;
    }

    public boolean isShared()
    {
        return getmOwnerType() == 1;
    }

    /**
     * Returns 1 when mDevPara is empty or has fewer than 14 characters; otherwise it parses the
     * single character at index 9. For example, "000000000300000" gives 3. A non-digit at that
     * position throws inside the try, and the method also returns 1. A digit 0 is returned as 0,
     * not replaced by 1.
     */
    public int getSupportHDLevel(){
        if(TextUtils.isEmpty(mDevPara) || mDevPara.length() < 14){
            return 1;
        }
        Integer level = null;
        try
        {
            level =  Integer.valueOf(mDevPara.substring(9,10));
        }catch (Exception e)
        {

        }
        return level == null ? 1:level;
    }

    /**
     * 获取对外协议id
     *
     * @return 对外协议id
     */
    public int getmCameraId() {
        return mCameraId;
    }

    /**
     * 设置对外协议id
     *
     * @param mCameraId 对外协议id
     */
    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    /**
     * 获取设备所在server的唯一识别码
     *
     * @return devServer code
     */
    public String getmServerCode() {
        return mServerCode;
    }

    /**
     * 设置服务器的唯一识别码
     *
     * @param mServerCode devServer code
     */
    public void setmServerCode(String mServerCode) {
        this.mServerCode = mServerCode;
    }

    public boolean isBaseStationDevice()
    {
        return mDevType == BASE_STATION;
    }

    public boolean isLowPowerDevice()
    {
        return mDevType == BASE_STATION_LOW_POWER;
    }

    public String getmIpcIp() {
        return mIpcIp;
    }

    public void setmIpcIp(String mIpcIp) {
        this.mIpcIp = mIpcIp;
    }

    public String getmIpcSubMask() {
        return mIpcSubMask;
    }

    public void setmIpcSubMask(String mIpcSubMask) {
        this.mIpcSubMask = mIpcSubMask;
    }

    public String getmIpcGateWay() {
        return mIpcGateWay;
    }

    public void setmIpcGateWay(String mIpcGateWay) {
        this.mIpcGateWay = mIpcGateWay;
    }

    public int getmIpcTcpPort() {
        return mIpcTcpPort;
    }

    public void setmIpcTcpPort(int mIpcTcpPort) {
        this.mIpcTcpPort = mIpcTcpPort;
    }

    public XmSchedule getSchedule() {
        return schedule;
    }

    public void setSchedule(XmSchedule schedule) {
        this.schedule = schedule;
    }

    /**
     * devType is stored in mDevType; mOwnerType and mServerCode keep their defaults after this
     * constructor.
     */
    public XmDevice(int cameraId, String uuid, String name, String devPara,
                    long mgrIp, int devType) {
        super();
        this.mCameraId = cameraId;
        this.mUuid = uuid;
        this.mName = name;
        this.mDevPara = devPara;
        this.mMgrIp = mgrIp;
        this.mDevType = devType;
    }

    @Override
    public String toString() {
        // Gson serializes instance fields by reflection and leaves out static constants and, by
        // default, null fields. The JSON therefore includes the public IPC fields, schedule and
        // lowPowerState when they are set.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Copies the whole object graph by writing this object to an in-memory ObjectOutputStream and
     * reading it back, so schedule and lowPowerState become new instances too. Any failure, such
     * as a non-serializable referenced object, is caught and printed, and the method returns null,
     * which callers must check.
     */
    public XmDevice deepClone(){
        try {
            // 将对象写到流里
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            // 从流里读出来
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            return (XmDevice) (oi.readObject());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
