/*
 * Handles the activity that WeChat's SDK opens with a result. onCreate builds the IWXAPI and hands
 * it the launching intent, and the SDK then calls back into onReq or onResp. On a successful login
 * response (errCode 0), the authorization code goes into the access-token URL, which is fetched in
 * the background with OkHttp. The JSON reply's access_token and openid then feed a second request
 * for user info, whose body is only logged. Any other result code shows a toast and closes the
 * activity. Both URL templates are fields whose placeholders the build methods replace in place.
 */
package com.calnomex.wxapi;

import android.app.Activity;
import android.os.Bundle;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nordaren.utils.ToastUtil;
import com.nordaren.utils.log.AppLogger;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	// APP_ID 替换为你的应用从官方网站申请到的合法appID
	private final String APP_ID = "YOUR_WX_APP_ID";

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI     wxApi;
	private String  accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?"
	                + "appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";

	private String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?"
	                + "access_token=ACCESS_TOKEN&openid=OPENID";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
		// Passing this as the handler makes the SDK dispatch the launching intent to onReq or
		// onResp of this activity.
		wxApi.handleIntent(getIntent(), this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req)
	{
		AppLogger.d("AAAAAEEEEE", "IWXAPIEventHandler onReq!");
		// Requests coming from WeChat get no handling; the activity just closes.
		finish();
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp)
	{
		AppLogger.d("AAAAAEEEEE", "IWXAPIEventHandler onResp!");

		AppLogger.d("AAAAAEEEEE", "IWXAPIEventHandler onResp  errCode:" + resp.errCode + ", errStr:" + resp.errStr + ", openId:" + resp.openId
		                + ", transaction:" + resp.transaction + ", ");
		// Only -2, -4 and 0 have their own branches; every other code falls through to the default
		// toast.
		switch (resp.errCode)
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
				// Only a SendAuth.Resp carries an authorization code; a success response of any
				// other type makes this cast throw ClassCastException.
				String code = ((SendAuth.Resp) resp).code;
				AppLogger.d("AAAAAEEEEE", "IWXAPIEventHandler code:" + code);
				String url = buildCodeUrl(code);
				sendRequest(url, new Callback()
				{
					@Override
					public void onFailure(Call call, IOException e)
					{
						AppLogger.d("AAAAAEEEEE", "onFailure");
						finish();
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException
					{
						// Runs on an OkHttp worker thread, not the UI thread; string() reads the
						// whole body and can be called only once.
						String result = response.body().string();
						AppLogger.d("AAAAAEEEEE", "onResponse");
						try
						{
							// getString and getInt throw JSONException when a key is absent, for
							// example unionid, so the catch below finishes the activity without
							// the second request.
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

							// This local shadows the field of the same name, but buildUserInfoUrl
							// still writes its result into the field.
							String userInfoUrl = buildUserInfoUrl(accessToken, openid);
							sendRequest(userInfoUrl, new Callback()
							{
								@Override
								public void onFailure(Call call, IOException e)
								{
									AppLogger.d("AAAAAEEEEE", "onFailure");
								}

								@Override
								public void onResponse(Call call, Response response) throws IOException
								{
									AppLogger.d("AAAAAEEEEE", "onResponse:" + response.body().string());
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
				// enqueue returns at once, so this finish runs before either callback fires.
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
	private void sendRequest(String url, Callback callback)
	{
		// enqueue runs the request asynchronously and delivers the result to the callback on a
		// background thread.
		OkHttpClient okHttpClient = new OkHttpClient();
		Request request = new Request.Builder().url(url).get().build();
		okHttpClient.newCall(request).enqueue(callback);
	}

	/**
	 * 构建通过code获取AccessToken的链接地址
	 */
	private String buildCodeUrl(String code)
	{
		// replace substitutes every occurrence, and each value is URL-encoded first so characters
		// such as & or = cannot split the query.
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
		// Same in-place substitution as buildCodeUrl, here for the token and openid from the first
		// response.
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
			// Uses form encoding, so a space becomes + and & becomes %26; if encoding throws, the
			// raw input is returned unchanged.
			input = URLEncoder.encode(input, "UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return input;
	}
}
