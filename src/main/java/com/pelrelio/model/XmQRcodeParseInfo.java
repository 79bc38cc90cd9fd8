package com.pelrelio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsed form of a '#'-separated QR code string: head sign, device type, add types and device
 * model.
 */
public class XmQRcodeParseInfo {
    public static final String spiltStr = "#";
    public static final String AddHead = "A";
    public static final String AddTypeSO = AddHead + "s";//sound
    public static final String AddTypeWI = AddHead + "w";//wifi
    public static final String AddTypeAP = AddHead + "a";//ap
    /**
     * Add types are "A" plus one character, and any '#' field starting with "A" is collected as an
     * add type.
     */
    public static final String AddTypeSS = AddHead + "o";
    public static final String AddTypeSmartAP = AddHead + "b";//smart ap
    public static final String AddTypeCode = AddHead + "2";//code
    
    public static final String AddType4G = AddHead + "4";//4g
    
    public static final String HeadSignPW = "p:";
    public static final String DeviceTypePT4g = "T4";//4G
    public static final String DeviceTypePTpl = "Tp";
    public static final String DeviceTypePTva = "Tv";
    public static final String DeviceTypePTst = "Ts";
    public static final String DeviceTypePTla = "Tl";
    private String mHeadSign;
    private String mDeviceType;
    private List<String> mAddTypeList;//配置类型,wifi/声波/Ap连接 .. 
    private String mDeviceModel;//设备型号
    public XmQRcodeParseInfo() {
    }
    
    /**
     * Field 0 is the head sign, field 1 is the device type, and the last field is the device
     * model. A string with no '#' gets an empty device type, which no scan screen binds. With exactly
     * two fields, the device type string is also taken as the model, without the trim.
     */
    public static XmQRcodeParseInfo ParseFromString(String codeStr) {
        XmQRcodeParseInfo info = new XmQRcodeParseInfo();
        String[] result = codeStr.split(spiltStr);
        info.setmHeadSign(result[0]);
        info.setmDeviceType(result.length > 1 ? result[1].trim() : "");
        info.setmDeviceModel(result[result.length -1]);//取result的最后一个
        List<String> mAddTypeList = new ArrayList<String>();
        // This scans every field, including the head and the model, so a head or model that starts
        // with "A" is also listed as an add type.
        for (String string : result) {
            if (string.startsWith(AddHead)) {
                mAddTypeList.add(string);
            }
        }
        info.setmAddTypeList(mAddTypeList);
        return info;
    }

    public List<String> getmAddTypeList() {
        return mAddTypeList;
    }


    public String getmDeviceModel() {
        return mDeviceModel;
    }


    public String getmDeviceType() {
        return mDeviceType;
    }


    public String getmHeadSign() {
        return mHeadSign;
    }


    public void setmAddTypeList(List<String> mAddTypeList) {
        this.mAddTypeList = mAddTypeList;
    }


    public void setmDeviceModel(String mDeviceModel) {
        this.mDeviceModel = mDeviceModel;
    }


    public void setmDeviceType(String mDeviceType) {
        this.mDeviceType = mDeviceType;
    }


    public void setmHeadSign(String mHeadSign) {
        this.mHeadSign = mHeadSign;
    }


    public XmQRcodeParseInfo(String mHeadSign, String mDeviceType, List<String> mAddTypeList, String mDeviceModel) {
        super();
        this.mHeadSign = mHeadSign;
        this.mDeviceType = mDeviceType;
        this.mAddTypeList = mAddTypeList;
        this.mDeviceModel = mDeviceModel;
    }
}
