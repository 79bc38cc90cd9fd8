/*
 * Verifies a QQ or WeChat login with a backend and returns the user's profile through a
 * ThirdLoginCallback. verifyThirdLogin checks the parameters, then postThirdLogin posts a JSON
 * body to a signed URL. The URL's query carries an HMAC-SHA1 signature over the app key,
 * timestamp, nonce and encoded body. For QQ, the backend reply itself holds the profile. For
 * WeChat, it holds an openid and access token, which requestWxUserInfo uses for a second GET to
 * the WeChat user-info endpoint. Both requests are asynchronous OkHttp calls, so callbacks run on
 * OkHttp worker threads, not on the caller's thread.
 */
package app.login;

import android.text.TextUtils;

import com.pelrelio.myutil.RandomUtils;
import com.nordaren.utils.AppInfoUtil;
import com.nordaren.utils.DataConvertUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import debuglog.DebugLogger;

public class ThirdLoginVerifier {

    /**
     * These are public and non-final, so any code can repoint the endpoints before a request is
     * built.
     */
    public static String WX_LOGIN_URL = "https://api.example/login/v1/wx";
    public static String QQ_LOGIN_URL = "https://api.example/login/v1/qq";
    /**
     * The format takes the access token first, then the openid, matching the argument order in
     * requestWxUserInfo.
     */
    public static String WX_USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";

    /**
     * 验证第三方登录
     * @param type  11: QQ, 10: WeChat
     * @param callback
     * @param param  wx:[0]:code  qq:[0]openId,[1]:token
     */
    public static void verifyThirdLogin( final int type, final ThirdLoginCallback callback, String... param){

        // A null or empty argument array is rejected before the type is looked at.
        if (param == null || param.length <= 0){
            callback.onError("login verify param empty");
            return;
        }
        if (type == 11){
            // QQ needs both openId and token. WeChat needs only the code, which the earlier length
            // check already guarantees.
            if (param.length < 2){
                callback.onError("login verify param size error");
                return;
            }
            postThirdLogin(type, callback, param);
        }
        else if (type == 10){
            postThirdLogin(type, callback, param);
        }
        else {
            callback.onError("login verify undefine third login type");
        }
    }

    /**
     * Can be called directly. An unknown type leaves both body and URL empty, and the empty-URL
     * check below then reports the error.
     */
    public static void postThirdLogin( final int type, final ThirdLoginCallback callback, final String[] param){

        String requestBody = "";

        if (type == 11){
            requestBody = buildQqLoginBody(param[0], param[1]);
        }
        else if (type == 10){
            requestBody = buildWxLoginBody(param[0]);
        }

        // The signature is computed from this exact requestBody string, which is also the one
        // posted, so the two must not be built separately.
        String query = buildSignedQuery(requestBody);

        String requestUrl = "";
        if (type == 11){
            requestUrl = QQ_LOGIN_URL + query;
        }
        else if (type == 10){
            requestUrl = WX_LOGIN_URL + query;
        }

        DebugLogger.log("login verify third request url=[" + requestUrl + "]");

        // If buildSignedQuery failed, it returned an empty string. The URL is then just the bare
        // endpoint and still passes this check.
        if (TextUtils.isEmpty(requestUrl)){
            callback.onError("login verify url error");
            return;
        }

        OkHttpClient httpClient = createHttpClient();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, requestBody);

        Request request = new Request.Builder()
                .url(requestUrl)
                .post(body)
                .build();

