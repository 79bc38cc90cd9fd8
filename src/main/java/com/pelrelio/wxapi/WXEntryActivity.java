/*
 * Entry activity for WeChat SDK callbacks. onCreate creates an IWXAPI with the app id. It then
 * passes the launching intent to handleIntent with this activity as the handler. That call routes
 * the incoming request or response to onReq or onResp. Both handlers only write a debug log line.
 */
package com.pelrelio.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nordaren.utils.log.AppLogger;

/**
 * 微信SDK回调入口
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


    // 微信SDK API
    private IWXAPI api;
    private BaseResp baseResp = null;
    // 获取用户access_token接口的URL地址
    private String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
    // 获取用户个人信息的URL地址
    private String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";

    // 创建应用后得到的APP_SECRET
    private String appSecretHint = "创建应用后得到的APP_SECRET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // api must exist before handleIntent below, which is why both happen in onCreate.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Dispatches the intent's request or response to onReq or onResp on this object.
        api.handleIntent(getIntent(), this);

    }

    @Override
    public void onReq(BaseReq arg0) {
        // Only logs; the request is not inspected.
        AppLogger.d("AAAAAEEEEE", "IWXAPIEventHandler onReq!");
    }

    @Override
    public void onResp(BaseResp arg0) {
        // Only logs; the response passed in is not stored or inspected.
        AppLogger.d("AAAAAEEEEE", "IWXAPIEventHandler onResp!");
    }
}
