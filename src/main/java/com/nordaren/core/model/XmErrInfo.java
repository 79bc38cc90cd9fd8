/*
 * Describes one failed operation: errId names the interface that failed, errCode gives the error,
 * discribe holds text, and object can carry extra data returned by IOT calls. The class also
 * gathers the int constants that errId and errCode are compared against, plus a few fixed message
 * strings. toString renders an instance as JSON through Gson. Interface IDs and error codes share
 * numbers in places, so a value only has meaning in the field it came from.
 */
package com.nordaren.core.model;

import com.google.gson.Gson;

/**
 *  错误描述
 */
public class XmErrInfo {
    /**
     *  错误接口ID 接口ID少于100位核心板返回的错误码
     *  100开始IPC返回错误码
     */
    public long errId;
    /**
     *  错误码
     */
    public long errCode;
    /**
     * 错误描述
     */
    public String discribe;
    /**
     * IOT接口 过程数据解析后错误描述
     */
    private Object object;
    /**
     *  供IOT调用接口返回过程数据用
     *
     * @return 过程数据
     */
    public Object getObject() {
        // Returned as a plain Object, so the caller casts it to whatever type was stored. It stays
        // null unless setObject has run.
        return object;
    }

    public void setObject(Object object)
    {
        this.object = object;
    }

