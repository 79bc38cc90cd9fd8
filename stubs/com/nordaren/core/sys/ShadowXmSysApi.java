package com.nordaren.core.sys;

import android.text.format.Time;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmCloudResultCode;
import com.nordaren.core.model.XmCloudeOrderInfo;
import com.nordaren.core.model.XmAllConfigInfo;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceBriefInfo;
import com.nordaren.core.model.XmDeviceNetworkConfig;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFwParams;
import com.nordaren.core.model.XmLanSearchInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmNetworkInfo;
import com.nordaren.core.model.XmRecordStorageLocation;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmUserRightABS;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmSchedule;
import com.nordaren.core.model.XmTrackState;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.model.xmAddUserREQ;
import com.nordaren.core.model.xmCode;
import com.nordaren.core.model.xmDeleteAccount;
import com.nordaren.core.model.xmVerifyAccountREQ;
import com.nordaren.core.model.xmVerifycodeREQ;
import com.pelrelio.myutil.IpUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for the maker's native camera library behind XmSysApi (and the cloud and cameras
 * behind it), as a Robolectric shadow of its natives. It keeps in memory the accounts (password
 * kept as its MD5), their devices with each device's settings, alarms and recorded files, and a
 * camera on the LAN that no one has bound. A new account gets two demo cameras; at login it posts
 * their online state and their pending alarms to the registered event distributor. A wrong
 * password or verification code is refused with the service's error code. No video: streams
 * deliver no frames. Natives not written here answer Robolectric's default (false, 0 or null).
 */
@Implements(XmSysApi.class)
public class ShadowXmSysApi {

    /** A camera and its settings as the camera itself holds them. */
    static final class Camera {
        final XmDevice device;
        int ownerUserId;
        boolean online = true;
        XmSchedule schedule;
        int zoneType = 14;
        int language = 1;
        int installState = 0;
        final XmVolume volume = new XmVolume();
        final XmLedBright led = new XmLedBright();
        com.nordaren.core.model.XmLampControl lamp = new com.nordaren.core.model.XmLampControl();
        XmMotionParam motion = new XmMotionParam();
        /** The camera's one alarm: its switch state (0 off, 1 normal, 2 PIR), each kind's mode, sensitivities. */
        XmAlarmInfo alarm = new XmAlarmInfo(1);
        { // each alarm kind's mode (all off) and the reserved flags
            alarm.mode = new int[4];
            alarm.reserve = new int[4];
        }
        XmRecordTime recordTime = new XmRecordTime(0, 86399, 0);
        XmEncryption encryption = new XmEncryption();
        XmTrackState track = new XmTrackState(0);
        XmRecordStorageLocation location = new XmRecordStorageLocation();
        XmRtspSetting onvif = new XmRtspSetting(0, "");
        /** 1 while the camera takes its Wi-Fi address by DHCP, 0 once it keeps it as static. */
        int dhcp = 1;
        String apPsw = "";
        final XmWifi wifi = new XmWifi();
        final List<XmTFCard> tfCards = new ArrayList<>();
        final List<XmRemoteFile> files = new ArrayList<>();
        final List<XmAlarmFile> alarms = new ArrayList<>();
        final List<XmSharedUserInfo> shares = new ArrayList<>();
        /** The cloud's plan for this camera (provider 0: none) and the clips that it keeps. */
        final XmCloudeOrderInfo order = new XmCloudeOrderInfo();
        final List<XmCloudInfo> cloud = new ArrayList<>();
        String cloudToken;
        /** Alarms not yet pushed to the owner's phone. */
        final List<XmAlarm> pending = new ArrayList<>();

        Camera(int cameraId, String uuid, String name, String ip) {
            device = new XmDevice(cameraId, uuid, name, "", 0, 0);
            device.setmOwnerType(XmDevice.Owner);
            // The service lists every camera with its server code; here all are on the common one.
            device.setmServerCode("");
            device.setmIpcIp(ip);
            device.setmIpcTcpPort(8000);
            device.setmIpcSubMask("255.255.255.0");
            device.setmIpcGateWay("192.168.1.1");
            volume.setTipvolume(60);
            volume.setIntercomvolume(70);
            volume.setMicvolume(80);
            volume.setValues(XmVolume.TipVolumeType.Welcome.mType | XmVolume.TipVolumeType.NetConnect.mType);
            led.setMode(0);
            led.setValue(128);
            encryption.setLevel(1);
            wifi.setCurrentssid("Home-WiFi");
            wifi.setWifiDb(4);
            wifi.setMac("00:12:34:56:78:" + String.format("%02x", cameraId % 256));
            wifi.setLocalIp(0x6401A8C0 + ((cameraId % 100) << 24));
            wifi.setVersion("V3.02.80_C1W(2024)"); // the firmware names the model between '_' and '('; a C1W unless set
            tfCards.add(new XmTFCard(0, 0, 32L * 1024, 20L * 1024));
            // The wall clock, not the host runtime's fake clock of this instrumented package.
            long now = clock.instant().getEpochSecond();
            long day = java.time.LocalDate.now(clock).atStartOfDay(clock.getZone()).toEpochSecond();
            // Today's recordings (10 min, 2 h apart, an alarm in each) and the cloud's clips (5 min,
            // an hour before each) lie before now, the last recording ending 2 min before it; in
            // the small hours they draw closer, then shorter, to fit between midnight and now.
            long room = Math.min(120, (now - day) / 4);
            long length = Math.min(600, (now - day - room) / 4);
            double gaps = Math.min(1, (now - day - room - length) / 18000.0);
            for (int i = 0; i < 3; i++) {
                long start = now - room - length - Math.round(7200 * (2 - i) * gaps);
                files.add(remoteFile(cameraId, "rec_" + i + ".mp4", start, start + length));
                alarms.add(new XmAlarmFile(101, start + length / 10, start + length / 10 + Math.max(1, length / 20)));
                long clipStart = start - Math.round(3600 * gaps);
                XmCloudInfo clip = new XmCloudInfo(100 + i, (int) clipStart, (int) (clipStart + Math.max(1, length / 2)), null);
                clip.setCloudFilePath("/cloud/" + cameraId + "/clip_" + i + ".mp4");
                cloud.add(clip);
            }
            // and a clip that the cloud kept of yesterday
            XmCloudInfo kept = new XmCloudInfo(101, (int) (day - 86400 + 32400), (int) (day - 86400 + 32700), null);
            kept.setCloudFilePath("/cloud/" + cameraId + "/clip_3.mp4");
            cloud.add(kept);
            long last = alarms.get(alarms.size() - 1).getStartTime();
            pending.add(new XmAlarm(0, 0, 1, last, last + 30, cameraId, 0, 0, cameraId, (int) (last % 100000), 1));
        }
    }

    static final class Account {
        final String name;
        String pswMd5;
        final int userId;
        final List<Integer> cameras = new ArrayList<>();

        Account(String name, String pswMd5, int userId) {
            this.name = name;
            this.pswMd5 = pswMd5;
            this.userId = userId;
        }
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<Integer, Camera> cameras = new LinkedHashMap<>();
    private static final Map<String, Integer> verifyCodes = new LinkedHashMap<>();
    /** Seeded, so that a rerun of the same steps is sent the same codes. */
    private static final Random random = new Random(1);
    private static int nextUserId = 100;
    private static int nextCameraId = 1001;
    /** The wall clock by which a new camera's recordings of today are placed; a test may set another hour. */
    public static java.time.Clock clock = java.time.Clock.systemDefaultZone();
    private static Account current;
    /** Goes up whenever a device is bound to, shared with or taken from an account. */
    private static int listVersion = 1;
    private static boolean inited;
    private static XmSysEventDistributor distributor;
    private static XmErrInfo lastError;