        // enqueue returns at once, and the outcome arrives later through the callback below.
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError("login verify http call error:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status code is not consulted. Success depends only on whether the body
                // parses and holds the expected fields.
                String responseString = response.body().string();
                DebugLogger.log("login verify third onResponse");
                if (type == 11){
                    try {
                        JSONObject json = new JSONObject(responseString);
                        int ret = json.getInt("ret");
                        // Only ret 0 counts as success. getString throws JSONException when
                        // figureurl_qq_2 or nickname is missing, which lands in the catch below.
                        if (ret == 0){
                            String iconUrl = json.getString("figureurl_qq_2");
                            String nickName = json.getString("nickname");
                            // The openId and token passed to onSuccess are the caller's inputs,
                            // not values read from the reply.
                            callback.onSuccess(param[0], param[1], iconUrl, nickName);
                        }
                        else {
                            callback.onError("ret != 0");
                        }

                    } catch (JSONException e) {
                        callback.onError("login verify JSONException");
                    }
                }
                else if (type == 10) {

                    try {
                        JSONObject json = new JSONObject(responseString);
                        String openId = json.getString("openid");
                        String token = json.getString("access_token");
                        // getString already throws on missing keys, so this check only catches
                        // keys that are present with empty values.
                        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(token)) {
                            queryWxUserInfo(openId, token, callback);
                        }
                        else {
                            callback.onError("login verify openId or token is null");
                        }
                    } catch (JSONException e) {
                        callback.onError("login verify JSONException");
                    }
                }
                else {
                    callback.onError("login verify unknown type");
                }
            }
        });
    }

    /**
     * Thin wrapper that forwards to requestWxUserInfo unchanged.
     */
    public static void queryWxUserInfo(final String openId, final String token, final ThirdLoginCallback callback){
        requestWxUserInfo(openId, token, callback);
    }

    public static void requestWxUserInfo(final String openId, final String token, final ThirdLoginCallback callback){
        OkHttpClient httpClient = createHttpClient();

        // Token and openId are inserted as-is. For example, token "T" and openId "O" give a query
        // of access_token=T&openid=O.
        String requestUrl = String.format(WX_USER_INFO_URL, token, openId);

        // No body method is set, so the builder sends a GET.
        Request request = new Request.Builder()
                .url(requestUrl)
                .build();

        httpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError("login verify get wx user info fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = response.body().string();
                DebugLogger.log("login verify wx user info onResponse:" + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    String iconUrl = json.getString("headimgurl");
                    String nickName = json.getString("nickname");
                    // This success carries the openId and token obtained from the backend's first
                    // reply.
                    callback.onSuccess(openId, token, iconUrl, nickName);
                } catch (JSONException e) {
                    callback.onError("login verify JSONException");
                }
            }
        });
    }

    /**
     * Builds a fresh client with default settings on every call, so nothing is shared between
     * requests.
     */
    public static OkHttpClient createHttpClient(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // relies on the platform's default certificate and hostname checks
        return builder.build();
    }

    /**
     * Produces a JSON object with openId and token keys, e.g. {"openId":"A","token":"B"}. Returns
     * an empty string if building the JSON fails.
     */
    public static String buildQqLoginBody(String openId, String token){
        JSONObject json = new JSONObject();
        try {
            json.put("openId", openId);
            json.put("token", token);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds "?appkey=..&timestamp=..&nonce=..&sign=..". The encoded body is signed but not put in
     * the query, so the server must derive it from the posted body. Timestamp is in seconds; the
     * nonce is zero-padded to at least six digits, e.g. 42 becomes "000042".
     */
    public static String buildSignedQuery(String body){

        String appKey = "YOUR_APP_KEY";
        String appSecret = "YOUR_APP_SECRET";
        String data = AppInfoUtil.encode(body);
        int nonceTarget = RandomUtils.randomNumber(6);
        long timestamp = System.currentTimeMillis() / 1000;
        String nonce = String.format(Locale.getDefault(), "%06d", nonceTarget);
        // The signed string lists appkey, timestamp, nonce and data in this fixed order, e.g.
        // appkey=K&timestamp=T&nonce=000042&data=D. Changing the order or the separators changes
        // the signature.
        String toSign = String.format(Locale.getDefault(), "appkey=%s&timestamp=%s&nonce=%s&data=%s", appKey, String.valueOf(timestamp), nonce, data);

        String sign = hmacSha1(toSign, appSecret);

        try {
            // The hex signature is URL-encoded before it goes into the query. Java guarantees
            // UTF-8 support, so the catch below is not expected to run.
            sign = URLEncoder.encode(sign, "UTF-8");
            return String.format(Locale.getDefault(), "?appkey=%s&timestamp=%s&nonce=%s&sign=%s", appKey, String.valueOf(timestamp), nonce, sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Produces {"code":"..."} from the given code. Returns an empty string if building the JSON
     * fails.
     */
    public static String buildWxLoginBody(String code){
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            return json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Passes the 20-byte HMAC-SHA1 of value under key to bytesToHex and returns the result.
     * Returns an empty string if the algorithm or key is rejected. Both strings are turned into
     * bytes with the platform default charset.
     */
    public static String hmacSha1(String value, String key){
        try {
            byte[] keyBytes = key.getBytes();
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] bytes = mac.doFinal(value.getBytes());
            return DataConvertUtils.bytesToHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            System.err.println(e.getMessage());
        } catch (InvalidKeyException e) {
            System.err.println(e.getMessage());
        }
        return "";
    }
}
