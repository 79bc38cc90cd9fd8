/*
 * Gathers the plain data records and callback interfaces the model layer passes around: a
 * per-frame stream description consumed by XmPlayStreamCallback, init, login and parameter
 * records, remote file and device status records, PTZ listeners, surface hooks, and a broadcast
 * record that packs the phone's dotted IPv4 string into a long. The nested types are linked only
 * through parameter types: XmPlayStreamInfo goes into the play-stream callback and XmIPCStatus
 * into XmIPCStatusCallback. The only shared state is static, namely the language-to-code table
 * read by getLanguageCode and the static long in XmTestInfo.
 */
package com.nordaren.core.model;

import android.content.Context;
import android.text.format.Time;
import android.view.Surface;

import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XmSysDataDef {

    public interface XmPlayStreamCallback{
        /*
        * 是否需要接收码流
         */
        boolean isNeedStreamCallback(XmPlayStreamInfo info);

        /*
        * 码流回调接口
         */
        boolean onPlayStreamCallback(XmPlayStreamInfo info);

        boolean isReadyToCallback(int type);

        boolean isVedioNeedSoftDecoder(XmPlayStreamInfo info);
    }


    /**
     * Describes one frame or image handed to XmPlayStreamCallback. streamCategory takes one of the
     * Category constants, streamType one of the frame constants and encryptType one of the
     * encryption constants. All are plain ints, so nothing here rejects an out-of-range value.
     */
    public static class XmPlayStreamInfo{
        public static final int RealCategory = 0;
        public static final int RcdCategory = 1;
        public static final int FileCategory = 2;
        public static final int JpgCategory_file = 3;
        public static final int JpgCategory_stream = 4;


        public static final int VedioStreamIFrame = 0;
        public static final int VedioStreamPFrame = 1;
        public static final int AudioStreamFrame = 2;
        public static final int AudioStreamPCMFrame = 3;
        /**
         * ImageStreamJPG is 8, so the streamType values 0, 1, 2, 3 and 8 are not contiguous and
         * cannot be used directly as a small array index.
         */
        public static final int ImageStreamJPG = 8;


        public static final int NoEncrypt = 0; //数据未加密
        public static final int Encrypted = 1; //数据加密
        public static final int Decrypted = 2; //数据解密



        public int streamCategory;
        public int streamType; //码流类型
        public int encryptType; //加解密类型
        public int buffersize;
        public byte[] buff; //码流
        public String jpgFilename; //图片的名称
        public int width;
        public int height;
        public int fps;
        public ByteBuffer byteBuffer = null;

        public int synId;

        /**
         * 仅(RealCategory/RecCategory/FileCategory)使用
         */
        public byte[] headbuff; //协议头

        /**
         * 仅streamType == VedioStream(IFrame/PFrame) && streamCategory == RealCategory 使用
         */
        public byte[] sps;
        public byte[] pps;
        public int useRtsp;

        public float mCenterX;
        public float mCenterY;
        public float mRadius;
        public int mTilt;


    }

    public interface OnXmPTZUnionStateListener {

        void onPTZNoNextPoint();

        void onPTZPicInputOver();

        void onPTZPicUnionOver();

    }

    public interface OnXmPTZImageDownloadListener {
        void onPTZImageDownloadSuc(byte[] bigImg, byte[] smallImg/*缩略图*/);

        void onPTZImageSecurityErr(XmSecurityEvent securityEvent);

        void onPTZImageDownloadFai();

        void onPTZImageDownloadPos(int pos);
    }

    public static class XmInitInfo{
        public Context mAppContext;
        public String MgrIp;
        public boolean useIpv6;
        public String[] DevModels; //数字型云台型号
        public boolean isPieces;
        public int ppi;
    }

    public static class XmLoginInfo{
        public static final int UserType_IPC365 = 0;
        public static final int UserType_PELRELIO = 1;
        public static final int UserType_IPC360 = 2;
        public String username;
        public String token;
        public String psw;
        public int platformType;
        /**
         * Defaults to UserType_IPC365, which is 0, the same as Java's int default, so a record
         * built without setting usertype reports that type.
         */
        public int usertype = UserType_IPC365;
        public int mTokenType;
        public int localeLang; //本地语言

        public int thirdType;  //1 GOOGLE、2 faceBook、3 微信、4 微信小程序、5 微信app、6微信网页授权,7VK,8雅虎，9雅虎japan,10line,11，twitter，12，xiaomi，13amazon，14sina，15qq,16/17/18/19/20/21/22/23/24/25 保留自定义其它三方,
    }

    public static class XmTestInfo{
        /**
         * Static, so one value is shared by every XmTestInfo instance, and toString below leaves
         * it out.
         */
        public static long mStaticLong = 1001;
        public String mstr;
        public int mint;
        public long mlong;
        public short mshort;
        public char mchar;
        public byte mbyte;
        public boolean mbool;
        public float mfloat;
        public double mdouble;

        public void testCbFunc(String str){

        }

        public void testCbObjFunc(XmLoginInfo xmLoginInfo){

        }

        public static void testStaticCbFunc(String str){

        }

        @Override
        public String toString() {
            return "XmTestInfo{" +
                    "mstr='" + mstr + '\'' +
                    ", mint=" + mint +
                    ", mlong=" + mlong +
                    ", mshort=" + mshort +
                    ", mchar=" + mchar +
                    ", mbyte=" + mbyte +
                    ", mbool=" + mbool +
                    ", mfloat=" + mfloat +
                    ", mdouble=" + mdouble +
                    '}';
        }
    }

    public static class XmDeviceStartedInfo{
        public static final int PublicNetType = 0;
        public static final int LocalNetType = 1;
        public int playNetType;
        public int playCameraId;
        @Override
        public String toString() {
            // Gson skips static fields by default, so only the two instance fields appear, e.g.
            // {"playNetType":1,"playCameraId":3} when playNetType is LocalNetType.
            return new Gson().toJson(this);
        }
    }

    public static class XmParamInfo{
        public int customid;
        public String token;
        public String sessionid;
        public int param_type;
        public int userid;
    }

    public static class XmRemoteFileInfo{
        public String fileName;
        public Time startTime;
        public Time endTime;
        public int fileSize;

        @Override
        public String toString() {
            // A null startTime or endTime prints as "null" through string concatenation rather
            // than throwing.
            return "XmRemoteFileInfo{" +
                    "fileName='" + fileName + '\'' +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", fileSize=" + fileSize +
                    '}';
        }
    }

    public static class XmIPCStatus{
        public static final int ConnectWifiSuc = 0;

        public static final int ConnectMgrSuc = 1;
        public static final int ConnectMgrFai = 2;




        public int status;
        public String mac;
        public int err;
        public int reserve1;
        public int reserve2;


    }

    public interface XmIPCStatusCallback{
        void onGetIPCStatus(XmIPCStatus ipcStatus);
    }

    /**
     * Carries network setup data: the SSID and password as both strings and byte arrays, the
     * phone's IPv4 address packed into a long, and other fields copied from the constructor.
     */
    public static class XmBroadcastInfo {

        public String data;
        public String psw;
        public String ssid;
        public String keytype;
        public long phoneIp;
        public long mgrIp;
        public String serverAddr;

        public String language;
        public long userid;
        public byte[] macAddr;
        public byte[] pswBytes;
        public byte[] ssidBytes;


        public int lengthOffset;

        /**
         * Bytes passed in as ssidBytes are kept as given rather than re-encoding ssid, while psw
         * is always encoded from its string. Here phoneIp is the String parameter, which shadows
         * the long field of the same name, so the field is reached only as this.phoneIp.
         */
        public XmBroadcastInfo( String ssid,byte[] ssidBytes,  String psw, String keytype, String data,String phoneIp,
                                long mgrIp,String serverAddr, String language, long userid,byte[] macAddr) {
            this.ssid = ssid;
            this.psw = psw;

            try {

                byte[] ss = ssidBytes;
                if(ss == null){
                    ss = (ssid!=null)?this.ssid.getBytes("UTF-8"):null;
                }
                byte[] ps = (psw!=null)?this.psw.getBytes("UTF-8"):null;
                this.ssidBytes = ss;
                this.pswBytes = ps;
            }
            catch (Exception e){
                this.ssidBytes = null;
                this.pswBytes = null;
            }

            this.keytype = keytype;
            this.data = data;
            this.mgrIp = mgrIp;
            this.serverAddr = serverAddr;

            this.language = language;
            this.userid = userid;
            this.phoneIp = 0;
            // pack the dotted IPv4 string into a long, most significant octet first
            List<String> ips = splitWithChar(phoneIp, '.');
            this.phoneIp |=  Integer.valueOf(ips.get(0));
            this.phoneIp =  this.phoneIp<<8;

            this.phoneIp |=  Integer.valueOf(ips.get(1));
            this.phoneIp = this.phoneIp<<8;

            this.phoneIp |=  Integer.valueOf(ips.get(2));
            this.phoneIp = this.phoneIp<<8;

            this.phoneIp |=  Integer.valueOf(ips.get(3));

            this.macAddr = macAddr;


            this.lengthOffset = 0;
        }

        /**
         * Leaves every field at its default: null references and 0 for phoneIp, mgrIp, userid and
         * lengthOffset.
         */
        public XmBroadcastInfo(){

        }

        /**
         * Walks input one character at a time, appending to the current part and closing it at
         * each c. The last part is always added, so "" gives [""] and "a..b." gives ["a", "", "b",
         * ""]. A null input throws NullPointerException.
         */
        static public List<String> splitWithChar(String input,char c){
            List<String> ret = new ArrayList<String>();
            String tmp = new String();
            for (int j = 0; j < input.length(); j++) {
                if(input.charAt(j) == c){
                    ret.add(tmp);
                    tmp = new String();

                }else{
                    tmp = tmp.concat(String.valueOf(input.charAt(j)));
                }
            }

            ret.add(tmp);

            return ret;
        }

    }

    public interface XmPlaybackPosCallback{
        void onPlaybackPos(int pos);
    }

    public interface XmSurfaceQuery{
        public Surface querySurface(int width,int height);
        public void validSurface(Surface surface);
    }

    public interface XmSurfaceAvailable{
        public void onYUVFrameAvailable();
    }

    /**
     * Looks up the exact, case-sensitive tag. A null tag, or any tag absent from the map such as
     * "EN" or "zh-TW", falls back to 1, the code for "en".
     */
    public static int getLanguageCode(String language){
        Integer re = MAP_LANG_TO_CODE.get(language);
        if(re == null){
            return 1;
        }
        return re;
    }

    /**
     * Built as an anonymous HashMap subclass whose instance initializer fills it. The field is
     * public, static and mutable, so a put elsewhere changes what getLanguageCode returns for the
     * whole process.
     */
    public static HashMap<String,Integer> MAP_LANG_TO_CODE = new HashMap<String, Integer>(){

        {
            put("zh",  0);//zh,中文
            put("en",  1);//en,英文
            put("ja",  2);//ja,日语
            put("pt",  3);//pt,葡萄牙语
            put("ko",  4);//ko,韩语
            put("es",  5);//es,西班牙语
            put("it",  6);//it,意大利语
            put("ru",  7);//ru,俄语
            put("de",  8);//de,德语
            put("fr",  9);//fr，法语
            put("zh-Hant",  10);//zh-Hant,中文繁体
            put("ar",  11);//ar,阿拉伯语

            put("pl",  12);//pl,波兰语
            put("ms",  13);//ms,马来语
            put("th",  14);//th,泰语、
            put("vi",  15);//vi,越南语、
            put("id",  16);//id,印尼语、
            put("fil", 17);//fil,菲律宾语、
            put("ro",  18);//ro,罗马尼亚语、
            put("nl",  19);//nl,荷兰语、
            put("sv",  20);//sv,瑞典语、
            put("da",  21);//da,丹麦语、
            put("no",  22);//no,挪威语、
            put("fi",  23);//fi,芬兰语、
            put("el",  24);//el,希腊语、
            put("hu",  25);//hu,匈牙利语、
            put("cs",  26);//cs,捷克语、
            put("hr",  27);//hr,克罗地亚语 、
            put("ca",  28);//ca,加泰罗尼亚语 、
            put("sk",  29);//sk,斯洛文尼亚语 、
            put("uk",  30);//uk,乌克兰语 、
            put("he",  31);//he希伯来语 、
            put("tr",  32);//tr,土耳其语  、
            put("hi",  33);//hi,印地语 、
            put("bn",  34);//bn,孟加拉语

        }
    };

}