    static {
        // A camera on the LAN that no account has bound yet.
        Camera lan = new Camera(nextCameraId++, "LANCAM-0000001", "Camera", "192.168.1.64");
        lan.ownerUserId = 0;
        lan.device.setmDevPara("IPC365-C1W");
        lan.wifi.setVersion("V3.02.80_IPC365-C1W(2024)");
        cameras.put(lan.device.getmCameraId(), lan);
    }

    // ---------------------------------------------------------------- helpers

    static XmRemoteFile remoteFile(int cameraId, String name, long startSec, long endSec) {
        Time s = new Time();
        s.set(startSec * 1000L);
        Time e = new Time();
        e.set(endSec * 1000L);
        XmRemoteFile f = new XmRemoteFile(name, "/record/" + name, s, e, startSec * 1000L, endSec * 1000L, 4L * 1024 * 1024);
        f.setmCameraId(cameraId);
        return f;
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            return "";
        }
    }

    private static <T> T fail(int errId, int errCode, String what) {
        lastError = new XmErrInfo(errId, errCode, what);
        return null;
    }

    private static boolean failed(int errId, int errCode, String what) {
        fail(errId, errCode, what);
        return false;
    }

    private static void post(int eventId, Object data) {
        if (distributor != null) {
            XmSysEventDistributor.EventInfo info = new XmSysEventDistributor.EventInfo();
            info.eventId = eventId;
            info.eventData = data;
            distributor.postEvent(info);
        }
    }

    /** The camera if the logged-in account owns it or has it shared, or with no account (local mode) the one whose hot spot the phone is on. */
    private static Camera mine(int cameraId) {
        Camera c = cameras.get(cameraId);
        if (current == null && c != null && onItsHotSpot(c)) {
            return c;
        }
        if (current == null || c == null || !current.cameras.contains(cameraId)) {
            fail(200, XmErrInfo.ERR_NO_NOTFOUND_DEV, "no such device");
            return null;
        }
        return c;
    }

    private static Camera online(int cameraId) {
        Camera c = mine(cameraId);
        if (c != null && !c.online) {
            fail(200, XmErrInfo.ERR_NO_DEVICE_OFFLINE, "device offline");
            return null;
        }
        return c;
    }

    private static Camera addCamera(Account owner, String uuid, String name) {
        Camera c = new Camera(nextCameraId++, uuid, name, "192.168.1." + (100 + cameras.size()));
        c.ownerUserId = owner.userId;
        cameras.put(c.device.getmCameraId(), c);
        owner.cameras.add(c.device.getmCameraId());
        listVersion++;
        return c;
    }

    private static Account createAccount(String name, String pswMd5) {
        Account a = new Account(name, pswMd5, nextUserId++);
        accounts.put(name, a);
        for (Camera c : new Camera[]{addCamera(a, "DEMO" + a.userId + "A", "Living room"), addCamera(a, "DEMO" + a.userId + "B", "Front door")}) {
            // A demo camera comes with a 30-day plan that keeps 7 days of clips, begun a week ago.
            long now = java.time.Instant.now().getEpochSecond();
            c.order.setCloud_provider_id(1);
            c.order.setConfig("1|7");
            c.order.setCloud_enable_state(true);
            c.order.setDevice_id(c.device.getmCameraId());
            c.order.setUser_id(a.userId);
            c.order.setOrder_start_time((int) (now / 86400 * 86400 - 7 * 86400));
            c.order.setOrder_end_time((int) (now / 86400 * 86400 + 30 * 86400));
        }
        // The front-door camera turns its head (side-look type): it can sweep a panorama.
        cameras.get(a.cameras.get(1)).device.setmDevType(2);
        // Its model has a dimmable light (W), a floodlight (D) and a PIR sensor (R), whose firmware
        // keeps one combined alarm (motion and PIR): level 3, a 5 s window, push and sound off.
        cameras.get(a.cameras.get(1)).device.setmDevPara("C13-WDR");
        XmAlarmInfo combined = cameras.get(a.cameras.get(1)).alarm;
        combined.mode = new int[16];
        combined.reserve2 = new byte[62];
        combined.combindMpMode = 3;
        combined.mpCombindTime = 5;
        // and runs newer firmware, whose alarms the app reads from the card's index and the cloud.
        cameras.get(a.cameras.get(1)).wifi.setVersion("IPC_C13-WDR(2024)_V3.16.10");
        return a;
    }

    private static XmAccount toXmAccount(Account a, String psw) {
        return new XmAccount(a.name, psw, XmSysDataDef.XmLoginInfo.UserType_PELRELIO, 0x0A00000A, a.userId);
    }

    private static XmDevice copy(Camera c) {
        XmDevice d = c.device.deepClone();
        d.setmOwnerType(c.ownerUserId == current.userId ? XmDevice.Owner : XmDevice.Share);
        return d;
    }

    private static boolean checkCode(String account, String code) {
        Integer issued = verifyCodes.get(account);
        if (issued == null) {
            return failed(101, XmErrInfo.ERR_NO_USER_VERIFYCODE_NULL, "no verification code sent");
        }
        if (!String.valueOf(issued).equals(code)) {
            return failed(101, XmErrInfo.ERR_NO_USER_VERIFYCODE_WRONG, "wrong verification code");
        }
        return true;
    }

    /** A new verification code for an account, printed as a mail server's outbox would show it. */
    private static int issueCode(String account) {
        int code = 100000 + random.nextInt(900000);
        verifyCodes.put(account, code);
        System.out.println("[account service] verification code for " + account + ": " + code);
        return code;
    }

    /** The code the service sent for an account (as its e-mail would show it), or null. */
    /** The camera comes on line (or goes off): it tells the service, which tells the app. */
    public static void setOnline(int cameraId, boolean online) {
        Camera c = cameras.get(cameraId);
        if (c != null) {
            c.online = online;
            post(online ? 1002 : 1003, cameraId);
        }
    }

    public static Integer verifyCodeOf(String account) {
        return verifyCodes.get(account);
    }

    // ---------------------------------------------------------------- system

    @Implementation
    protected boolean native_xmInit(XmSysDataDef.XmInitInfo info) {
        inited = true;
        return true;
    }

    @Implementation
    protected void native_registeEventDistributor(XmSysEventDistributor eventDistributor) {
        distributor = eventDistributor;
    }

    @Implementation
    protected XmErrInfo native_getErrData() {
        return lastError;
    }

    @Implementation
    protected void native_cacheErrData(int cameraId, int channel, String data) {
        lastError = new XmErrInfo(cameraId, channel, data);
    }

    @Implementation
    protected String native_getAppCommonConf(String key) {
        return "";
    }

    /** The cloud's own hosts are this machine, where this stand-in answers for them; other names go to the system's resolver ("" when it has no IPv4 answer). */
    @Implementation
    protected String native_getIPV4DNSWithHostName(String name) {
        if (name.endsWith(".camera-cloud.example") || name.endsWith(".camera-service.example")) {
            return "127.0.0.1";
        }
        try {
            for (java.net.InetAddress a : java.net.InetAddress.getAllByName(name)) {
                if (a instanceof java.net.Inet4Address) {
                    return a.getHostAddress();
                }
            }
        } catch (java.net.UnknownHostException e) {
            // no answer
        }
        return "";
    }

    // ---------------------------------------------------------------- accounts

    @Implementation
    protected Boolean native_xmCheckAccountExist(String account) {
        return accounts.containsKey(account);
    }

    @Implementation
    protected boolean native_xmGetVerifyCode(String account, int type, int language) {
        issueCode(account);
        return true;
    }

    @Implementation
    protected xmCode native_getVerificationCode(xmVerifycodeREQ req) {
        return new xmCode(issueCode(req.getUserName()), "");
    }

    @Implementation
    protected Integer native_xmCheckVerifyCode(String account, String code) {
        Integer issued = verifyCodes.get(account);
        return issued == null ? 1 : String.valueOf(issued).equals(code) ? 0 : 2;
    }

