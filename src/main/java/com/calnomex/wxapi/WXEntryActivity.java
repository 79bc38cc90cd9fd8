package com.calnomex.wxapi;

import android.app.Activity;
import android.os.Bundle;

import b.e;
import b.f;
import b.u;
import b.x;
import b.z;

import com.tencent.b.a.b.a_2;
import com.tencent.b.a.f.b_2;
import com.tencent.b.a.f.c_2;
import com.tencent.b.a.f.d;
import com.nordaren.utils.ToastUtil;
import com.nordaren.utils.log.AppLogger;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements c_2
{
	// APP_ID 替换为你的应用从官方网站申请到的合法appID
	private final String APP_ID = "YOUR_WX_APP_ID";

	// IWXAPI 是第三方app和微信通信的openapi接口
	private b_2     wxApi;
	private String  accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?"
	                + "appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";

	private String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?"
	                + "access_token=ACCESS_TOKEN&openid=OPENID";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = d.a(this, APP_ID, false);
		wxApi.a(getIntent(), this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void a(a_2 req)
	{
		AppLogger.d("AAAAAEEEEE", "IWXAPIEventHandler onReq!");
		finish();
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void a(com.tencent.b.a.b.b_2 resp)
	{
		AppLogger.d("AAAAAEEEEE", "IWXAPIEventHandler onResp!");

		AppLogger.d("AAAAAEEEEE", "IWXAPIEventHandler onResp  errCode:" + resp.a + ", errStr:" + resp.b + ", openId:" + resp.d
		                + ", transaction:" + resp.c + ", ");
		switch (resp.a)
		{
			case -2: // 发送取消
				ToastUtil.show(this, "发送取消");
				finish();
				break;
			case -4: // 发送被拒绝
				ToastUtil.show(this, "发送被拒绝");
				finish();
				break;
			case 0: // 发送成功
				ToastUtil.show(this, "发送成功");
				String code = ((com.tencent.b.a.d.c_2.a_2) resp).e;
				AppLogger.d("AAAAAEEEEE", "IWXAPIEventHandler code:" + code);
				String url = buildCodeUrl(code);
				sendRequest(url, new f()
				{
					@Override
					public void a(e call, IOException e)
					{
						AppLogger.d("AAAAAEEEEE", "onFailure");
						finish();
					}

					@Override
					public void a(e call, z response) throws IOException
					{
						String result = response.e().e();
						AppLogger.d("AAAAAEEEEE", "onResponse");
						try
						{
							JSONObject json = new JSONObject(result);
							String accessToken = json.getString("access_token");
							int expiresIn = json.getInt("expires_in");
							String refreshToken = json.getString("refresh_token");
							String openid = json.getString("openid");
							String scope = json.getString("scope");
							String unionid = json.getString("unionid");
							AppLogger.d("AAAAAEEEEE", "expires_in:" + expiresIn
							                + ", openid:" + openid
							                + ", scope:" + scope
							                + ", unionid:" + unionid);

							String userInfoUrl = buildUserInfoUrl(accessToken, openid);
							sendRequest(userInfoUrl, new f()
							{
								@Override
								public void a(e call, IOException e)
								{
									AppLogger.d("AAAAAEEEEE", "onFailure");
								}

								@Override
								public void a(e call, z response) throws IOException
								{
									AppLogger.d("AAAAAEEEEE", "onResponse:" + response.e().e());
								}
							});
						}
						catch (Exception e)
						{
							e.printStackTrace();
							finish();
						}
					}
				});
				finish();
				break;
			default:
				ToastUtil.show(this, "发送返回");
				finish();
				break;
		}
	}

	/**
	 * 执行请求
	 *
	 * @param url      请求链接地址
	 * @param callback 回调
	 */
	private void sendRequest(String url, f callback)
	{
		u okHttpClient = new u();
		x request = new x.a_2().a(url).a().b();
		okHttpClient.a(request).a(callback);
	}

	/**
	 * 构建通过code获取AccessToken的链接地址
	 */
	private String buildCodeUrl(String code)
	{
		accessTokenUrl = accessTokenUrl.replace("APPID", urlEncode(APP_ID));
		accessTokenUrl = accessTokenUrl.replace("SECRET", urlEncode("YOUR_WX_APP_SECRET"));
		accessTokenUrl = accessTokenUrl.replace("CODE", urlEncode(code));
		AppLogger.d("AAAAAEEEEE", "IWXAPIEventHandler GetCodeRequest");
		return accessTokenUrl;
	}

	/**
	 * 构建通过AccessToken获取用户信息的链接地址
	 */
	private String buildUserInfoUrl(String accessToken, String openid)
	{
		userInfoUrl = userInfoUrl.replace("ACCESS_TOKEN", urlEncode(accessToken));
		userInfoUrl = userInfoUrl.replace("OPENID", urlEncode(openid));
		return userInfoUrl;
	}

	/**
	 * URL编码
	 */
	private String urlEncode(String input)
	{
		try
		{
			input = URLEncoder.encode(input, "UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return input;
	}
}
