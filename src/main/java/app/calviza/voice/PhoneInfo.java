package app.calviza.voice;

/**
 * 手机信息模型
 *
 */
public class PhoneInfo {

    /**
     * Filled by DataDecoder.decodePhone: imei from the first field, phoneName from the second.
     */
    public String phoneName;    //手机名称
    public String imei;         //手机唯一标识

}