    @Implementation
    protected boolean native_xmRegisterAccount(String account, String password, String verifyCode, int type) {
        if (accounts.containsKey(account)) {
            return failed(101, 103, "account exists");
        }
        if (!checkCode(account, verifyCode)) {
            return false;
        }
        verifyCodes.remove(account);
        createAccount(account, md5(password));
        return true;
    }

    /** code1 is MD5(password), code2 is MD5(code1 + verification code). */
    @Implementation
    protected boolean native_addUser(xmAddUserREQ req) {
        String name = req.getUserName();
        Integer issued = verifyCodes.get(name);
        if (accounts.containsKey(name) || issued == null || !md5(req.getCode1() + issued).equals(req.getCode2())) {
            return failed(101, XmErrInfo.ERR_NO_USER_VERIFYCODE_WRONG, "register refused");
        }
        verifyCodes.remove(name);
        createAccount(name, req.getCode1());
        return true;
    }

    @Implementation
    protected XmAccount native_xmLogin(XmSysDataDef.XmLoginInfo info) {
        Account a = accounts.get(info.username);
        if (a == null) {
            return fail(100, XmErrInfo.ERR_NO_USER_NOTEXIST, "account does not exist");
        }
        if (!a.pswMd5.equals(md5(info.psw))) {
            return fail(100, XmErrInfo.ERR_NO_USER_KEYERR, "wrong password");
        }
        current = a;
        for (int id : a.cameras) {
            Camera c = cameras.get(id);
            if (c.online) {
                post(1002, id);
            }
            for (XmAlarm alarm : c.pending) {
                alarm.setmClientId(a.userId);
                post(1004, alarm);
            }
            c.pending.clear();
        }
        return toXmAccount(a, info.psw);
    }

    @Implementation
    protected XmAccount native_xmLoginDemoAccount(int mtu) {
        Account a = accounts.get("demo");
        if (a == null) {
            a = createAccount("demo", md5(""));
        }
        current = a;
        XmAccount x = toXmAccount(a, "");
        x.setDemo(true);
        return x;
    }

    @Implementation
    protected boolean native_xmLogout() {
        current = null;
        return true;
    }

    @Implementation
    protected String native_xmGetSessionId() {
        return current == null ? null : md5("session" + current.userId);
    }

    @Implementation
    protected boolean native_xmResetPswByVerifyCode(String account, String pwd, String verifyCode) {
        Account a = accounts.get(account);
        if (a == null) {
            return failed(101, XmErrInfo.ERR_NO_USER_NOTEXIST, "account does not exist");
        }
        if (!checkCode(account, verifyCode)) {
            return false;
        }
        verifyCodes.remove(account);
        a.pswMd5 = md5(pwd);
        return true;
    }

    @Implementation
    protected boolean native_xmResetPswByPsw(String account, String oldPwd, String newPwd) {
        Account a = accounts.get(account);
        if (a == null || !a.pswMd5.equals(md5(oldPwd))) {
            return failed(101, XmErrInfo.ERR_NO_USER_KEYERR, "wrong password");
        }
        a.pswMd5 = md5(newPwd);
        return true;
    }

    /** pass is MD5(password); a right one is answered with a verification code (as for deleting the account), a wrong one with null. */
    @Implementation
    protected xmCode native_VerifyAccount(xmVerifyAccountREQ req) {
        Account a = accounts.get(req.getUser_name());
        if (a == null || !a.pswMd5.equals(req.getPass())) {
            return null;
        }
        return new xmCode(issueCode(a.name), "");
    }

    @Implementation
    protected boolean native_VerifyNetwork(xmVerifyAccountREQ req) {
        Account a = accounts.get(req.getUser_name());
        return a != null && a.pswMd5.equals(req.getPass());
    }

    /** code is MD5(username + MD5(password) + verification code). */
    @Implementation
    protected boolean native_deleteAccount(xmDeleteAccount req) {
        Account a = accounts.get(req.getUserName());
        Integer issued = verifyCodes.get(req.getUserName());
        if (a == null || issued == null || !md5(a.name + a.pswMd5 + issued).equals(req.getCode())) {
            return failed(101, XmErrInfo.ERR_NO_USER_VERIFYCODE_WRONG, "delete refused");
        }
        accounts.remove(a.name);
        if (current == a) {
            current = null;
        }
        return true;
    }

    // ---------------------------------------------------------------- manager (cloud) connection

    @Implementation
    protected boolean native_xmMgrSignin() {
        return current != null || failed(0, XmErrInfo.CSP_ERROR_MGR_CONN, "not logged in");
    }

    @Implementation
    protected boolean native_SetMgrConnect(XmMgrBaseConnect connect) {
        return connect != null;
    }

    /** The camera at that LAN address takes the phone's time. */
    @Implementation
    protected boolean native_xmSyncLanIpcTime(String ip) {
        for (Camera c : cameras.values()) {
            if (c.online && c.device.getmIpcIp().equals(ip)) {
                return true;
            }
        }
        return failed(0, XmErrInfo.ERR_NO_NOTFOUND_DEV, "no camera at " + ip);
    }

    @Implementation
    protected boolean native_SetMgrDisConnect() {
        post(1001, null);
        return true;
    }

    @Implementation
    protected boolean native_xmDisconnectMgr() {
        post(1001, null);
        return true;
    }

    // ---------------------------------------------------------------- devices

    /** The camera's on/off schedule: read back when onlyGet is 1, else replaced and returned. */
    @Implementation
    protected XmSchedule native_XmSchedule(XmSchedule s) {
        Camera c = online(s.getCameraId());
        if (c == null) {
            return null;
        }
        if (s.getOnlyGet() == 1) {
            if (c.schedule == null) {
                c.schedule = new XmSchedule();
                c.schedule.setCameraId(s.getCameraId());
                c.schedule.setItems(new ArrayList<>());
            }
            return c.schedule;
        }
        c.schedule = s;
        return s;
    }

    /** When the account's device list last changed, and whether it has cameras. */
    @Implementation
    protected XmUserRightABS native_xmGetUserRightABS() {
        if (current == null) {
            return null;
        }
        XmUserRightABS r = new XmUserRightABS();
        r.setLast_modify_time(listVersion);
        r.setHas_ipc_dev(current.cameras.isEmpty() ? 0 : 1);
        return r;
    }

    @Implementation
    protected List<XmDevice> native_xmGetDeviceListFromNet() {
        if (current == null) {
            return fail(0, XmErrInfo.ERR_NO_HAVE_NOT_LOGIN, XmErrInfo.ERR_DISCRIBE_HAVE_NOT_LOGIN);
        }
        List<XmDevice> list = new ArrayList<>();
        for (int id : current.cameras) {
            list.add(copy(cameras.get(id)));
        }
        return list;
    }

    @Implementation
    protected List<XmDevice> native_xmGetDeviceListFromNetABS(String sessionId) {
        return native_xmGetDeviceListFromNet();
    }

    @Implementation
    protected List<XmDeviceBriefInfo> native_xmGetDeviceListFromNetBrief(String sessionId) {
        List<XmDevice> list = native_xmGetDeviceListFromNet();
        if (list == null) {
            return null;
        }
        List<XmDeviceBriefInfo> brief = new ArrayList<>();
        for (XmDevice d : list) {
            XmDeviceBriefInfo b = new XmDeviceBriefInfo();
            b.setmCameraId(d.getmCameraId());
            b.setOwnerType(d.getmOwnerType());
            brief.add(b);
        }
        return brief;
    }

    @Implementation
    protected boolean native_xmGetOnlineState(int cameraId) {
        Camera c = mine(cameraId);
        if (c != null && c.online) {
            post(1002, cameraId); // the service answers the query with the camera's online event
        }
        return c != null && c.online;
    }

    @Implementation
    protected boolean native_xmCheckConnectIPCServer(int cameraId, int timeOut) {
        if (timeOut == 23456) { // the device service of a camera's hot spot, asked by the gateway address
            return JoiningCamera.onHotSpot(phoneSsid()) != null;
        }
        return online(cameraId) != null;
    }

