/*
 * Describes one callback from a file read. It holds an event type chosen from the constants below,
 * playback or conversion progress in milliseconds, and file names used when continuous cloud files
 * follow one another. The fields are private and read through getters; only mNextExitFileName has
 * a setter.
 */
package com.nordaren.core.model;

/**
 * 文件读取监听函数参数
 */
public class XmFileReadEvent {
    /**
     * 事件类型
     */
    private int mEventType;

    /**
     * 文件转换总时间
     */
    private int totalMs;
    /**
     * 文件转换当前时间
     */
    private int curMs;
    /**
     * 不存在的下一个文件名
     */
    private String mNotExitFileName;
    /**
     * 存在的下一个文件名
     */
    private String mNextExitFileName;
    /**
     * 最后一个文件名
     */
    private String mLastFileName;
    /**
     * 文件数据错误
     */
    public static final int        EventDataError                = 9;

    /**
     * 单线文件操作事件
     */

    /**
     * 安全校验通过
     */
    public static final int        EventTypeSecurityOK           = 0;

    /**
     * 文件读取结束
     */
    public static final int        EventTypeFileReadEND           = 1;

    /**
     * 文件读取进度发生变化
     */
    public static final int        EventTypeFileReadTime           = 2;

    /**
     * 文件不是MP4格式
     */
    public static final int        EventTypeFileNotMp4              = 3;

    /**
     * 需要转封装 并回调进度
     */
    public static final int        EventTypeFileTransTime           = 4;
    /**
     * 需要默认密码
     */
    public static final int        EventTypeNeedDefaultPsw          = 5;

    /**
     * 默认密码校验失败
     */
    public static final int        EventTypeDefaultPswError         = 6;

    /**
     * 需要自定义密码
     */
    public static final int        EventTypeNeedCustomPsw           = 7;

    /**
     * 自定义密码密码校验失败
     */
    public static final int        EventTypeCustomPswError          = 8;
    /**
     * 连续文件操作事件
     */

    /**
     * 云连续文件存在下一个文件
     */
    public static final int        EventTypeCloudFileNextFile            = 13;

    /**
     * 云连续文件读取错误
     */
    public static final int        EventTypeCloudFileErr            = 12;


    /**
     * 云连续文件不存在下一个文件
     */
    public static final int        EventTypeCloudFileNextNotExit     = 11;

    /**
     * 云连续文件读取完毕
     */
    public static final int        EventTypeCloudFileReadEnd     = 10;

    /**
     * 获得事件类型
     *
     * @return 事件类型  EventTypeSecurityOK/EventTypeFileTransTime/EventTypeFileReadEND …
     */
    public int getmEventType() {
        // Single-file events use the values 0 to 9 and continuous cloud-file events use 10 to 13,
        // so any value of 10 or more belongs to the cloud sequence.
        return mEventType;
    }

    /**
     * 获取文件当前读取的时间
     */
    public int getCurMs() {
        // Progress is curMs out of getTotalMs; for example, 1500 of 6000 is 25 percent. Both
        // default to 0, so guard against a zero total before dividing.
        return curMs;
    }

    /**
     * 获取文件总时间
     */
    public int getTotalMs() {
        return totalMs;
    }

    public String getmNotExitFileName() {
        return mNotExitFileName;
    }

    public String getmNextExitFileName() {
        return mNextExitFileName;
    }

    public String getmLastFileName() {
        return mLastFileName;
    }

    /**
     * This is the only mutator in the class; it replaces the next existing file name returned by
     * getmNextExitFileName.
     */
    public void setmNextExitFileName(String mNextExitFileName) {
        this.mNextExitFileName = mNextExitFileName;
    }
}
