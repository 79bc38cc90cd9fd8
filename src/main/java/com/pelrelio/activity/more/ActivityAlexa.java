/*
 * Links the signed-in account with the service behind the echo/ request paths, using a chain of
 * server calls driven by bindState. In state 0 the button runs authorize; its response callback
 * calls requestAccessToken, whose callback calls queryAlexaUrl, which stores two URLs and opens
 * either the installed app or a web page. When an intent carrying a data Uri arrives,
 * queryBindState sends that Uri's code parameter and moves bindState to 1 or 2. The button then
 * runs bindAccount or unbindAccount, each of which flips the state on success. tokenInfo, awsToken
 * and awsEndpoint are shared across these steps, and every view update is posted through
 * runOnUiThread.
 */
package com.pelrelio.activity.more;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.custom_view.CustomTitleBarView;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.ToastHelper;

import alexa.AlexaUrls;
import alexa.AuthorizeInfo;
import alexa.OAuthSession;
import alexa.TokenInfo;

import app.http.ApiClient;

import app.util.AppTypeUtil;

import logging.Logger2;

import com.nordaren.utils.CryptoUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAlexa extends BaseActivity {



    /**
     * Also selects the button's action: 0 runs authorize, 1 runs bindAccount, 2 runs
     * unbindAccount.
     */
    public int bindState = 0;//0 需要显示查询，1需要显示开启，2需要显示关闭

    public CustomTitleBarView titleBar;


    public Button functionButton;
    public TextView contentView;

    public AlexaUrls alexaUrls;

    /**
     * Filled in by authorize's response; it carries the client id and redirect URI that
     * requestAccessToken sends on.
     */
    public OAuthSession oauthSession = null;
    /**
     * Null until requestAccessToken succeeds. While it is null, queryAlexaUrl shows
     * connect_failure and queryBindState returns without a request. bindAccount and unbindAccount
     * read it with no null check.
     */
    public TokenInfo tokenInfo=null;

    /**
     * Taken from the queryBindState reply and sent back unchanged by bindAccount and
     * unbindAccount.
     */
    public String awsEndpoint;


    public final String alexaPackageName = "com.amazon.dee.app";
    /**
     * On API 28 and above, isAlexaAppInstalled accepts only a longVersionCode strictly greater
     * than this value.
     */
    public final long alexaMinVersionCode = 866607211L;

    public IXmSystem xmSystem4;

   /**
    * Request paths relative to ApiClient; authorize appends the app id 18 to oauthCodePath, the
    * same value the JSON bodies send as app_id.
    */
   public String oauthCodePath = "echo/oauth/code?app_id=";
   public String queryAlexaUrlPath = "echo/api/query-aleax-url";
   public String oauthTokenPath = "echo/oauth/token";
   public String queryBindStatePath = "echo/api/query-bind-state";
   public String bindAccountPath = "echo/api/bind-account";
   public String unbindAccountPath = "echo/api/unbind-account";
   /**
    * awsAuthCode comes from the incoming Uri's code parameter; awsToken comes from the bind-state
    * reply and is reused by bind and unbind.
    */
   public String awsAuthCode = null;
   public String awsToken = null;

    /**
     * initView must run before setListeners, since setListeners dereferences titleBar and
     * functionButton. A data Uri on the launching intent is passed to queryBindState, which sends
     * nothing while tokenInfo is still null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alexa);

        xmSystem4= XmSysManager.getInstance();

        initView();
        setListeners();


        Intent intent = this.getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {

                try {
                    queryBindState(uri);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            Uri uri = intent.getData();


            if (uri != null) {

                try {
                    queryBindState(uri);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }


    }


    /**
     * Callers post this with runOnUiThread because refreshView writes to views.
     */
    private void setBindState(int bindState){

        this.bindState = bindState;

        refreshView();
    }


    private void setListeners(){
        titleBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        functionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the chosen step, such as a JSONException, is caught here and
                // not passed on.
                try{
                    if(bindState == 0){
                        authorize();
                    }else if(bindState == 1){
                        bindAccount();
                    }else if(bindState == 2){
                        unbindAccount();
                    }
                }catch (Exception e){
                }
            }
        });




    }


    private void initView(){
        titleBar = ((CustomTitleBarView) findViewById(R.id.title_bar));

        functionButton = (Button) bindClickListener(R.id.vFuncButton);
        contentView = (TextView)bindClickListener(R.id.vContent);

        // Runs last, because refreshView needs both contentView and functionButton assigned.
        refreshView();
    }


    /**
     * Sends the user id, the access token, and the awsToken and awsEndpoint from the bind-state
     * reply. Reply code 200 shows the bound message and moves to state 2. It needs tokenInfo set,
     * which only happens after the authorize chain.
     */
    public final void bindAccount() throws JSONException{
        JSONObject body = new JSONObject();
        body.put("user_id", xmSystem4.xmGetCurAccount().getmUserId());
        body.put("token",tokenInfo.getAccessToken());
        body.put("aws_token",awsToken);
        body.put("app_id",18);
        body.put("aws_endpoint",awsEndpoint);

        ApiClient.getInstance().postJson(bindAccountPath, body, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showLongResource(ActivityAlexa.this.getContext(),R.string.connect_failure);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws JSONException, IOException {


                // The body is read once as a string; it must be JSON with an integer code and a
                // string message, or the parse throws.
                String resString = response.body().string();
                JSONObject obj = new JSONObject(resString);
                int code = obj.getInt("code");
                final String message = obj.getString("message");

                if(code == 200){
                    //成功
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showLongResource(ActivityAlexa.this.getContext(),R.string.alexa_have_bind_content);

                            setBindState(2);

                        }
                    });

                }else{
                    //失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // On any other code, message is itself parsed as JSON and its
                                // inner message is shown. For example, message {"message":"x"}
                                // gives the toast x, and a message that is not JSON falls back to
                                // connect_failure.
                                JSONObject obj = new JSONObject(message);
                                String errMsg = obj.getString("message");
                                ToastHelper.showLongText(ActivityAlexa.this.getContext(),errMsg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastHelper.showLongResource(ActivityAlexa.this.getContext(),R.string.connect_failure);
                            }
                        }
                    });
                }



            }
        },this);
    }


    /**
     * A NameNotFoundException means the package named by alexaPackageName is absent, so the result
     * is false. On API 28 and above, an installed version at or below alexaMinVersionCode also
     * gives false; below API 28, any installed version counts.
     */
    public final boolean isAlexaAppInstalled(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(alexaPackageName, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                long lCode = info.getLongVersionCode();
                if (lCode > alexaMinVersionCode)
                    return true;
            }else
            {
                if (info != null)
                    return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Last server step of the authorize chain. It sends the user id, access token and app id,
     * stores alex_url and lwa_url in alexaUrls, then calls openAlexaApp. When tokenInfo is null it
     * posts a connect_failure toast and sends nothing.
     */
    public final void queryAlexaUrl() throws JSONException {
        if(tokenInfo == null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showLongResource(ActivityAlexa.this.getContext(),R.string.connect_failure);
                }
            });
            return;
        }

        JSONObject body = new JSONObject();
        body.put("user_id", xmSystem4.xmGetCurAccount().getmUserId());
        body.put("token",tokenInfo.getAccessToken());
        body.put("app_id",18);

        ApiClient.getInstance().postJson(queryAlexaUrlPath, body, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showLongResource(ActivityAlexa.this.getContext(),R.string.connect_failure);

                    }
                });
            }



            @Override
            public void onResponse(Call call, Response response) throws IOException, JSONException {

                String resString = response.body().string();
                JSONObject obj = new JSONObject(resString);

                alexaUrls = new AlexaUrls();

                alexaUrls.setAlexUrl(obj.getString("alex_url"));
                alexaUrls.setLwaUrl(obj.getString("lwa_url"));


                openAlexaApp();


            }
        },this);
    }

    public final Intent buildViewIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * First step of the chain authorize, requestAccessToken, queryAlexaUrl, openAlexaApp; each
     * later step is started from the previous step's response callback.
     */
    public final void authorize() {

        String userName = xmSystem4.xmGetCurAccount().getmUsername();
        String endUserId = AppTypeUtil.toPlatformUsername(xmSystem4.xmGetCurAccount().getmUsername());

        // The password is md5 of endUserId joined with md5 of the stored password. For endUserId
        // "u" and stored password "p" it is md5("u" + md5("p")).
        String authPwd = CryptoUtils.md5(endUserId + CryptoUtils.md5( xmSystem4.xmGetCurAccount().getmPsw()));

        HashMap<String,Object> params = new HashMap<>();
        params.put("username",endUserId);
        params.put("password",authPwd);

        ApiClient.getInstance().postForm(oauthCodePath+"18", params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showLongResource(ActivityAlexa.this.getContext(),R.string.connect_failure);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException, JSONException {


                String resString = response.body().string();
                Gson gson = new Gson();

                JSONObject bodyRes = new JSONObject(resString);

                oauthSession = new OAuthSession();
                // The reply must contain a data object with client_id and redirect_uri, or
                // getJSONObject or getString throws inside the callback.
                oauthSession.setCode(bodyRes.getInt("code"));

                AuthorizeInfo authorizeInfo = new AuthorizeInfo();
                authorizeInfo.setClientId(bodyRes.getJSONObject("data").getString("client_id"));
                authorizeInfo.setRedirectUri(bodyRes.getJSONObject("data").getString("redirect_uri"));

                oauthSession.setAuthorizeInfo(authorizeInfo);


                // The authorization code is read from the redirect URI's own code query parameter,
                // so a redirect_uri ending in ?code=abc gives abc. HttpUrl.parse returns null for
                // a URI it cannot parse.
                String authCode = HttpUrl.parse(oauthSession.getAuthorizeInfo().getRedirectUri()).queryParameter("code");

                requestAccessToken(oauthSession.getAuthorizeInfo().getRedirectUri(),
                        authCode,
                        oauthSession.getAuthorizeInfo().getClientId());


            }


        },this);
    }

    /**
     * Exchanges the code for tokens with grant_type authorization_code, stores the reply's four
     * fields in tokenInfo, then continues with queryAlexaUrl.
     */
    public final void requestAccessToken(String redirectUri, String code, String clientId) {


        //构建body
        HashMap<String,Object> body = new HashMap<>();
        body.put("grant_type","authorization_code");
        body.put("code",code);
        body.put("client_id",clientId);
        body.put("redirect_uri",redirectUri);



        ApiClient.getInstance().postForm(oauthTokenPath, body, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showLongResource(ActivityAlexa.this.getContext(),R.string.connect_failure);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException, JSONException {
                String resString = response.body().string();

                JSONObject bodyRes = new JSONObject(resString);


                tokenInfo = new TokenInfo();

                tokenInfo.setAccessToken(bodyRes.getString("access_token"));
                tokenInfo.setExpiresIn(bodyRes.getInt("expires_in"));
                tokenInfo.setRefreshToken(bodyRes.getString("refresh_token"));
                tokenInfo.setTokenType(bodyRes.getString("token_type"));

                tokenInfo.toString();

                queryAlexaUrl();



            }

        },this);

    }


    /**
     * Moves to the UI thread before any activity is started. If alexaUrls is null, it shows
     * connect_failure instead.
     */
    public final void openAlexaApp() {
        if(alexaUrls == null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showLongResource(ActivityAlexa.this.getContext(),R.string.connect_failure);
                }
            });
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openAlexaAppToUrl(alexaUrls.getAlexUrl(),alexaUrls.getLwaUrl());
            }
        });

    }


    /**
     * Uses alexaAppUrl when isAlexaAppInstalled is true, otherwise lwaFallbackUrl. Both are opened
     * with an ACTION_VIEW intent from buildViewIntent.
     */
    public final void openAlexaAppToUrl( String alexaAppUrl, String lwaFallbackUrl) {

        if (isAlexaAppInstalled(getContext())) {
            // Open Alexa App to Alexa App URL.
            Logger2.info("ActivityAlexa","openAlexaAppToAppUrl：alexaAppUrl=============="+alexaAppUrl);
            startActivity(buildViewIntent(alexaAppUrl));
            return;
        }
        // Open Web browser to LWA URL
        Logger2.info("ActivityAlexa","openAlexaAppToAppUrl：lwaFallbackUrl=============="+lwaFallbackUrl);
        startActivity(buildViewIntent(lwaFallbackUrl));
    }

    /**
     * Reads the code parameter from the Uri passed in, then asks the server for the bind state
     * using the current access token.
     */
    public final void queryBindState(Uri uri) throws JSONException {

        if(tokenInfo == null){
            return;
        }

        awsAuthCode = uri.getQueryParameter("code");

        JSONObject body = new JSONObject();
        body.put("user_id", xmSystem4.xmGetCurAccount().getmUserId());

        body.put("token",tokenInfo.getAccessToken());
        body.put("aws_auth_code",awsAuthCode);
        body.put("app_id",18);

        ApiClient.getInstance().postJson(queryBindStatePath, body, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showLongResource(ActivityAlexa.this.getContext(),R.string.connect_failure);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws JSONException, IOException {


                String resString = response.body().string();
                JSONObject obj = new JSONObject(resString);

                int code = obj.getInt("code");

                // Both fields are read before code is checked, so a reply missing aws_token or
                // aws_endpoint throws whatever its code.
                awsToken = obj.getString("aws_token");

                awsEndpoint = obj.getString("aws_endpoint");

                String region = awsEndpoint;


                // Code 200 sets state 2 and code 201 sets state 1; any other code leaves bindState
                // and the view unchanged.
                if(code == 200){
                    //已经绑定
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setBindState(2);
                        }
                    });



                }else if(code == 201){
                    //未绑定
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setBindState(1);
                        }
                    });
                }


            }
        },this);

    }


    /**
     * A bindState other than 0, 1 or 2 leaves both texts as they were.
     */
    public final void refreshView(){

        if(bindState == 0){
            contentView.setText(getString(R.string.alexa_query_content));
            functionButton.setText(getString(R.string.alexa_query_action));

        }else if(bindState == 1){
            contentView.setText(getString(R.string.alexa_want_bind_content));
            functionButton.setText(getString(R.string.alexa_enable));

        }else if(bindState == 2){
            contentView.setText(getString(R.string.alexa_have_bind_content));
            functionButton.setText(getString(R.string.alexa_disable));

        }

    }


    /**
     * Sends the same fields as bindAccount. Code 200 shows set_suc and returns to state 1; any
     * other code only shows connect_failure and keeps state 2.
     */
    public final void unbindAccount() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("user_id", xmSystem4.xmGetCurAccount().getmUserId());

        body.put("token",tokenInfo.getAccessToken());
        body.put("aws_token",awsToken);
        body.put("app_id",18);
        body.put("aws_endpoint",awsEndpoint);

        ApiClient.getInstance().postJson(unbindAccountPath, body, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showLongResource(ActivityAlexa.this.getContext(),R.string.connect_failure);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException, JSONException {


                String resString = response.body().string();
                JSONObject obj = new JSONObject(resString);

                int code = obj.getInt("code");

                if(code == 200){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showLongResource(ActivityAlexa.this.getContext(),R.string.set_suc);
                            setBindState(1);
                        }
                    });

                }else{
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           ToastHelper.showLongResource(ActivityAlexa.this.getContext(),R.string.connect_failure);
                       }
                   });
                }


            }
        },this);
    }
}
