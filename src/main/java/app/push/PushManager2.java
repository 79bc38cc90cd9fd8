/*
 * Picks one vendor push service for the device, registers with it, reports its push token to a
 * server and routes incoming push messages to a notification helper. registerPush starts a named
 * background thread that tests support in a fixed order (Huawei, Xiaomi, Oppo, Vivo) and falls
 * back to Getui; each init method first uploads any cached token and then starts vendor
 * registration. initPushCallbacks installs static vendor callbacks once; they cache a new token in
 * PushPrefs, look up the current account and upload the token on TaskExecutor. Tokens carry a
 * numeric type per vendor: 4 Xiaomi, 5 Huawei, 6 Oppo, 7 Vivo, 8 Getui.
 */
package app.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import ads.PushPrefs;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.RemoteMessage;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.pw.push.getui.GeTuiIntentService;
import com.pw.push.hw.HmsPushService;
import com.pw.push.mi.MiPushReceiver;
import com.pw.push.vivo.VivoPushReceiver;
import com.pelrelio.biz.NotificationHelper;
import com.pelrelio.myutil.JsonUtils;
import com.pelrelio.myutil.SystemRomUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.sys.XmSystemImpl;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

import push.listener.GeTuiCallback;

import push.huawei.HwPushCallback;

import task.TaskExecutor;

import mipush.MiPushCallback;

import app.push2.RegIdListener;

import logging.Logger2;

import debuglog.DebugLogger;

public class PushManager2 {
    /**
     * Sequence for registration thread names: each registerPush call increments it first, so the
     * first thread is named "RegPush-1", the second "RegPush-2".
     */
    public static AtomicInteger threadSeq = new AtomicInteger(0);
    /**
     * Number of registration threads currently inside run; it goes up when run starts and down
     * after registerInThread returns.
     */
    public static AtomicInteger activeThreads = new AtomicInteger(0);
    /**
     * Returns the shared counter object itself, not a snapshot, so callers see later increments
     * and decrements.
     */
    public static AtomicInteger getActiveThreadCounter() {
        return activeThreads;
    }


    public static void initPlaceholder(Context context) {
    }

    /**
     * Returns at once; the vendor check, SDK calls and server uploads all run on a new thread, and
     * userName is carried through to every token upload that thread makes.
     */
    public static void registerPush(Context context, final String userName) {

        // The thread keeps only the application context, so it does not hold on to a caller's
        // shorter-lived context such as an Activity.
        final Context appContext = context.getApplicationContext();
        // send push token to server at a new thread
        String thrdName = "RegPush-" + (threadSeq.incrementAndGet());
        Logger2.info("[PushManager][Push]registerPush called. userName=[" + userName + "], thread=[" + thrdName + "].");

        new Thread(thrdName) {
            // Chooses exactly one vendor: the first check that passes calls its init method and
            // returns. A device that would pass several checks always gets the earliest one in
            // this order.
            public final void registerInThread() {
                DebugLogger.info("[PushManager][Push]registerPush begin.");

                // check system rom version
                if (SystemRomUtils.isEmuiAtLeast5()) {
                    DebugLogger.info("[PushManager][Push]registerPush use huawei.");
                    initHuawei(appContext, userName);
                    return;
                }
                if (SystemRomUtils.isMiuiAtLeast7()) {
                    DebugLogger.info("[PushManager][Push]registerPush use xiaomi.");
                    initXiaomi(appContext, userName);
                    return;
                }
                //check oppo
                // enable console log
                HeytapPushManager.init(appContext, true);
                boolean isOppo = HeytapPushManager.isSupportPush(appContext);
                if (isOppo) {
                    DebugLogger.info("[PushManager][Push]registerPush use oppo.");
                    initOppo(appContext, userName);
                    return;
                }
                //check vivo
                boolean isVivo = false;
                // The Vivo client is initialized with the privacy statement agreed before
                // isSupport is queried. A VivoPushException leaves isVivo false, so the flow falls
                // through to Getui.
                try {
                        PushConfig config = new PushConfig.Builder().agreePrivacyStatement(true).build();
                        PushClient.getInstance(appContext).initialize(config);
                        isVivo = PushClient.getInstance(appContext).isSupport();
                } catch (VivoPushException e) {
                    DebugLogger.error("[Push]registerPush check vivo push error.", e);
                }
                DebugLogger.info("[Push]registerPush vivo push support=" + isVivo);
                if (isVivo) {
                    DebugLogger.info("[PushManager][Push]registerPush use vivo.");
                    initVivo(appContext, userName);
                    return;
                }

                // Reached only when none of the four vendor checks matched.
                DebugLogger.info("[PushManager][Push]registerPush use getui.");
                initGetui(appContext, userName);
            }

            @Override
            public void run() {
                int n = getActiveThreadCounter().incrementAndGet();
                Logger2.info("[PushManager]registerPush thread begin. thread=[" + getName() + "@" + getId() + "]" + ",count=" + n);

                // The counter changes around this call track how many registration threads are
                // running.
                registerInThread();

                int nCount = getActiveThreadCounter().decrementAndGet();
                Logger2.info("[PushManager]registerPush thread end. thread=[" + getName() + "@" + getId() + "]" + ",count=" + nCount);
            }
        }.start();
    }