    /** Binds a camera found on the LAN (by uuid), or a new one, to the logged-in account. */
    @Implementation
    protected XmDevice native_xmBindDevice(String uuid, String devName) {
        if (current == null) {
            return fail(0, XmErrInfo.ERR_NO_HAVE_NOT_LOGIN, XmErrInfo.ERR_DISCRIBE_HAVE_NOT_LOGIN);
        }
        for (Camera c : cameras.values()) {
            if (c.device.getmUuid().equals(uuid)) {
                if (c.ownerUserId != 0) {
                    return fail(147, 407, "device bound by " + (c.ownerUserId == current.userId ? "you" : "another account"));
                }
                c.ownerUserId = current.userId;
                current.cameras.add(c.device.getmCameraId());
                return copy(c);
            }
        }
        Camera c = addCamera(current, uuid, devName == null || devName.isEmpty() ? "Camera" : devName);
        String joined = JoiningCamera.takeJoinedWifi(uuid);
        if (joined != null) { // it reports the Wi-Fi it joined
            c.wifi.setCurrentssid(joined);
        }
        return copy(c);
    }

    @Implementation
    protected Integer native_xmGetDevBindState(String uuid) {
        for (Camera c : cameras.values()) {
            if (c.device.getmUuid().equals(uuid)) {
                return c.ownerUserId == 0 ? 0 : current != null && c.ownerUserId == current.userId ? 1 : 2;
            }
        }
        return 0;
    }

    @Implementation
    protected boolean native_xmDeleteDevice(int cameraId, String devName) {
        Camera c = mine(cameraId);
        if (c == null) {
            return false;
        }
        current.cameras.remove((Integer) cameraId);
        listVersion++;
        if (c.ownerUserId == current.userId) {
            c.ownerUserId = 0;
            for (Account a : accounts.values()) {
                a.cameras.remove((Integer) cameraId);
            }
        }
        return true;
    }

    @Implementation
    protected boolean native_xmModifyDevName(int cameraId, String name) {
        Camera c = mine(cameraId);
        if (c == null) {
            return false;
        }
        c.device.setmName(name);
        return true;
    }

    @Implementation
    protected Integer native_xmShareDevice(int cameraId, String account, String devName, String id, String domain) {
        Camera c = mine(cameraId);
        Account to = accounts.get(account);
        if (c == null || to == null) {
            return fail(0, XmErrInfo.ERR_NO_USER_NOTEXIST, "no such account");
        }
        if (c.ownerUserId != current.userId) {
            return fail(0, XmErrInfo.ERR_NO_SHARE_NOT_OWNER, "not the owner");
        }
        if (to == current) {
            return fail(0, XmErrInfo.ERR_NO_SHARE_TO_OWNER, "shared to owner");
        }
        if (!to.cameras.contains(cameraId)) {
            to.cameras.add(cameraId);
            c.shares.add(new XmSharedUserInfo(to.userId, to.name));
        }
        return to.userId;
    }

    @Implementation
    protected boolean native_xmDeleteShareDevice(int cameraId, int shareId) {
        Camera c = mine(cameraId);
        if (c == null) {
            return false;
        }
        for (Account a : accounts.values()) {
            if (a.userId == shareId) {
                a.cameras.remove((Integer) cameraId);
            }
        }
        c.shares.removeIf(s -> s.getAuthorizeId() == shareId);
        return true;
    }

    @Implementation
    protected List<XmSharedUserInfo> native_xmGetDeviceSharedInfo(int cameraId) {
        Camera c = mine(cameraId);
        return c == null ? null : new ArrayList<>(c.shares);
    }

    /** Every camera on the LAN answers, whether bound or not. */
    @Implementation
    protected int native_xmBeginSearchDevInLan(XmLanSearchInfo info) {
        if (info.getLanSearchCb() != null) {
            for (Camera c : cameras.values()) {
                info.getLanSearchCb().onSearchedLanDev(c.device.deepClone());
            }
        }
        return 0;
    }

    /** Whether the phone is on the camera's own hot spot ("IPC365_AP-" and its uuid's last 4 characters). */
    private static boolean onItsHotSpot(Camera c) {
        String uuid = c.device.getmUuid();
        return phoneSsid().equals("IPC365_AP-" + uuid.substring(Math.max(0, uuid.length() - 4)));
    }

    /** On a camera's own hot spot that camera answers, as a LAN device. */
    @Implementation
    protected int native_xmBeginSearchDevInApTCP(XmLanSearchInfo info) {
        for (Camera c : cameras.values()) {
            if (onItsHotSpot(c) && info.getLanSearchCb() != null) {
                XmDevice d = c.device.deepClone();
                d.setmOwnerType(3);
                info.getLanSearchCb().onSearchedLanDev(d);
            }
        }
        return 0;
    }

    @Implementation
    protected boolean native_xmEndSearchDevInLan() {
        return true;
    }

    // ---------------------------------------------------------------- device settings

    @Implementation
    protected XmAllConfigInfo native_xmGetAllConfigInfo(int cameraId) {
        Camera c = online(cameraId);
        if (c == null) {
            return null;
        }
        XmAllConfigInfo all = new XmAllConfigInfo();
        all.setLanguageType(c.language);
        all.setZoneType(c.zoneType);
        all.setInstallState(c.installState);
        all.setBrightness(c.led.getValue());
        all.setLedMode(c.led.getMode());
        all.setVersion(c.wifi.getVersion());
        all.setWifi(c.wifi);
        all.setTfCard(new ArrayList<>(c.tfCards));
        all.setEncryption(c.encryption);
        all.setLocation(c.location);
        all.setMotionParam(c.motion);
        all.setAlarmSwitch(c.alarm);
        all.setSwitchAlarm(c.alarm);
        all.setVolume(c.volume);
        all.setmTrackState(c.track);
        XmFwParams fw = new XmFwParams();
        fw.setValue1(0x4001A8C0);
        all.setFwParams(fw);
        return all;
    }

    @Implementation
    protected XmWifi native_xmGetWifi(int cameraId) {
        Camera c = online(cameraId);
        return c == null ? null : c.wifi;
    }

    @Implementation
    protected XmTimezone native_xmGetZonetype(int cameraId) {
        Camera c = online(cameraId);
        return c == null ? null : new XmTimezone(c.zoneType);
    }

    /** Callers pass the zone index, then the phone's time in seconds. */
    @Implementation
    protected boolean native_xmSetZonetype(int cameraId, int zoneType, long phoneTimeSec) {
        Camera c = online(cameraId);
        if (c == null) {
            return false;
        }
        c.zoneType = zoneType;
        return true;
    }

    @Implementation
    protected XmLanguage native_xmGetLangType(int cameraId) {
        Camera c = online(cameraId);
        return c == null ? null : new XmLanguage(c.language);
    }

    @Implementation
    protected boolean native_xmSetLangType(int cameraId, int lang) {
        Camera c = online(cameraId);
        if (c == null) {
            return false;
        }
        c.language = lang;
        return true;
    }

    @Implementation
    protected Integer native_xmGetInstallState(int cameraId) {
        Camera c = online(cameraId);
        return c == null ? null : c.installState;
    }

    @Implementation
    protected boolean native_xmSetInstallState(int cameraId, int state) {
        Camera c = online(cameraId);
        if (c == null) {
            return false;
        }
        c.installState = state;
        return true;
    }

    @Implementation
    protected XmVolume native_xmGetVolume(int cameraId) {
        Camera c = online(cameraId);
        return c == null ? null : c.volume;
    }

    @Implementation
    protected XmVolume native_ipc_getVolumeWithExtra(int cameraId) {
        return native_xmGetVolume(cameraId);
    }

