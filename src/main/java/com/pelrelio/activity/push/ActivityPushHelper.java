/*
 * Reads the extras of a push-click intent, turns the android_msg JSON into an AndroidPushMsg and
 * logs every extra. When XmSysManager returns no current account, the message content, numeric
 * type and push object go to OpenSelectActivity through startLauncher. Otherwise the activity just
 * finishes. parseType turns the string type from the incoming intent into the int that
 * startLauncher sends on.
 */
package com.pelrelio.activity.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.pelrelio.activity.OpenSelectActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.model.push.AndroidPushMsg;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sys.XmSysManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import debuglog.DebugLogger;

/**
 * 推送中转 Activity。
 * <p>
 * 解析推送点击带来的 intent 信息，未登录时转到 LauncherActivity 处理，已登录时直接关闭。
 */
public class ActivityPushHelper extends BaseActivity {


    /**
     * 读取推送点击带来的 intent 信息。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("message");
        String messageType = intent.getStringExtra("messageType");
        String androidMsgJson = intent.getStringExtra("android_msg");
        AndroidPushMsg androidPushMsg = GsonUtils.fromJson(androidMsgJson, AndroidPushMsg.class);
        DebugLogger.info("[ActivityPushHelper][Push]initData() androidPushMsg = [" + androidPushMsg + "].");
        DebugLogger.info("[ActivityPushHelper][Push]initData() intentUri = [" + intent.toUri(1) + "].");
        // When fromJson yields null, for example with no android_msg extra, an empty
        // AndroidPushMsg takes its place, so startLauncher always has an object to serialize.
        if (null == androidPushMsg) {
            androidPushMsg = new AndroidPushMsg();
        }
        Bundle bundle = intent.getExtras();
        // Builds log-only text of all extras in the form {key:value;key:value;} and skips empty
        // keys. The text is never forwarded.
        StringBuilder intentBuilder = new StringBuilder();
        intentBuilder.append("{");
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    String value = bundle.getString(key);
                    intentBuilder.append(key).append(":").append(value).append(";");
                }
            }
        }
        intentBuilder.append("}");
        int msgType = parseType(messageType);
        DebugLogger.info("[ActivityPushHelper][Push]initData - intent data: " + intentBuilder + ", type: " + msgType);

        // The routing depends only on whether a current account exists. With none, the push data
        // is handed on; with one, nothing is forwarded and this screen closes.
        XmAccount account = XmSysManager.getInstance().xmGetCurAccount();
        if (null == account) {
            DebugLogger.info("[ActivityPushHelper][Push]initData account is null, toActivityStartUp.");
            startLauncher(this, content, msgType, androidPushMsg);
        } else {
            DebugLogger.info("[ActivityPushHelper][Push]initData account exists, ignore. name=[" + account.getmUsername() + "], local=[" + account.isLocal() + "].");
            finish();
        }
    }


    /**
     * Retained only in source, so it is dropped at compile time; it has no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PushSource {
    }

    /**
     * 将类型转换成integer，无法转换时返回 -1。
     */
    public final int parseType(String msgType) {
        // Stays -1 for null or empty input. Non-numeric text such as "abc" throws inside parseInt,
        // is logged and also leaves -1, while "3" gives 3.
        int type = -1;
        if (!TextUtils.isEmpty(msgType)) {
            try {
                type = Integer.parseInt(msgType);
            } catch (Exception e) {
                DebugLogger.error("ActivityPushHelper [Push]parseType - e: " + e);
            }
        }
        return type;
    }

    /**
     * 携带推送信息跳转到 LauncherActivity，并关闭当前页面。
     */
    public final void startLauncher(FragmentActivity obj, String content, int msgType, AndroidPushMsg androidPushMsg) {
        // The type is sent as an int extra, although the incoming intent carried it as a string.
        // The push object is re-serialized, so an empty one is sent when parsing gave null. The
        // passed activity, not necessarily this one, is finished after the start call.
        Intent intentHome = new Intent(obj, OpenSelectActivity.class);
        intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentHome.putExtra("message", content);
        intentHome.putExtra("messageType", msgType);
        intentHome.putExtra("android_msg", GsonUtils.toJson(androidPushMsg, AndroidPushMsg.class));
        obj.startActivity(intentHome);
        obj.finish();
    }


}
