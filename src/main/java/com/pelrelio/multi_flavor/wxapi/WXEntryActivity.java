/*
 * Activity that implements c_2. onCreate stores d.a(this, APP_ID, false) in wxApi, then passes the
 * launching intent and this activity to wxApi.a. Each a overload, one taking a_2 and one taking
 * com.tencent.b.a.b.b_2, writes a single log line and does nothing else.
 */
package com.pelrelio.multi_flavor.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.b.a.b.a_2;
import com.tencent.b.a.f.b_2;
import com.tencent.b.a.f.c_2;
import com.tencent.b.a.f.d;
import com.nordaren.utils.log.AppLogger;

public class WXEntryActivity extends Activity implements c_2 {

    // 微信开放平台申请到的app id
    private final String APP_ID = "YOUR_WX_APP_ID";

    // IWXAPI 是第三方app和微信通信的openapi接口
    private b_2 wxApi;
    /**
     * Written with its full package name because the plain name b_2 already refers to the imported
     * com.tencent.b.a.f.b_2 used for wxApi.
     */
    private com.tencent.b.a.b.b_2 resp = null;
    private String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?"
            + "appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";

    private String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?"
            + "access_token=ACCESS_TOKEN&openid=OPENID";
    private String appSecretHint = "创建应用后得到的APP_SECRET";


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = d.a(this, APP_ID, false);
        wxApi.a(getIntent(), this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void a(a_2 req) {
        AppLogger.d("AAAAAEEEEE", "IWXAPIEventHandler onReq!");
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void a(com.tencent.b.a.b.b_2 resp) {
        AppLogger.d("AAAAAEEEEE", "IWXAPIEventHandler onResp!");
    }

}