    /** Sets the switch bits named in options, and the volumes whose bits are in options. */
    @Implementation
    protected boolean native_xmSetVolume(int cameraId, XmVolume v) {
        Camera c = online(cameraId);
        if (c == null) {
            return false;
        }
        int options = v.getOptions();
        c.volume.setValues((c.volume.getValues() & ~options) | (v.getValues() & options));
        if ((options & XmVolume.VolumeValueType.TipVolume.mType) != 0) {
            c.volume.setTipvolume(v.getTipvolume());
        }
        if ((options & XmVolume.VolumeValueType.IntercomVolume.mType) != 0) {
            c.volume.setIntercomvolume(v.getIntercomvolume());
        }
        if ((options & XmVolume.VolumeValueType.MicVolume.mType) != 0) {
            c.volume.setMicvolume(v.getMicvolume());
        }
        return true;
    }

    @Implementation
    protected XmLedBright native_xmGetBrightness(int cameraId) {
        Camera c = online(cameraId);
        return c == null ? null : c.led;
    }

    @Implementation
    protected XmLedBright native_xmGetLmParam(int cameraId) {
        return native_xmGetBrightness(cameraId);
    }

    /** Callers pass the brightness, then the mode. */
    @Implementation
    protected boolean native_xmCtrlBright(int cameraId, int bright, int mode) {
        Camera c = online(cameraId);
        if (c == null) {
            return false;
        }
        c.led.setMode(mode);
        c.led.setValue(bright);
        return true;
    }

    @Implementation
    protected boolean native_xmSetLmParam(int cameraId, XmLedBright led) {
        Camera c = online(cameraId);
        if (c == null) {
            return false;
        }
        c.led.setMode(led.getMode());
        c.led.setValue(led.getValue());
        c.led.setValues(led.getValues());
        return true;
    }

    @Implementation
    protected com.nordaren.core.model.XmLampControl native_GetIPCledCommomparas(int cameraId) {
        Camera c = online(cameraId);
        return c == null ? null : c.lamp;
    }

    @Implementation
    protected boolean native_SetIPCledCommomparas(int cameraId, com.nordaren.core.model.XmLampControl control) {
        Camera c = online(cameraId);
        if (c == null) {
            return false;
        }
        for (int k = 0; k < control.getValues().length; k++) { // the camera takes only the values that the control opts
            if ((control.getOpts() & (1 << k)) != 0) {
                c.lamp.addSingleLampPara(k, control.getValues()[k]);
            }
        }
        return true;
    }

    @Implementation
    protected XmMotionParam native_xmGetMotionParam(int cameraId) {
        Camera c = online(cameraId);
        return c == null ? null : c.motion;
    }

    @Implementation
    protected boolean native_xmSetMotionParam(int cameraId, XmMotionParam p) {
        Camera c = online(cameraId);
        if (c == null) {
            return false;
        }
        c.motion = p;
        return true;
    }

    @Implementation
    protected XmAlarmInfo native_xmGetAlarmSwitch(int cameraId) {
        Camera c = online(cameraId);
        return c == null ? null : c.alarm;
    }

    @Implementation
    protected boolean native_xmSetAlarmSwitch(int cameraId, XmAlarmInfo info) {
        Camera c = online(cameraId);
        if (c == null) {
            return false;
        }
        // the switch's state is also the modes of the normal (0) and PIR (1) alarm kinds
        keepOpenFields(c.alarm, info);
        info.mode[0] = info.state == 1 ? 1 : 0;
        info.mode[1] = info.state == 2 ? 1 : 0;
        c.alarm = info;
        return true;
    }

    @Implementation
    protected XmAlarmInfo native_xmGetSwitchAlarm(int cameraId) {
        Camera c = online(cameraId);
        return c == null ? null : c.alarm;
    }

    @Implementation
    protected boolean native_xmSetSwitchAlarm(int cameraId, XmAlarmInfo info) {
        Camera c = online(cameraId);
        if (c == null) {
            return false;
        }
        keepOpenFields(c.alarm, info);
        info.state = info.mode[1] > 0 ? 2 : info.mode[0] > 0 ? 1 : 0;
        c.alarm = info;
        return true;
    }

    /**
     * The camera keeps what the app leaves open (a mode of 100, a reserve of -1, a combined level of
     * 0 or less) and writes its whole alarm back into the info that it was sent, which the SDK keeps
     * as its cache.
     */
    private static void keepOpenFields(XmAlarmInfo cur, XmAlarmInfo info) {
        info.mode = keep(cur.mode, info.mode, 100);
        info.reserve = keep(cur.reserve, info.reserve, -1);
        if (info.reserve2 == null) {
            info.reserve2 = cur.reserve2;
        }
        if (info.combindMpMode <= 0) {
            info.combindMpMode = cur.combindMpMode;
            info.mpCombindTime = cur.mpCombindTime;
        }
    }

    private static int[] keep(int[] cur, int[] sent, int open) {
        int[] out = (sent != null ? sent : cur).clone();
        for (int i = 0; i < out.length; i++) {
            if (sent == null || out[i] == open) {
                out[i] = i < cur.length ? cur[i] : 0;
            }
        }
        return out;
    }

    @Implementation
    protected boolean native_xmSetApPsw(int cameraId, String psw) {
        Camera c = online(cameraId);
        if (c == null) {
            return false;
        }
        c.apPsw = psw;
        return true;
    }

    @Implementation
    protected XmRecordTime native_xmGetRecrrdTime(int cameraId) {
        Camera c = online(cameraId);
        return c == null ? null : c.recordTime;
    }

    @Implementation
    protected boolean native_xmSetRecrrdTime(int cameraId, XmRecordTime t) {
        Camera c = online(cameraId);
        if (c == null) {
            return false;
        }
        c.recordTime = t;
        return true;
    }

    @Implementation
    protected List<XmTFCard> native_xmGetTFCardInfo(int cameraId) {
        Camera c = online(cameraId);
        return c == null ? null : new ArrayList<>(c.tfCards);
    }

    @Implementation
    protected boolean native_ipc_tfcardFormat(int cameraId) {
        Camera c = online(cameraId);
        if (c == null) {
            return false;
        }
        for (XmTFCard card : c.tfCards) {
            card.setRemainSpace(card.getTotalSpace());
        }
        c.files.clear();
        return true;
    }

    @Implementation
    protected XmEncryption native_ipc_getEncryption(int cameraId) {
        Camera c = online(cameraId);
        return c == null ? null : c.encryption;
    }

    @Implementation
    protected boolean native_xmSetEncryption(int cameraId, XmEncryption encryption, String oldPwd, String newPwd) {
        Camera c = online(cameraId);
        if (c == null) {
            return false;
        }
        c.encryption = encryption;
        return true;
    }

    @Implementation
    protected XmTrackState native_xmGetTrackState(int cameraId) {
        Camera c = online(cameraId);
        return c == null ? null : c.track;
    }

    @Implementation
    protected boolean native_xmSetTrackState(int cameraId, XmTrackState state) {
        Camera c = online(cameraId);
        if (c == null) {
            return false;
        }
        c.track = state;
        return true;
    }

    @Implementation
    protected XmRecordStorageLocation native_xmGetRecordStorageLocation(int cameraId) {
        Camera c = online(cameraId);
        return c == null ? null : c.location;
    }

    @Implementation
    protected boolean native_xmSetRecordStorageLocation(int cameraId, XmRecordStorageLocation location) {
        Camera c = online(cameraId);
        if (c == null) {
            return false;
        }
        c.location = location;
        return true;
    }

    @Implementation
    protected XmRtspSetting native_GetDeviceOnvifState(int cameraId) {
        Camera c = online(cameraId);
        return c == null ? null : c.onvif;
    }

    @Implementation
    protected boolean native_SetDeviceOnvifState(int cameraId, XmRtspSetting setting) {
        Camera c = online(cameraId);
        if (c == null) {
            return false;
        }
        c.onvif = setting;
        return true;
    }