    /**
     * Installs callbacks for all five vendors, whichever vendor registerPush picks. The
     * synchronized check-and-set lets only the first caller through; every later call returns
     * immediately.
     */
    public static void initPushCallbacks() {

        synchronized (PushManager2.class) {
            if (initialized) {
                return;
            }
            // The flag is set before the callbacks are installed, and installation runs outside
            // the lock, so a concurrent second caller can return while the first is still
            // installing.
            initialized = true;
        }

        //huawei
        registerHwPushCallback();
        // xiaomi
        registerXiaomiPushCallback();
        // oppo
        registerOppoPushCallback2();
        // vivo
        registerVivoPushCallback2();
        //getui
        registerGetuiPushCallback2();
    }

    /**
     * Only logs; Oppo tokens reach the app through the ICallBackResultService passed in
     * initOppoPush2.
     */
    public static void registerOppoPushCallback2() {
        DebugLogger.info("[Push]registerOppoPushCallback() called");
        // TODO: 找到oppo的push回调文档，并实现。
    }


    // Mi push
    public static void registerXiaomiPushCallback() {
        // Xiaomi callback. A new reg id is cached as type 4 before the account check, so it is
        // kept even with no logged-in user, and initXiaomiPush2 uploads it from the cache on a
        // later registration.
        MiPushReceiver.registerCallback(new MiPushCallback() {
            @Override
            public void onReceiveRegId(final Context context, final String regId) {
                DebugLogger.info("[PushManager][Push]xiaomi token callback=[" + regId + "].");

                PushPrefs.setPushToken(context, 4, regId);
                final XmAccount account = XmSystemImpl.getInstance().xmGetCurAccount();
                if (account == null) {
                    DebugLogger.warn("[PushManager][Push]xiaomi token callback account is null.");
                    return;
                }
                final String userName = account.getmUsername();

                DebugLogger.info("[PushManager][Push]set Mi token");
                // The server call runs on TaskExecutor, so the receiver callback does not wait on
                // the upload.
                TaskExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        uploadToken(userName, 4, regId);

                    }
                });
            };

            @Override
            public void onMessageReceived(@NonNull Context context, MiPushMessage message) {
                handleMessageEvent(context, message, false);
            }

            @Override
            public void onMessageClicked(@NonNull Context context, MiPushMessage message) {
                handleMessageEvent(context, message, true);
            }