    @Override
    public String toString() {
        // Gson writes errId, errCode, discribe and object by reflection and skips the static
        // constants. Under Gson's default settings, a null discribe or object is omitted from the
        // JSON.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Leaves object null; call setObject separately when an IOT call returns process data.
     */
    public XmErrInfo(long errId, long errCode, String discribe) {
        super();
        this.errId = errId;
        this.errCode = errCode;
        this.discribe = discribe;
    }

    /**
     * All fields start at Java defaults: errId and errCode are 0, and discribe and object are
     * null.
     */
    public XmErrInfo()
    {
    }

    /**
     * 通用错误 错误码  不需要解析异常
     */
    public static final int ERR_EXCEPTION = 900001;

    /**
     * These message strings can be placed in discribe. Nothing here ties them to a numeric code,
     * so a caller picks the matching ERR_NO value itself.
     */
    public static final String ERR_DISCRIBE_HAVE_NOT_LOGIN        = "you must login first!!";
    public static final String ERR_DISCRIBE_NO_MEMERY             = "have no enough memory in your phone or error path!!";
    public static final String ERR_DISCRIBE_ALREADY_RUNNING       = "task already running!!";
    public static final String ERR_DISCRIBE_ILLEGAL_STATE         = "illegal state!!";

    /**
     * 内部错新 错误码 >= 500000
     */
    public static final int ERR_NO_TASK_ALREADY_RUNNING           = 500001;
    /**
     * Compare codes against these constants directly. ERR_NO_HAVE_NOT_LOGIN (5000010) and
     * ERR_XM_INIT_AQUIRE_FAIL (5000011) are far larger than their neighbours, so a range test such
     * as 500000 to 500010 does not include them.
     */
    public static final int ERR_NO_NOT_INITED                     = 500002;
    public static final int ERR_NO_HAVE_NOT_LOGIN                 = 5000010;
    public static final int ERR_NO_SAME_SERVERCODE                = 500003;
    public static final int ERR_NO_NOTFOUND_DEV                   = 500004;
    public static final int ERR_NO_NOSDKMETA                      = 500005;
    public static final int ERR_NO_VERIFY_LIMIT                   = 500006;
    public static final int ERR_NO_PTZ_PATH_ERR                   = 500007;
    public static final int ERR_NO_PTZ_EXEC_ERR                   = 500008;
    public static final int ERR_NO_PTZ_EXEC_ALREADY_RUNING        = 500009;
    public static final int ERR_NO_BIND_CHECK_ERR                 = 500010;
    public static final int ERR_XM_INIT_AQUIRE_FAIL               = 5000011;
    public static final int ERR_NO_ILLEGAL_STATE                  = 500000;

    /**
     * 1206 lies in the same range as ERR_ON_USER_LOGINREPEAT (1201) and
     * CSP_ERROR_MGR_SIGNIN_ERROR_SESSION_ID (1203), which are declared further down.
     */
    public static final int ERR_NO_IOT_SESSION_ERROR = 1206; // 该连接从来未与服务器建立连接
    /**
     * 用户错误 错误码
     */
    public static final int ERR_NO_USER_NOTEXIST                  = 102;
    /**
     * The value 104 equals ERR_ID_LOGOUT, and ERR_NO_USER_NOTEXIST (102) equals
     * ERR_ID_GET_DEVICES. These codes must therefore be checked against errCode, never against
     * errId.
     */
    public static final int ERR_NO_USER_KEYERR                    = 104;
    public static final int ERR_NO_USER_SEND_VERIFYCODE           = 800;
    public static final int ERR_NO_USER_VERIFYCODE_NULL           = 801;
    public static final int ERR_NO_USER_VERIFYCODE_WRONG          = 802;
    /**
     * 分享错误 错误码
     */
    public static final int ERR_NO_SHARE_TO_OWNER                 = 416;
    public static final int ERR_NO_SHARE_COUNT_LIMIT              = 417;
    public static final int ERR_NO_SHARE_NOT_OWNER                = 418;
    /**
     * 其它错误 错误码
     */
    public static final int ERR_NO_HAVE_NO_MEMERY                 = 600010;
    /**
     * 40002 to 40004 run consecutively, and none of them equals an interface ID or another code in
     * this class.
     */
    public static final int ERR_NO_PERMISSION_DENIED              = 40002;
    public static final int ERR_NO_FEATURE_DENIED                 = 40003;
    public static final int ERR_NO_PLAYID_ERROR                   = 40004;
    /**
     * 12005 belongs to the same 1200x series as the socket codes 12000 to 12003 below, but it is
     * declared here.
     */
    public static final int ERR_NO_DEVICE_OFFLINE                 = 12005;
    /**
     * 30001 is the only value in the 30000 range.
     */
    public static final int ERR_NO_INIT_PARSEIP                   = 30001;

    /**
     * 参数错误
     */
    public static final int ERR_PARAM_ERR                         = -101;
    /**
     * ERR_PARAM_ERR (-101) and ERR_ID_Relocate (-100) are the only negative constants here. -101
     * is a different value from ERR_NO_ILLEGAL_PARAM (14000), so a check against one parameter
     * error does not match the other.
     */
    public static final int ERR_ID_Relocate                       = -100;

    /**
     * 网络请求错误
     */
    /**
     * 创建socket失败
     */
    public static final int ERR_NO_SOCKET_CREATE = 12000;
    /**
     * 连接socket服务失败
     */
    public static final int ERR_NO_SOCKET_CONNECT = 12001;
    /**
     * socket绑定失败
     */
    public static final int ERR_NO_SOCKET_BIND = 12002;
    /**
     * socket消息发送错误
     */
    public static final int ERR_NO_SEND_FAILED = 12003;

    /**
     * 网络超时
     */
    public static final int ERR_ON_TIMEOUT =15000;
    /**
     * 数据不匹配，原始数据已经回收
     */
    public static final int ERR_NO_DATA_NOMATCH = 13000;
    /**
     * 参数错误
     */
    public static final int ERR_NO_ILLEGAL_PARAM = 14000;
    /**
     * 正在下载JPG
     */
    public static final int ERR_NO_PICDOWNING = 16000;

    /**
     *服务授信错误
     */
    public static final int ERR_ON_USER_LOGINREPEAT = 1201;

    /**
     * 11510 continues the 11501-to-11509 server and device series that appears later in the class.
     */
    public static final int CSP_ERROR_MGR_CONN = 11510;//不可连接服务器

    /**
     * 1203 falls between ERR_ON_USER_LOGINREPEAT (1201) and ERR_NO_IOT_SESSION_ERROR (1206), and
     * none of these three equals any other code here.
     */
    public static final int CSP_ERROR_MGR_SIGNIN_ERROR_SESSION_ID = 1203;//授信失败
    /***
     * 文件错误
     */
    public static final int ERR_NO_HAVE_NO_TFCARD =  600013;
    /**
     * The file and TF-card codes 600011 to 600013 share the 6000xx block with
     * ERR_NO_HAVE_NO_MEMERY (600010); ERR_NO_CREATE_FILE (600011) is declared further down.
     */
    public static final int ERR_NO_RECORD_TIME_TOO_SHORT =  600012;
    /**
     * The player security and file codes run from 100001 to 100008 in declaration order. They are
     * distinct from every other constant here, and the ERR_ID values sit far below, between 100
     * and 197.
     */
    public static final int ERR_NO_PLAER_SECURITY_DEFAULT_NEED = 100001;
    public static final int ERR_NO_PLAER_SECURITY_DEFAULT_ERR = 100002;
    public static final int ERR_NO_PLAER_SECURITY_CUSTOM_NEED = 100003;
    public static final int ERR_NO_PLAER_SECURITY_CUSTOM_ERR = 100004;
    public static final int ERR_NO_PLAER_SECURITY_DATA_ERR = 100005;
    public static final int ERR_NO_PLAYER_FILE_ERR = 100006;
    public static final int ERR_NO_LAN_IPC_CANNOT_ACCESS = 100007;
    public static final int ERR_NO_LAN_IPC_MAC_DIFFERENT = 100008;

    public static final int ERR_DownCloud_NO_FILE = 60001;
    public static final int ERR_DownCloud_credential_ERR = 60002;
    public static final int ERR_NO_CREATE_FILE = 600011;
    /**
     * 服务器错误
     */
    public static final int ERR_NO_MGR_NOLINK   = 11501;
    public static final int ERR_NO_VIDEO_NOLINK = 11502;
    /**
     * 设备当前离线
     */
    public static final int ERR_NO_IPC_NOLINK   = 11503;
    /**
     * 11503 to 11509, together with CSP_ERROR_MGR_CONN at 11510, form one consecutive block.
     */
    public static final int ERR_NO_LOGIN_NOLINK = 11504;
    public static final int ERR_NO_IPC_NOIP     = 11505;
    public static final int ERR_NO_IPC_CONN     = 11506;
    public static final int ERR_NO_LOGIN_CONN   = 11507;
    public static final int ERR_NO_IPC_UPGRADEING = 11508;
    public static final int ERR_NO_NOTSUPPORT   = 11509;

    /**
     * 设备不存在
     */
    public static final int ERR_NO_DEVICE_NOT_EXIST = 50001;
    /**
     * 接口ID
     */
    public static final int ERR_ID_CheckVerifyCode              = 118;

    /**
     * These are interface IDs for errId, and no two positive ERR_ID values are equal, so each
     * errId maps to one call. The values do not follow a get-before-set pattern: GetLanguage 133
     * and GetVolume 127 sit below their setters, while GETPTZTRACK 174 and GETRECRRDTIME 181 sit
     * above theirs. Look each one up rather than deriving it from a neighbour.
     */
    public static final int ERR_ID_GetVerifyCode                = 117;
    public static final int ERR_ID_CheckAccountExist            = 119;
    public static final int ERR_ID_RegisterAccount              = 120;
    public static final int ERR_ID_ModifyDevname                = 137;
    public static final int ERR_ID_GetLanguage                  = 133;
    public static final int ERR_ID_SetLanguage                  = 134;
    public static final int ERR_ID_SetAlarmSwitch               = 136;
    public static final int ERR_ID_Reboot                       = 164;
    public static final int ERR_ID_BindDev                      = 147;
    public static final int ERR_ID_StartUpgrade                 = 148;
    public static final int ERR_ID_StopUpgrade                  = 149;
    public static final int ERR_ID_AlarmPicDownload             = 121;
    public static final int ERR_ID_TalkState                    = 122;
    public static final int ERR_ID_LoginDemoAccount             = 146;
    public static final int ERR_ID_GetDeviceVersion             = 145;
    public static final int ERR_ID_GetAppVersion                = 144;
    public static final int ERR_ID_DeleteShareDev               = 142;
    public static final int ERR_ID_ShareDev                     = 141;
    public static final int ERR_ID_GetUuidBySsid                = 140;
    public static final int ERR_ID_GetCameraId                  = 139;
    public static final int ERR_ID_GetBindstate                 = 138;
    public static final int ERR_ID_DeleteDev                    = 143;
    public static final int ERR_ID_GetTimezone                  = 131;
    public static final int ERR_ID_GetWifi                      = 129;
    public static final int ERR_ID_SET_SECURITY                 = 165;
    public static final int ERR_ID_GET_Camera_Info              = 196;
    public static final int ERR_ID_GET_DEVICES                  = 102;
    public static final int ERR_ID_SEARCH_FILE                  = 101;
    /**
     * 100 is the lowest interface ID, and no constant here uses the values 157 to 162.
     */
    public static final int ERR_ID_INIT                         = 100;
    public static final int ERR_ID_LOGIN                        = 103;
    public static final int ERR_ID_LOGOUT                       = 104;
    public static final int ERR_ID_MGR_SIGNIN                   = 105;
    public static final int ERR_ID_ONLINE_QUERY                 = 106;
    public static final int ERR_ID_PLAYBACK_LOCK                = 107;
    public static final int ERR_ID_PLAYBACK_UNLOCK              = 108;
    public static final int ERR_ID_PLAYBACK_PLAY                = 109;
    public static final int ERR_ID_REAL_LOCK                    = 110;
    public static final int ERR_ID_REAL_UNLOCK                  = 111;
    public static final int ERR_ID_REAL_PLAY                    = 112;
    public static final int ERR_ID_REAL_STOP                    = 113;
    public static final int ERR_ID_REAL_SWITCH_STREAM           = 114;
    public static final int ERR_ID_RESET_PSW                    = 115;
    public static final int ERR_ID_RESET_PSW_EX                 = 116;
    public static final int ERR_ID_CtrlTalk                     = 123;
    public static final int ERR_ID_SendTalkData                 = 124;
    public static final int ERR_ID_CtrlBright                   = 125;
    public static final int ERR_ID_Brightness                   = 126;
    public static final int ERR_ID_GetVolume                    = 127;
    public static final int ERR_ID_SetVolume                    = 128;
    public static final int ERR_ID_GetTFCard                    = 130;
    public static final int ERR_ID_SetTimezone                  = 132;
    public static final int ERR_ID_GetAlarmSwitch               = 135;
    public static final int ERR_ID_Capture                      = 153;
    public static final int ERR_ID_SetMotionParam               = 154;
    public static final int ERR_ID_GetMotionParam               = 155;
    public static final int ERR_ID_PTZ                          = 156;
    public static final int ERR_ID_CHECKJPG                     = 166;
    public static final int ERR_ID_Calibrate                    = 163;
    public static final int ERR_ID_GETCONFIGALL                 = 167;
    public static final int ERR_ID_SETENCRYPTION                = 168;
    public static final int ERR_ID_CHECKFILE                    = 170;
    public static final int ERR_ID_DECRYPTIONFILE               = 169;
    public static final int ERR_ID_GETENCRYPTION                = 172;
    public static final int ERR_ID_FORMATTFCARD                 = 171;
    public static final int ERR_ID_GETPTZTRACK                  = 174;
    public static final int ERR_ID_SETPTZTRACK                  = 173;
    public static final int ERR_ID_GETPTZTGUARD                 = 176;
    public static final int ERR_ID_SETPTZTGUARD                 = 175;
    public static final int ERR_ID_SETAP                 = 177;

    public static final int ERR_ID_GETLMPARAM                 = 179;
    public static final int ERR_ID_SETLMPARAM                 = 178;
    public static final int ERR_ID_SETRECRRDTIME                 = 180;
    public static final int ERR_ID_GETRECRRDTIME                 = 181;

    public static final int ERR_ID_GetVersion                 = 182;

    public static final int ERR_ID_GetFwParams                 = 183;

    public static final int ERR_ID_GetLocalNetType                 = 184;

    public static final int ERR_ID_SetRecordStorageLocation                 = 185;
    public static final int ERR_ID_GetRecordStorageLocation                 = 186;
    public static final int ERR_ID_MakeSeverPublishOrderToIPC                 = 187;
    public static final int ERR_ID_DownCloud = 188;
    /**
     * 150 to 152 fill the gap between ERR_ID_StopUpgrade (149) and ERR_ID_Capture (153).
     */
    public static final int ERR_ID_SetInstallState = 150;
    public static final int ERR_ID_GetInstallState = 151;
    public static final int ERR_ID_GetDevUsers = 152;

    /**
     * 191, 189 and 190 are declared out of numeric order; GetTrackState and SetTrackState take the
     * lower two.
     */
    public static final int ERR_ID_GetCloudOrder = 191;
    public static final int ERR_ID_GetTrackState = 189;
    public static final int ERR_ID_SetTrackState = 190;
    public static final int ERR_ID_SetIPCledCommomparas = 192;
    public static final int ERR_ID_GetIPCledCommomparas = 193;
    public static final int ERR_ID_GetDeviceNetConfig = 194;
    public static final int ERR_ID_SetDeviceNetConfig = 195;
    /**
     * 197 is the highest interface ID; ERR_ID_GET_Camera_Info takes 196.
     */
    public static final int ERR_ID_GetDeviceApInfo = 197;

}