    /** The camera's network as it holds it: on Wi-Fi (cur_net 1) with its own address, its LAN's mask and gateway; no cable. */
    @Implementation
    protected XmDeviceNetworkConfig native_xmGetDeviceNetConfig(int cameraId) {
        Camera c = online(cameraId);
        if (c == null) {
            return null;
        }
        XmNetworkInfo wifi = new XmNetworkInfo();
        wifi.setDhcp_enable(c.dhcp);
        wifi.setIp(c.wifi.getLocalIp());
        wifi.setMask(IpUtils.ipToInt(c.device.getmIpcSubMask()));
        wifi.setGateway(IpUtils.ipToInt(c.device.getmIpcGateWay()));
        return new XmDeviceNetworkConfig(1, new XmNetworkInfo(), wifi, new int[8]);
    }

    /** The camera takes the Wi-Fi's address and DHCP choice, unless another camera has that address (state: conflict). */
    @Implementation
    protected XmDeviceNetworkConfig native_SetDeviceNetConfig(int cameraId, XmDeviceNetworkConfig cfg) {
        Camera c = online(cameraId);
        if (c == null) {
            return null;
        }
        XmDeviceNetworkConfig rsp = new XmDeviceNetworkConfig(cfg.getCur_net(), cfg.getEthInfo(), cfg.getWifiInfo(), new int[8]);
        rsp.setResult(true);
        for (Camera other : cameras.values()) {
            if (other != c && other.wifi.getLocalIp() == cfg.getIp()) {
                rsp.setIpState(XmDeviceNetworkConfig.STATIC_IP_RESULT_IP_CONFLICT);
                return rsp;
            }
        }
        c.dhcp = cfg.getDhcpEnable() ? 1 : 0;
        c.wifi.setLocalIp(cfg.getIp());
        return rsp;
    }

    /** Cloud orders as the cloud keeps them (provider id 0: the camera has no plan). */
    @Implementation
    protected XmCloudeOrderInfo native_xmGetCloudOrderInfo(int cameraId) {
        Camera c = mine(cameraId);
        return c == null ? null : new com.google.gson.Gson().fromJson(c.order.toJsonString(), XmCloudeOrderInfo.class);
    }

    /** A credential for the camera's cloud bucket, lasting an hour; refused when it has no plan. */
    @Implementation
    protected XmCloudCredentialInfo native_xmGetCloudCredentialInfo(int cameraId, int timeSec) {
        Camera c = mine(cameraId);
        if (c == null || c.order.getCloud_provider_id() == 0) {
            return fail(188, 60003, "no cloud plan");
        }
        int now = (int) java.time.Instant.now().getEpochSecond();
        c.cloudToken = md5("cloud" + cameraId + now);
        XmCloudCredentialInfo info = new XmCloudCredentialInfo();
        info.setCloud_provider_id(c.order.getCloud_provider_id());
        info.setDevice_id(cameraId);
        info.setUser_id(c.ownerUserId);
        info.setAws_file_path("bucket" + cameraId + "/" + cameraId);
        info.setSession_token(c.cloudToken);
        info.setSecret_access_key(md5(c.cloudToken));
        info.setCredential_lose_time(now + 3600);
        info.setEffective_video_start_time(c.order.getOrder_start_time() - 7 * 86400);
        info.setEffective_video_end_time(c.order.getOrder_end_time());
        return info;
    }

    /** Downloads the camera's cloud index to the file asked for: a line "type begin end path" per clip. */
    @Implementation
    protected XmCloudResultCode native_xmCloudDownload(int cameraId, String filename, String filePath, String filetype, String album, String authToken,
                                                       String signedData, String useFileMd5, String useFileSHA256, String downloadType, String id) {
        Camera c = mine(cameraId);
        if (c == null || c.cloudToken == null || !c.cloudToken.equals(authToken) || !("bucket" + cameraId).equals(album)) {
            return new XmCloudResultCode(0, 403);
        }
        new File(filename).getParentFile().mkdirs();
        try (PrintWriter w = new PrintWriter(filename)) {
            for (XmCloudInfo i : c.cloud) {
                w.println(i.getAlarmType() + " " + i.getBegintime() + " " + i.getEndtime() + " " + i.getCloudFilePath());
            }
        } catch (Exception e) {
            return new XmCloudResultCode(23, 0);
        }
        return new XmCloudResultCode(0, 0);
    }

    /** Cuts the clips that begin between start and end (seconds) out of a downloaded index file. */
    @Implementation
    protected boolean native_xmCloudFileModify(long start, long end, String path, long dayStart) {
        try {
            List<String> kept = new ArrayList<>();
            for (String line : Files.readAllLines(new File(path).toPath())) {
                long begin = Long.parseLong(line.split(" ")[1]);
                if (begin < start || begin > end) {
                    kept.add(line);
                }
            }
            Files.write(new File(path).toPath(), kept);
            return true;
        } catch (Exception e) {
            return failed(0, 2, "bad index " + path);
        }
    }

    /** Uploads an index file: the cloud keeps the camera's clips as the file lists them. */
    @Implementation
    protected XmCloudResultCode native_xmCloudFileUpload(int cameraId, String filename, String filePath, String filetype, String album, String authToken,
                                                         String signedData, String useFileMd5, String useFileSHA256, String uploadType, String id) {
        Camera c = mine(cameraId);
        if (c == null || c.cloudToken == null || !c.cloudToken.equals(authToken) || !("bucket" + cameraId).equals(album)) {
            return new XmCloudResultCode(0, 403);
        }
        List<XmCloudInfo> list = native_xmParseCloudInfo(filename, 0, Long.MAX_VALUE);
        if (list == null) {
            return new XmCloudResultCode(26, 0);
        }
        c.cloud.clear();
        c.cloud.addAll(list);
        return new XmCloudResultCode(0, 0);
    }

