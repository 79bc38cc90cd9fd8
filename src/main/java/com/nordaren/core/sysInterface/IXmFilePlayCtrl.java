package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmCloudFileInfo;
import com.nordaren.core.model.XmJpgCheckAck;
import com.nordaren.core.view.decoderView.IXmGlView;

/**
 * 文件回放接口
 */
public interface IXmFilePlayCtrl extends INordaRenCaptureCtrl,IXmSecurityPlayCtrl,IXmIntercepter,IXmPlayerCtrl,INordaRenRecordCtrl ,INordaRenStreamCalculator{

    /**
     * 回放的摄像头Id
     * @param cameraId
     */
    void setCurCameraId(int cameraId);

    /**
     * 停止回放
     * @param cameraType
     * @return
     */
    boolean stopFile(int cameraType);

    /**
     * 注册文件读取监听
     * @param l 详见{@link OnXmFileReadListener}
     */
    void registerFileReadListener(OnXmFileReadListener l);

    /**
     *  文件读取监听解注册
     * @param l 详见{@link OnXmFileReadListener}
     */
    void unregisterFileReadListener(OnXmFileReadListener l);

    /**
     * 获取文件安全类型
     * @param path
     * @return  安全类型 @XmSecurityType
     */
    int getFileSecurityType(String path) ;

    /**
     * 检查安全文件
     * @param path
     * @return  @XmCheckSecRusult
     */
    int checkSecurityFile(String path);

    /**
     * 是否正在文件回放
     * @return
     */
    boolean isFileplaying();

    /**
     * 是否正在云存储回放
     * @return
     */
    boolean isCloudFileplaying();

    /**
     * 播放云存储文件
     * @param view 播放视图
     * @param info 录像文件信息，详见{@link XmCloudFileInfo}
     * @return @XmResult
     */
    int playCloudFile(IXmGlView view, XmCloudFileInfo info);

    /**
     * Query only. It reports whether a decryption started with startDecryptionFile is still
     * running. finishDecryptionFile is the call that ends one.
     */
    boolean isDecrypting();
    /**
     * 播放单个云存储文件
     * @param view 播放视图
     * @param uniqueKey 文件唯一标识
     * @return @XmResult
     */
    int playOneCloudFile(IXmGlView view, String uniqueKey);

    /**
     * Takes no key or view, so it moves on from whatever cloud file session is current. The
     * boolean reports whether the move was accepted.
     */
    boolean jumpToNextCFile();

    /**
     * 停止云存储文件
     * @return
     */
    boolean stopCloudFile(int streamType);

    /**
     * 停止文件解密
     * @return
     */
    boolean finishDecryptionFile();

    /**
     * 开始文件解密
     * @param path 文件路径
     * @param passwd16Byte 16字节密码
     * @return false 失败，true 成功
     */
    boolean startDecryptionFile(String path, String passwd16Byte);

    /**
     * 云存储文件暂停
     * @return
     */
    boolean pauseCloud();

    /**
     * 云存储文件恢复
     * @return
     */
    boolean resumeCloud();

    /**
     * 注册云存储文件下载回调接口
     * @param cb
     */
    void registerOnCloudFileDownListener(OnCloudFileDownLoadListener cb);

    /**
     * 解注册云存储文件下载回调
     */
    void unregisterOnCloudFileDownListener();

    /**
     * 播放本地图片
     * @param view 播放视图
     * @param path  图片所在路径
     * @return @XmResult
     */
    int playJpg(IXmGlView view, String path);

    /**
     * 播放报警图片
     * @param alarmType 报警类型
     * @param view 播放视图
     * @param path  图片所在路径
     * @return @XmResult
     */
    int playAlarmJpg(int alarmType, IXmGlView view, String path);

    /**
     * 停止图片播放
     * @return
     */
    boolean stopJpg(int jpgType);

    /**
     * 暂停播放
     * @return
     */
    boolean pause();

    /**
     * 恢复播放
     * @return
     */
    boolean resume();

    /**
     * 是否正在播放图片
     * @return
     */
    boolean isJpgPlaying();

    /**
     * 检查图片状态
     * @param path
     * @return @XmJpgCheckAck
     */
    XmJpgCheckAck checkJpg(String path);

    /**
     * The alarm variant of checkJpg. The alarmType passed here should match the one given to
     * playAlarmJpg for the same path, so both calls treat the file the same way.
     */
    XmJpgCheckAck checkAlarmJpg(int alarmType, String path);

    /**
     * 解密本地图片
     * @param jpgPath
     * @param passwd16Byte
     * @return
     */
    boolean decryptionJpg(String jpgPath, String passwd16Byte) ;

    /**
     * Sibling of getFileSecurityType for picture files. The returned int is a security type code,
     * not a success flag.
     */
    int getJpgSecurityType(String path);

    /**
     * 注册jpg解码监听
     * @param listener
     */
    void registerOnJpgDecodedListener(OnJpgDecodedListener listener);

    /**
     * 解注册jpg解码监听
     * @param listener
     */
    void unregisterOnJpgDecodedListener(OnJpgDecodedListener listener);



    boolean setSecurity(String securityPsw, String ownerAccount, boolean isDefaultPsw);

    void clearSecurityPsw();

    boolean setRecordListener(OnXmRecordEventListener listener);

    boolean startRecord(String path, boolean flag);

    long stopRecord();

    boolean xmCapture(String path, boolean flag1, boolean flag2);
}
