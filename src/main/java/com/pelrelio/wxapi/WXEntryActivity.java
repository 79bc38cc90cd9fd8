package com.pelrelio.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.b.a.b.a_2;
import com.tencent.b.a.f.b_2;
import com.tencent.b.a.f.c_2;
import com.tencent.b.a.f.d;
import com.nordaren.utils.log.AppLogger;

/**
 * 微信SDK回调入口
 */
public class WXEntryActivity extends Activity implements c_2 {


    // 微信SDK API
    private b_2 api;
    private com.tencent.b.a.b.b_2 baseResp = null;
    // 获取用户access_token接口的URL地址
    private String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
    // 获取用户个人信息的URL地址
    private String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";

    // 创建应用后得到的APP_SECRET
    private String appSecretHint = "创建应用后得到的APP_SECRET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = d.a(this, "YOUR_WECHAT_APP_ID", false);
        api.a(getIntent(), this);

    }

    @Override
    public void a(a_2 arg0) {
        AppLogger.d("AAAAAEEEEE", "IWXAPIEventHandler onReq!");
    }

    @Override
    public void a(com.tencent.b.a.b.b_2 arg0) {
        AppLogger.d("AAAAAEEEEE", "IWXAPIEventHandler onResp!");
    }
}