    /** Reads the downloaded index files (a file, or each file of a folder) for the clips between start and stop (seconds). */
    @Implementation
    protected List<XmCloudInfo> native_xmParseCloudInfo(String path, long start, long stop) {
        File f = new File(path);
        File[] files = f.isDirectory() ? f.listFiles() : new File[]{f};
        List<XmCloudInfo> list = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            try {
                for (String line : Files.readAllLines(file.toPath())) {
                    String[] p = line.split(" ", 4);
                    XmCloudInfo i = new XmCloudInfo(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]), p[3]);
                    // a clip that the cloud lost has no path ("null" in the file)
                    i.setCloudFilePath("null".equals(p[3]) ? null : p[3]);
                    if (i.getEndtime() >= start && i.getBegintime() <= stop) {
                        list.add(i);
                    }
                }
            } catch (Exception e) {
                return fail(0, 2, "bad index " + file);
            }
        }
        return list;
    }

    @Implementation
    protected XmCloudeOrderInfo native_xmMakeSeverPublishOrderToIPC(int cameraId) {
        return native_xmGetCloudOrderInfo(cameraId);
    }

    @Implementation
    protected XmCloudeOrderInfo native_xmRemindCloudOrderToServer(int cameraId) {
        return native_xmGetCloudOrderInfo(cameraId);
    }

    @Implementation
    protected boolean native_setDeviceOnvifPassword(int cameraId, String password) {
        Camera c = online(cameraId);
        if (c == null) {
            return false;
        }
        c.onvif = new XmRtspSetting(c.onvif.getState(), password);
        return true;
    }

    @Implementation
    protected boolean native_ipc_reboot(int cameraId) {
        return online(cameraId) != null;
    }

    // ---------------------------------------------------------------- records and alarms

    @Implementation
    protected List<XmRemoteFile> native_xmGetRemoteFiles(int cameraId, Time start, Time end, boolean forEnd) {
        Camera c = online(cameraId);
        if (c == null) {
            return null;
        }
        long from = start == null ? 0 : start.toMillis(false);
        long to = end == null ? Long.MAX_VALUE : end.toMillis(false);
        List<XmRemoteFile> list = new ArrayList<>();
        for (XmRemoteFile f : c.files) {
            if (f.getEndTimeLong() >= from && f.getStartTimeLong() <= to) {
                list.add(f);
            }
        }
        return list;
    }

    @Implementation
    protected List<XmAlarmFile> native_xmParseAllNetTfIndexFile(XmAllNetTfIndexFile file) {
        Camera c = cameras.get(file.getDevice_id());
        if (c == null) {
            return fail(0, XmErrInfo.ERR_NO_NOTFOUND_DEV, "no such device");
        }
        // The index lists the card's recordings (type 100) and its alarms, in time order.
        List<XmAlarmFile> all = new ArrayList<>(c.alarms);
        for (XmRemoteFile f : c.files) {
            all.add(new XmAlarmFile(100, f.getStartTimeLong() / 1000, f.getEndTimeLong() / 1000));
        }
        all.sort((x, y) -> Long.compare(x.getStartTime(), y.getStartTime()));
        List<XmAlarmFile> list = new ArrayList<>();
        for (XmAlarmFile a : all) {
            if (file.getDayTime() == 0 || (a.getStartTime() >= file.getDayTime() && a.getStartTime() < file.getDayTime() + 86400)) {
                list.add(a);
            }
        }
        return list;
    }

    @Implementation
    protected List<XmAlarmFile> native_xmParseTFIndexFile(XmAllNetTfIndexFile file, String path) {
        return native_xmParseAllNetTfIndexFile(file);
    }

    /** Fetches the camera's TF index of a day into the file asked for (the parse above reads the camera's lists). */
    @Implementation
    protected boolean native_xmSearchRemoteIndexFile(int cameraId, com.nordaren.core.model.XmShmTime day, String path) {
        if (online(cameraId) == null) {
            return false;
        }
        new File(path).getParentFile().mkdirs();
        try {
            new File(path).createNewFile();
        } catch (Exception e) {
            return failed(0, 2, "cannot write " + path);
        }
        // It is sent in one packet, which the camera reports as it comes.
        com.nordaren.core.model.XmNetTfIndexFileInfo info = new com.nordaren.core.model.XmNetTfIndexFileInfo();
        info.setDevice_id(cameraId);
        info.setUser_id(current.userId);
        info.setDayTime(new java.util.GregorianCalendar(day.getNYear(), day.getNMonth() - 1, day.getNDay()).getTimeInMillis() / 1000);
        info.setFileIndexPath(path);
        info.setCurrentPacketNum(1);
        info.setTotalPacketNum(1);
        post(1017, info);
        return true;
    }

    // ---------------------------------------------------------------- players

    private static final Map<Class<?>, Object> players = new LinkedHashMap<>();

    /** The process's one player of a kind, as the library hands it out (its constructor is private). */
    static synchronized <T> T player(Class<T> type) {
        Object p = players.get(type);
        if (p == null) {
            try {
                java.lang.reflect.Constructor<T> c = type.getDeclaredConstructor();
                c.setAccessible(true);
                p = c.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            players.put(type, p);
        }
        return type.cast(p);
    }

    /** The camera a player may open: the logged-in account's and online; else null, with the reason kept. */
    static Camera playable(int cameraId) {
        return online(cameraId);
    }

    static void failWith(int errId, int errCode, String what) {
        fail(errId, errCode, what);
    }

    @Implementation
    protected com.nordaren.core.play.XmRealplayController native_xmGetRealplayController() {
        return player(com.nordaren.core.play.XmRealplayController.class);
    }

    @Implementation
    protected com.nordaren.core.play.XmPlaybackController native_xmGetPlaybackController() {
        return player(com.nordaren.core.play.XmPlaybackController.class);
    }

    @Implementation
    protected com.nordaren.core.play.XmFilePlayController native_xmGetFileplayController() {
        return player(com.nordaren.core.play.XmFilePlayController.class);
    }

    @Implementation
    protected com.nordaren.core.play.XmPTZPlayController native_xmGetPTZPlayController() {
        return player(com.nordaren.core.play.XmPTZPlayController.class);
    }

    // ---------------------------------------------------------------- binding a new device

    /** Smart config: the cameras in reach hear the Wi-Fi name and password. */
    @Implementation
    protected boolean native_xmStartCycleBroadcast(XmSysDataDef.XmBroadcastInfo info) {
        JoiningCamera.hear(info.ssid, info.psw);
        return true;
    }

    @Implementation
    protected boolean native_xmPauseCycleBroadcast(boolean pause) {
        return true;
    }

    @Implementation
    protected boolean native_xmStopCycleBroadcast() {
        return true;
    }

    @Implementation
    protected boolean native_xmRegisterIPCStatusCb(XmSysDataDef.XmIPCStatusCallback callback) {
        return true;
    }

    @Implementation
    protected boolean native_xmUnregisterIPCStatusCb() {
        return true;
    }

    /** AP config: the camera whose hot spot the phone is on gets the Wi-Fi name and password. */
    @Implementation
    protected boolean native_xmSendIpcApBindInfo(com.nordaren.core.model.XmBindInfo info) {
        JoiningCamera.hear(info.ssid, info.password);
        return true;
    }

    @Implementation
    protected boolean native_xmSendIpcApBindInfoNew(com.nordaren.core.model.XmBindInfo info) {
        return native_xmSendIpcApBindInfo(info);
    }

    /** The cloud's search for a new device: for a LAN key an unbound camera on the LAN, else one that joined. */
    @Implementation
    protected String native_xmGetUuidBySsid(byte[] key) {
        if (new String(key, StandardCharsets.UTF_8).startsWith("xmlanbind")) {
            for (Camera c : cameras.values()) {
                if (c.ownerUserId == 0 && c.online) {
                    return c.device.getmUuid();
                }
            }
        }
        String uuid = JoiningCamera.takeJoined();
        return uuid != null ? uuid : fail(138, XmErrInfo.ERR_NO_NOTFOUND_DEV, "no new device found yet");
    }

    /** LAN bind: the unbound camera with that uuid on the LAN is sent the account's key. */
    @Implementation
    protected com.nordaren.core.model.XmLanBindInfo native_xmBindLanIpc(String key, String uuid, String ip, XmSysDataDef.XmBroadcastInfo info) {
        for (Camera c : cameras.values()) {
            if (c.ownerUserId == 0 && c.online && c.device.getmUuid().equals(uuid)) {
                com.nordaren.core.model.XmLanBindInfo answer = new com.nordaren.core.model.XmLanBindInfo();
                answer.macAddr = uuid;
                answer.userid = (int) info.userid;
                return answer;
            }
        }
        return fail(138, XmErrInfo.ERR_NO_NOTFOUND_DEV, "no such camera on the LAN");
    }

    /** A 4G camera's QR code carries its mac; its uuid is the mac in capitals. */
    @Implementation
    protected String native_xmAnalysis4GUuid(String mac) {
        return mac == null ? "" : mac.toUpperCase();
    }

    @Implementation
    protected String native_xmGet4gCameraScretKey(String uuid) {
        return md5("4g" + uuid).substring(0, 8);
    }

    /** Opens or closes the talk channel of a camera the account may play. */
    @Implementation
    protected boolean native_xmCtrlTalk(int cameraId, boolean ctrl) {
        return playable(cameraId) != null;
    }

    @Implementation
    protected boolean native_xmSendTalkData(int cameraId, byte[] buf, long len) {
        return playable(cameraId) != null;
    }

    /** The Wi-Fi the phone is on. */
    private static String phoneSsid() {
        android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) android.app.ActivityThread.currentApplication()
                .getSystemService(android.content.Context.WIFI_SERVICE);
        return wm.getConnectionInfo().getSSID().replace("\"", "");
    }

    /** A camera's answer on its hot spot: its mac, firmware and how adding went (a refused Wi-Fi password). */
    @Implementation
    protected com.nordaren.core.model.XmDevParamsFromAp native_xmGetIpcMacAndDevType(int gatewayIp) {
        JoiningCamera c = JoiningCamera.onHotSpot(phoneSsid());
        return c == null ? null : new com.nordaren.core.model.XmDevParamsFromAp(c.uuid, c.uuid, 0, "V4.2", 0,
                c.passwordRefused ? com.nordaren.core.global.ApAddStatus.AAS_ROUTER_PASSWORD_ERR.ordinal() : 0);
    }

    @Implementation
    protected com.nordaren.core.model.XmDevParamsFromAp native_xmGetIpcMacAndDevTypeNew(int gatewayIp) {
        return native_xmGetIpcMacAndDevType(gatewayIp);
    }

    // ---------------------------------------------------------------- IoT module added by smart link

    private static final List<String> iotTold = new ArrayList<>();
    private static final Map<String, Integer> iotOwner = new LinkedHashMap<>();
    private static final Map<String, XmDevice> iotDevices = new LinkedHashMap<>();

    /** A module that joined by smart link learns the account over UDP and reports to the cloud. */
    @Implementation
    protected boolean native_xmSendUDPMsgToIotDevice(String ip, long port, long timeOut, String data) {
        for (com.hiflying.smartlink.SmartLinkedModule m : m3.SmartLinker.linked) {
            if (m.getIp().equals(ip)) {
                if (!iotTold.contains(m.getId())) {
                    iotTold.add(m.getId());
                }
                return true;
            }
        }
        return failed(160, XmErrInfo.ERR_NO_NOTFOUND_DEV, "no module at " + ip);
    }

    @Implementation
    protected String native_xmIotGetUuidByKey(String key) {
        return iotTold.isEmpty() ? fail(160, XmErrInfo.ERR_NO_NOTFOUND_DEV, "no module reported") : iotTold.get(0);
    }

    @Implementation
    protected com.nordaren.core.model.XmIotBindState native_xmIotGetBindState(String uuid) {
        Integer owner = iotOwner.get(uuid);
        return new com.nordaren.core.model.XmIotBindState(owner == null ? 0 : current != null && owner == current.userId ? 1 : 2);
    }

    @Implementation
    protected com.nordaren.core.model.XmIotDevice native_xmIotBindDevice(String uuid, String devName) {
        if (current == null) {
            return fail(0, XmErrInfo.ERR_NO_HAVE_NOT_LOGIN, XmErrInfo.ERR_DISCRIBE_HAVE_NOT_LOGIN);
        }
        XmDevice d = new XmDevice(nextCameraId++, uuid, "IoT", "", 0, 0);
        iotOwner.put(uuid, current.userId);
        iotDevices.put(uuid, d);
        return new com.nordaren.core.model.XmIotDevice(d.getmCameraId(), "");
    }

    /** The account's IoT devices. */
    @Implementation
    protected List<XmDevice> native_xmIotGetCameraList() {
        List<XmDevice> list = new ArrayList<>();
        for (Map.Entry<String, XmDevice> e : iotDevices.entrySet()) {
            if (current != null && iotOwner.get(e.getKey()) == current.userId) {
                list.add(e.getValue());
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- IoT lamp, socket and switch control

    private static final Map<Integer, com.nordaren.core.model.XmIotControlModel> iotState = new LinkedHashMap<>();
    private static final Map<Integer, List<com.nordaren.core.model.XmIotTimerSchedule>> iotTimers = new LinkedHashMap<>();
    private static final Map<Integer, com.nordaren.core.model.XmIotWakeupSchedule> iotWakeups = new LinkedHashMap<>();

    /** The state that an IoT device keeps (a new one: off, default white); a colour, colour run or white sent turns it on. */
    private static com.nordaren.core.model.XmIotControlModel iot(int id) {
        com.nordaren.core.model.XmIotControlModel m = iotState.get(id);
        if (m == null) {
            m = new com.nordaren.core.model.XmIotControlModel();
            m.setCameraId(id);
            m.setColorTempKelvin(com.nordaren.core.model.XmIotControlModel.DEFAULT_KELVIN);
            m.setTempBrightness(com.nordaren.core.model.XmIotControlModel.DEFAULT_BRIGHT);
            iotState.put(id, m);
        }
        return m;
    }

    @Implementation
    protected boolean native_xmIotSetOpenState(com.nordaren.core.model.XmIotControlModel m) {
        iot(m.mCameraId).mOpenState = m.mOpenState;
        return true;
    }

    @Implementation
    protected com.nordaren.core.model.XmIotControlModel native_xmIotGetAllConfig(com.nordaren.core.model.XmIotControlModel m) {
        return new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(iot(m.mCameraId)), com.nordaren.core.model.XmIotControlModel.class);
    }

    @Implementation
    protected boolean native_xmIotSetDeviceColor(com.nordaren.core.model.XmIotControlModel m) {
        com.nordaren.core.model.XmIotControlModel s = iot(m.mCameraId);
        s.mOpenState = 1;
        s.mSingleHue = m.mSingleHue;
        s.mSingleSaturation = m.mSingleSaturation;
        s.mSingleBrightness = m.mSingleBrightness;
        return true;
    }

    @Implementation
    protected boolean native_xmIotSetColorRun(com.nordaren.core.model.XmIotControlModel m) {
        com.nordaren.core.model.XmIotControlModel s = iot(m.mCameraId);
        s.mOpenState = 2;
        s.mHue = m.mHue;
        s.mSaturation = m.mSaturation;
        s.mBrightness = m.mBrightness;
        return true;
    }

    @Implementation
    protected boolean native_xmIotSetColorTemperatureBrightness(com.nordaren.core.model.XmIotControlModel m) {
        com.nordaren.core.model.XmIotControlModel s = iot(m.mCameraId);
        s.mOpenState = 1;
        s.mColorTempKelvin = m.mColorTempKelvin;
        s.mTempBrightness = m.mTempBrightness;
        return true;
    }

    /** Adds a timer, or replaces the one with its id. */
    @Implementation
    protected boolean native_xmIotSetTimeSchedule(com.nordaren.core.model.XmIotTimerSchedule t) {
        List<com.nordaren.core.model.XmIotTimerSchedule> list = iotTimers.computeIfAbsent(t.cameraId, k -> new ArrayList<>());
        list.removeIf(o -> o.scheduleId == t.scheduleId);
        list.add(t);
        return true;
    }

    @Implementation
    protected boolean native_xmIotDeleteTimeSchedule(com.nordaren.core.model.XmIotTimerSchedule t) {
        List<com.nordaren.core.model.XmIotTimerSchedule> list = iotTimers.get(t.cameraId);
        return list != null && list.removeIf(o -> o.scheduleId == t.scheduleId);
    }

    @Implementation
    protected com.nordaren.core.model.XmIotTimerScheduleList native_xmIotGetTimeSchedule(com.nordaren.core.model.XmIotTimerSchedule t) {
        com.nordaren.core.model.XmIotTimerScheduleList r = new com.nordaren.core.model.XmIotTimerScheduleList();
        r.schedules = iotTimers.getOrDefault(t.cameraId, new ArrayList<>()).toArray(new com.nordaren.core.model.XmIotTimerSchedule[0]);
        r.valid = true;
        return r;
    }

    @Implementation
    protected boolean native_xmIotSetWakeupSchedule(com.nordaren.core.model.XmIotWakeupSchedule w) {
        iotWakeups.put(w.cameraId, w);
        return true;
    }

    @Implementation
    protected com.nordaren.core.model.XmIotWakeupSchedule native_xmIotGetWakeupSchedule(com.nordaren.core.model.XmIotWakeupSchedule w) {
        com.nordaren.core.model.XmIotWakeupSchedule kept = iotWakeups.get(w.cameraId);
        return kept != null ? kept : w;
    }
}