            // Shared by the received and clicked paths; fromClick is passed through to
            // NotificationHelper unchanged and is the only difference between them.
            public final void handleMessageEvent(@NonNull Context context, MiPushMessage message, boolean fromClick) {
                if (message == null) {
                    DebugLogger.info("[Push][Mi]handleMiPushMessageEvent: message is null.");
                    return;
                }

                DebugLogger.info("[Push][Mi]handleMiPushMessageEvent clicked=[" + fromClick + "], message=[" + message + "].");

                String content = message.getContent();
                // All backslashes are removed, then the span from the first '{' to the last '}' is
                // cut out. Example: [{\"pushType\":1}] becomes [{"pushType":1}] and then
                // {"pushType":1}.
                content = content.replace("\\", "");
                //find the string from '{' to last '}'
                int i1 = content.indexOf("{");
                int i2 = content.lastIndexOf("}");
                String jsonContent = content.substring(i1, i2 + 1);
                JSONObject contentJson = JsonUtils.parseJsonObject(jsonContent);
                DebugLogger.info("[Push][Mi]handleMiPushMessageEvent content=[" + content + "].");

                // Runs only when the first parse returned null and content is non-empty. It cuts
                // the brace span from the already stripped content again, and the start < end
                // check guards that substring before reparsing.
                if (contentJson == null && !TextUtils.isEmpty(content)) {
                    //message may be 'content' = [{"pushType":1,\"type\":\"ChatMessage\",\"payload\":\"ChatMessage_1_1,\"}]
                    //here to remove '\\"' to '"'
                    int start = content.indexOf("{");
                    int end = content.lastIndexOf("}");
                    if (start >= 0 && start < end) {
                        content = content.substring(start, end + 1);
                        content = content.replaceAll("\\\\\"", "\"");
                    }
                    DebugLogger.info("[Push][Mi]handleMiPushMessageEvent format content=[" + content + "].");

                    contentJson = JsonUtils.parseJsonObject(content);
                }

                if (contentJson == null) {
                    DebugLogger.info("[Push][Mi]handleMiPushMessageEvent jsonContent is null. message=[" + message + "].");
                    return;
                }

                // Only the payload string is forwarded, tagged with type 4 for NotificationHelper;
                // a message with an empty or missing payload is dropped after logging.
                String payload = contentJson.optString("payload");
                if (TextUtils.isEmpty(payload)) {
                    DebugLogger.info("[Push][Mi]handleMiPushMessageEvent payload is null. message=[" + message + "].");
                    return;
                }
                new NotificationHelper(context).onNotificationReceived(4, payload, fromClick);
            }
        });
    }

    public static void registerVivoPushCallback2() {
        DebugLogger.info("[Push]registerVivoPushCallback() called");
        // Vivo follows the same cache, account check and upload path as Xiaomi, using type 7. Only
        // reg ids are handled here, not message bodies.
        VivoPushReceiver.registerCallback(new RegIdListener() {
            @Override
            public void onReceiveRegId(final Context context, final String regId) {
                DebugLogger.info("[Push]vivo onReceiveRegId token=[" + regId + "].");
                PushPrefs.setPushToken(context, 7, regId);
                final XmAccount account = XmSystemImpl.getInstance().xmGetCurAccount();
                if (account == null) {
                    DebugLogger.warn("[PushManager][Push]vivo onReceiveRegId account is null.");
                    return;
                }
                final String userName = account.getmUsername();
                DebugLogger.info("[PushManager][Push]vivo onReceiveRegId set token.");
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        uploadToken(userName, 7, regId);
                    }
                });
            }
        });
    }

    public static void registerGetuiPushCallback2() {
        DebugLogger.info("[Push]registerGetuiPushCallback() called");
        // Getui callback: clicks open an activity, pass-through data becomes a notification, and
        // client ids are stored and uploaded as type 8.
        GeTuiIntentService.setCallback(new GeTuiCallback() {
            @Override
            public void onNotificationClicked(@NonNull Context context, GTNotificationMessage message) {
                try {
                    DebugLogger.infoFormat("[Push][getui]onNotificationMessageClicked：title=%s,content=%s,messageId=%s,taskId=%s, \npayload=%s", message.getTitle(), message.getContent(), message.getMessageId(), message.getTaskId(), message.getPayload());

                    // The click intent is built from the message content; a null intent starts
                    // nothing. Any exception, including one from startActivity, is caught and
                    // logged, so it never leaves the callback.
                    Intent intent = NotificationHelper.createClickIntent(context, 0, message.getContent());
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    DebugLogger.error("[Push][Mi]onReceivePassNormalMessage has error", e);
                }
            }

            @Override
            public void onReceiveMessageData(@NonNull Context context, GTTransmitMessage message) {
                if (message == null) {
                    DebugLogger.info("[Push][Getui]onReceiveMessageData: message is null.");
                    return;
                }
                // The payload bytes are decoded with the platform default charset, since new
                // String(byte[]) takes no charset argument.
                String payload = new String(message.getPayload());

                DebugLogger.info("[Push][Getui]onReceiveMessageData -> " + "appid = " + message.getAppid()
                        + "\ntaskid = " + message.getTaskId()
                        + "\nmessageid = " + message.getMessageId()
                        + "\npkg = " + message.getPkgName()
                        + "\ncid = " + message.getClientId()
                        + "\nplayload = " + payload);

                // Pass-through data is never treated as a click, so fromClick is always false
                // here.
                new NotificationHelper(context).onNotificationReceived(8, payload, false);
            }

            @Override
            public void onReceiveClientId(Context context, String token) {
                DebugLogger.info("[PushManager][Push]getui token callback=[" + token + "].");
                // Same path as the other vendors: cache first as type 8, then upload only when an
                // account is logged in.
                PushPrefs.setPushToken(context, 8, token);
                final XmAccount account = XmSystemImpl.getInstance().xmGetCurAccount();
                if (account == null) {
                    DebugLogger.warn("[PushManager][Push]getui token callback account is null.");
                    return;
                }
                final String userName = account.getmUsername();
                DebugLogger.info("[PushManager][Push]set getui token");
                TaskExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        uploadToken(userName, 8, token);
                    }
                });
            }
        });
    }

    // huawei push
    public static void registerHwPushCallback() {
        // Huawei callback, type 5: new tokens are cached and uploaded, and data messages are
        // passed to NotificationHelper.
        HmsPushService.setCallback(new HwPushCallback() {

            @Override
            public void onNewToken(Context context, String token) {
                DebugLogger.info("[PushManager][Push]hw token callback=[" + token + "].");
                PushPrefs.setPushToken(context, 5, token);
                final XmAccount account = XmSystemImpl.getInstance().xmGetCurAccount();
                if (account == null) {
                    DebugLogger.warn("[PushManager][Push]hw token callback account is null.");
                    return;
                }
                final String userName = account.getmUsername();
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        uploadToken(userName, 5, token);
                    }
                });
            }

            @Override
            public void onMessageReceived(@NonNull Context context, RemoteMessage remoteMessage) {
                if (remoteMessage == null) {
                    DebugLogger.info("[PushManager][Push][Hw]onMessageReceived: remoteMessage is null.");
                    return;
                }
                DebugLogger.info("[PushManager][Push][Hw]onMessageReceived: " +
                        remoteMessage.getData() + "\n getFrom: " +
                        remoteMessage.getFrom() + "\n getTo: " +
                        remoteMessage.getTo() + "\n getMessageId: " +
                        remoteMessage.getMessageId() + "\n getSendTime: " +
                        remoteMessage.getSentTime() + "\n getDataMap: " +
                        remoteMessage.getDataOfMap() + "\n getMessageType: " +
                        remoteMessage.getMessageType() + "\n getTtl: " +
                        remoteMessage.getTtl() + "\n getToken: " +
                        remoteMessage.getToken());

                // getData carries the message body as a JSON string, which is checked and
                // forwarded below.
                handleDataJson(context, remoteMessage.getData());
            }

            // The JSON is parsed only to check that it is valid. Invalid data is logged and
            // dropped, and valid data is passed on as the original string, not the parsed object.
            public void handleDataJson(Context context, String jsonData) {

                // 创建 json
                JSONObject contentJson = null;
                try {
                    contentJson = new JSONObject(jsonData);
                } catch (JSONException e) {
                    DebugLogger.errorFormat("[PushManager][Push][Hw]onNotificationJsonReceiver error, create json fail. jsonData=[" + jsonData + "].", jsonData);
                }
                if (contentJson == null) {
                    return;
                }

                // 发送通知
                new NotificationHelper(context).onNotificationReceived(5, jsonData, false);
            }
        });
    }

    /**
     * Builds the token parameter and sends it with a blocking XmSetPushToken call, so it is called
     * only from background threads: the registration thread, TaskExecutor tasks and SDK callbacks.
     * The init methods ignore its boolean result.
     */
    public static boolean setPushTokenToServer(String userName, int tokenType, String token) {

        XmParamPushToken result = new XmParamPushToken(userName, tokenType, token);
        boolean b = XmSystemImpl.getInstance().XmSetPushToken(result);
        DebugLogger.info("[PushManager][Push]setPushTokenToServer() result=[" + b + "], userName=[" + userName + "], tokenType=[" + tokenType + "], token=[" + token + "].");
        return b;
    }

    /**
     * Each init wrapper below forwards directly to its vendor implementation; initVivo also
     * returns that implementation's result.
     */
    public static void initHuawei(Context context, String userName) {
        initHuaweiPush(context, userName);
    }

    public static void initXiaomi(Context context, String userName) {
        initXiaomiPush2(context, userName);
    }

    public static void initOppo(Context context, String userName) {
        initOppoPush2(context, userName);
    }

    public static boolean initVivo(Context context, String userName) {
        return initVivoPush2(context, userName);
    }

    public static void initGetui(Context context, String userName) {
        initGetuiPush2(context, userName);
    }

    /**
     * Same call as setPushTokenToServer; the callbacks use this name when uploading new tokens.
     */
    public static boolean uploadToken(String userName, int pushType, String token) {
        return setPushTokenToServer(userName, pushType, token);
    }

    /**
     * Gets the token synchronously on the registration thread, using the app id read from the
     * "client/app_id" config key.
     */
    public static void initHuaweiPush(final Context context, final String userName) {
        DebugLogger.info("[PushManager][Push]initHuaweiPush begin.");

        String token = null;
        try {
            String appId = AppConfig.fromContext(context).getString("client/app_id");
            DebugLogger.info("[PushManager][Push]initHuaweiPush appid=" + appId);

            token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
            DebugLogger.info("[PushManager][Push]initHuaweiPush token=" + token);

            // A fresh token is cached right away, so a later run that hits an ApiException can
            // fall back to it.
            PushPrefs.setPushToken(context, 5, token);

        } catch (ApiException e) {
            DebugLogger.error("[PushManager][Push]initHuaweiPush error.", e);

        }
        // On an ApiException or an empty token the cached type 5 token is used, and the result is
        // uploaded whatever it is, including null when nothing was cached.
        if (TextUtils.isEmpty(token)) {
            token = PushPrefs.getPushToken(context, 5);
            DebugLogger.info("[PushManager][Push]initHuaweiPush token=" + token + ", from cache.");
        }
        setPushTokenToServer(userName, 5, token);
        DebugLogger.info("[PushManager][Push]initHuaweiPush end.");
    }

    public static void initXiaomiPush2(final Context context, final String userName) {

        DebugLogger.info("[PushManager][Push]initXiaomiPush.");

        // The cached token is uploaded before registration starts, so the server gets the last
        // known value before the asynchronous result. The new reg id arrives through the callback
        // installed by registerXiaomiPushCallback.
        String token = PushPrefs.getPushToken(context, 4);
        DebugLogger.info("[PushManager]initXiaomiPush() cached tokenType=[4], token=[" + token + "].");
        if (!TextUtils.isEmpty(token)) {
            setPushTokenToServer(userName, 4, token);
        }
        //注册push服务，注册成功后会向onReceiveRegId中
        MiPushClient.registerPush(context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
    }

    public static void initOppoPush2(final Context context, final String userName) {
        DebugLogger.info("[PushManager][Push]initOppoPush, userName=[" + userName + "].");

        // Same cache-first upload as Xiaomi, with type 6.
        String token = PushPrefs.getPushToken(context, 6);
        DebugLogger.info("[PushManager]initOppoPush() cached tokenType=[6], token=[" + token + "].");
        if (!TextUtils.isEmpty(token)) {
            setPushTokenToServer(userName, 6, token);
        }

        // reg oppo push
        String mAppId = "YOUR_OPPO_APP_KEY";
        String mAppSecret = "YOUR_OPPO_APP_SECRET";
        // Registration results come back through this listener. onRegister caches and uploads the
        // token directly on the thread the SDK calls it from, without going through TaskExecutor.
        HeytapPushManager.register(context, mAppId, mAppSecret, new ICallBackResultService() {

            @Override
            public void onRegister(int responseCode, String registerID, String packageName, String miniProgramPkg) {
                DebugLogger.info("[Push]oppo register responseCode = [" + responseCode + "], token = [" + registerID + "], packageName = [" + packageName + "], miniPackageName = [" + miniProgramPkg + "]");

                PushPrefs.setPushToken(context, 6, registerID);
                uploadToken(userName, 6, registerID);
            }

            @Override
            public void onUnRegister(int responseCode, String packageName, String miniProgramPkg) {
                DebugLogger.info("[Push]oppo onUnRegister() responseCode = [" + responseCode + "], packageName = [" + packageName + "], miniProgramPkg = [" + miniProgramPkg + "]");
            }

            @Override
            public void onGetPushStatus(final int status, int i1) {
                // Only both codes equal to 0 count as OK; any other pair is logged as a warning
                // and nothing else happens.
                if (status == 0 && i1 == 0) {
                    DebugLogger.info("[Push]oppo onGetPushStatus state ok.");
                } else {
                    DebugLogger.warn("[Push]oppo onGetPushStatus state err. code=[" + status + "], s=[" + i1 + "].");
                }
            }

            @Override
            public void onGetNotificationStatus(int status, int i1) {
                if (status == 0 && i1 == 0) {
                    DebugLogger.info("[Push]oppo onGetNotificationStatus state ok.");
                } else {
                    DebugLogger.warn("[Push]oppo onGetNotificationStatus state err. code=[" + status + "], s=[" + i1 + "].");
                }
            }

            @Override
            public void onError(int errorCode, String message, String packageName, String miniProgramPkg) {
                String s = "onRegister() :errorCode:" + errorCode + " message:" + message + " packageName:" + packageName + " miniPackageName:" + miniProgramPkg;
                DebugLogger.warn("[Push]oppo onError=[" + s + "].");
            }

            @Override
            public void onSetPushTime(int code, String s) {
                DebugLogger.info("[Push]oppo onSetPushTime code=[" + code + "], s=[" + s + "].");
            }
        });

    }

    /**
     * Uploads the cached type 7 token, then turns push on asynchronously. It always returns true,
     * so the return value says nothing about whether registration worked.
     */
    public static boolean initVivoPush2(final Context context, final String userName) {
        DebugLogger.info("[PushManager][Push]initVivoPush, userName=[" + userName + "].");

        String token = PushPrefs.getPushToken(context, 7);
        DebugLogger.info("[PushManager]initVivoPush() cached tokenType=[7], token=[" + token + "].");
        if (!TextUtils.isEmpty(token)) {
            setPushTokenToServer(userName, 7, token);
        }

        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(final int state) {
                // 判断是否开启成功，state = 0 为成功，其他失败
                DebugLogger.info("[Push]vivo turnOnPush state=[" + state + "].");
                // Only a successful turn-on goes on to fetch the reg id, which is cached and
                // uploaded on success; getRegId failures and nonzero states are only logged.
                if (state == 0) {
                    DebugLogger.info("use push type=vivo");
                    // 状态正常，获取 regid
                    PushClient.getInstance(context).getRegId(new IPushQueryActionListener() {

                        @Override
                        public void onSuccess(String token) {
                            DebugLogger.info("[Push]vivo getRegId token=[" + token + "]");
                            PushPrefs.setPushToken(context, 7, token);
                            uploadToken(userName, 7, token);
                        }

                        @Override
                        public void onFail(Integer errState) {
                            DebugLogger.warn("[Push]vivo getRegId error=[" + errState + "].");
                        }
                    });
                }
            }
        });


        return true;
    }

    /**
     * Uploads the cached type 8 token and starts the Getui SDK; the new client id arrives later in
     * onReceiveClientId, installed by registerGetuiPushCallback2.
     */
    public static void initGetuiPush2(Context context, String userName) {
        DebugLogger.info("[PushManager][Push]initGetuiPush, userName=[" + userName + "].");

        String token = PushPrefs.getPushToken(context, 8);
        DebugLogger.info("[PushManager]initGetuiPush() cached tokenType=[8], token=[" + token + "].");
        if (!TextUtils.isEmpty(token)) {
            setPushTokenToServer(userName, 8, token);
        }

        PushManager.getInstance().initialize(context);
    }

    /**
     * Guard for initPushCallbacks; it is read and written only inside the block synchronized on
     * PushManager2.class.
     */
    public static boolean initialized;

}
