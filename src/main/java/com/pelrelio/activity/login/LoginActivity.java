/*
 * Drives the login screen, which offers account and password login, a demo login, a local-mode
 * login and QQ login, each ending in V2MainActivity once the SDK reports success. Password
 * attempts are packed into a what-0 message on workerHandler, and LoginMessageCallback routes that
 * message to loginAmazon. Failures are retried inside a 20-second window that starts at the first
 * failure (mToBeginLoginTime), and the user can cancel through the loading dialog
 * (mIsCanceledlogin). Success messages return through mHandler to LoginHandler, which saves the
 * account and navigates. The saved account list, the last username and the saved login data let
 * onCreate either log in again without user input or prefill the form.
 */
package com.pelrelio.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import ads.LaunchPrefs;
import ads.LoginPrefs;

import app.calviza.util.log.LogUtil;

import app.util.AppTypeUtil;

import app.camera.params.LocationParams;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.more.ActivityManual;
import com.pelrelio.activity.more.ActivityProblemFeedback;
import com.pelrelio.activity.test.CheckIpTestActivity;
import com.pelrelio.base.AppConstants;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.EdgeToEdgeCompat;
import com.pelrelio.base.MarketUtils;
import com.pelrelio.db.dao.idao.IAccountDao;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.model.XmDataLogin;
import com.pelrelio.model.XmLoginExtraInfo;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.editview.PasswordText;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xm.logger_lib.LogAction;
import com.nordaren.core.exception.AnotherUserLoginedException;
import com.nordaren.core.exception.InInitTimeException;
import com.nordaren.core.exception.NotInitException;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.AppMetaUtil;
import com.nordaren.utils.CountryPrefs;
import com.nordaren.utils.NetUtil;
import com.nordaren.utils.StringUtils;
import com.nordaren.utils.ToastHelper;

import db.access.AccountDaoFactory;

import event.LoginEvent;

import bus.EventBus;
import bus.EventSubscriber;

import app.handler.HandlerThreadHelper;
import app.handler.WeakHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import listener.ActionListener;

import report.KeyValue;
import report.LogReporter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import presenter.DevicePresenter;
import presenter.DevicePresenterFactory;

import app.push.PushManager2;

import camera.xm.SdkInitializer;

import net.rallalin.EmptyResultCallback;
import net.rallalin.FetchTask;
import net.rallalin.Result;
import net.rallalin.TaskExecutor;

import app.login.ThirdLoginCallback;
import app.login.ThirdLoginVerifier;

import app.timer.CountTimer;

/**
 * Three handlers split the work: mHandler (LoginHandler) takes success, demo-retry and relocate
 * messages; workerHandler takes password, demo and local login attempts; messageHandler runs
 * third-party retries and the post-register login.
 */
public class LoginActivity extends BaseActivity implements ActionListener {

	/**
	 * Delay in milliseconds before resending a login that failed with errCode 1201. Those resends
	 * continue only while less than 14 seconds have passed since mLastLoginRepeatTime.
	 */
	private static final long REPEAT_LOGIN_RETRY_DELEY = 1000;

	public ImageButton ibClear;
	public AutoCompleteTextView actvAccount;
	public View mAccountSpinner;
	public AccountSpinnerAdapter madapter;

	public LinearLayout localLinear;

	public IAccountDao mAccountDao;
	public List<DbXmAccount> mList;

	public PasswordText etPassword;
	public boolean mIsPasswordVisible;
	public Button btnLogin;
	public View cbSeePassword;

	public DevicePresenter presenter;

	/**
	 * Carried in Message.obj for login attempts and success messages. For third-party logins,
	 * loginThird puts the token in the password slot.
	 */
	public static class LoginPayload {
		public String username;
		public String password;

		public LoginPayload(String username, String password) {
			this.username = username;
			this.password = password;
		}
	}

	public SurfaceView videoSurface;
	public MediaPlayer videoPlayer;
	/**
	 * Asset that playVideo opens. If the asset can't be opened, playVideo returns quietly and no
	 * video plays.
	 */
	public String videoFileName = "login_vedio.mp4";
	public View alphaView;
	public LinearLayout bottomLayout;

	public Tencent mTencent;

	/**
	 * Receives the result of the QQ authorization. Cancel and error only close the loading dialog;
	 * completion starts server-side verification. onActivityResult passes results to this listener
	 * through Tencent.onActivityResultData.
	 */
	public class QQAuthListener implements IUiListener {
		@Override
		public void onCancel() {
			LogUtil.i("[LoginActivity][loginQQ]mTencent login onCancel");
			dismissLoading();
		}

		@Override
		public void onError(UiError arg0) {
			LogUtil.i("[LoginActivity][loginQQ]mTencent login onError");
			dismissLoading();
		}

		/**
		 * The response is parsed as JSON, and only ret == 0 continues. A missing openid,
		 * access_token or expires_in throws JSONException, which is caught below and closes the
		 * dialog.
		 */
		@Override
		public void onComplete(Object arg0) {
			LogUtil.d("[LoginActivity]mTencent login onComplete");
			try {
				JSONObject obj = new JSONObject(arg0.toString());
				int ret = obj.getInt("ret");

				if (ret == 0) {
					String openId = obj.getString("openid");
					openId = openId.toLowerCase();
					String token = obj.getString("access_token");
					String expireIn = obj.getString("expires_in");

					// On successful verification, the plain loading dialog is replaced by one
					// whose back press can cancel, and then loginThird runs with the verified
					// openId, token, avatar URL and nickname. loginInfo is passed as an empty
					// string.
					ThirdLoginCallback callback = new ThirdLoginCallback() {
						@Override
						public void onSuccess(final String openId,
								final String token, final String headUrl,
								final String name) {
							dismissLoading();
							showLoadingWithCallback(loadingCallback);
							LogUtil.i(new StringBuilder()
							.append("[LoginActivity][loginQQ]verifyThirdLogin success, openId:")
							.append(openId)
							.append(", headUrl:").append(headUrl)
							.append(", nickname:").append(name).toString());

							loginThird(THIRD_LOGIN_TYPE_QQ, openId, token,
									headUrl, name, "");
						}

						@Override
						public void onError(String errMsg) {
							LogUtil.e(new StringBuilder().append("[LoginActivity]verifyThirdLogin error:").append(errMsg).toString());
							ToastHelper
									.showShortResource(hostActivity,
											R.string.login_err_try_later);
							dismissLoading();
						}
					};

					// The lower-cased openid and the access token are passed as the two
					// credentials, in that order.
					ThirdLoginVerifier.verifyThirdLogin(
							THIRD_LOGIN_TYPE_QQ, callback,
							new String[] { openId, token });
				} else {
					dismissLoading();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dismissLoading();
			}
		}

		@Override
		public void onWarning(int arg0) {
			LogUtil.w(new StringBuilder().append("[LoginActivity][loginQQ]onWarning:").append(arg0).toString());
		}
	}

	public IUiListener qqAuthListener = new QQAuthListener();
	/**
	 * Sets up the QQ and WeChat SDK clients once per activity. The privacy gate applies only when
	 * needsUserAgreement returns true. The QQ app id is read from the manifest meta-data key
	 * QQ_LOGIN_APP_ID.
	 */
	public final void registerOpenPlatform2() {
		if (needsUserAgreement()) {
			if (!isPrivacyOk()) {
				LogUtil.i("[LoginActivity]registerOpenPlatform() cancel, user agreement not confirm.");
				return;
			}
		}
		// The check and the set of mThirdInit happen under thirdInitLock, so of two concurrent
		// callers only the first creates the clients.
		synchronized (thirdInitLock) {
			if (mThirdInit) {
				LogUtil.i("[LoginActivity]registerOpenPlatform() mThirdInit is true.");
				return;
			}
			mThirdInit = true;
		}

		// QQ相关
		String appId = AppMetaUtil.readMeta(hostActivity,
				"QQ_LOGIN_APP_ID");
		mTencent = Tencent.createInstance(appId, getApplicationContext());
		// 微信的相关会话
		mWXapi = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID", true);
		mWXapi.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	public void applyWindowInsets() {
		View root = findViewById(R.id.root_container);
		EdgeToEdgeCompat.applySystemInsets(root, true, true);
	}

	/**
	 * Delivers MSG_WHAT_LOGIN_SUCCESS, MSG_WHAT_LOGIN_RETRY and MSG_WHAT_SHOW_RELOCATE to
	 * LoginHandler. Login attempts themselves go to workerHandler.
	 */
	public Handler mHandler = new LoginHandler(this);

	/**
	 * Codes 1, 3 and 5 are handled by LoginHandler. Codes 2 and 4 are handled by
	 * LoginMessageCallback, and so is the literal 0 used by sendLoginMessageDelayed.
	 */
	private final static int MSG_WHAT_LOGIN_SUCCESS = 1;
	private final static int MSG_WHAT_LOGIN_NEXT = 2;
	private final static int MSG_WHAT_LOGIN_RETRY = 3;
	private final static int MSG_WHAT_LOCAL_LOGIN = 4;
	private final static int MSG_WHAT_SHOW_RELOCATE = 5;

	/**
	 * Holds the activity through WeakHandler and acts on it through onHandled.
	 */
	public static class LoginHandler extends WeakHandler<LoginActivity> {

		public LoginHandler(LoginActivity activity) {
			super(activity);
		}

		@Override
		public void onHandled(LoginActivity act, Message msg) {
			switch (msg.what) {
			case MSG_WHAT_LOGIN_SUCCESS:
				act.closeLoadingDialog(act.loadingCallback);
				LoginPayload data = (LoginPayload) msg.obj;
				// arg2 is 0 for password logins, which are stored in the local account table.
				// loginThird sends -1, which only marks auto-login as pending.
				if (msg.arg2 == 0) {
					act.saveAccount(msg.arg1, data.username, data.password);
				} else {
					act.autoLoginPending = true;
				}

				act.gotoMain();
				break;
			case MSG_WHAT_LOGIN_RETRY:
				act.gotoMain();
				break;
			case MSG_WHAT_SHOW_RELOCATE:
				act.showRelocateDialog();
				break;
			}
		}
	}

	/**
	 * Guards mThirdInit in registerOpenPlatform2. navigatedToMain is set by gotoMain and stops
	 * onKeyUp from exiting the app after navigation.
	 */
	public final Object thirdInitLock = new Object();
	public volatile boolean mThirdInit = false;
	public boolean navigatedToMain = false;

	/**
	 * Handler callback given to startWorkerHandlerWithCallback in onCreate. It handles the what
	 * codes that this class posts to workerHandler.
	 */
	public static class LoginMessageCallback implements HandlerThreadHelper.HandlerCallback<LoginActivity> {

		@Override
		public boolean handleCallbackMessage(LoginActivity activity, Message msg) {
			switch (msg.what) {
			case MSG_WHAT_LOGIN_NEXT:
				activity.loginDemo();
				break;
			// what 0 is the password-login message built by sendLoginMessageDelayed.
			case 0:
				LoginPayload data = (LoginPayload) msg.obj;
				activity.loginAmazon(data.username, data.password);
				break;
			case MSG_WHAT_LOCAL_LOGIN:
				activity.gotoLocalLogin();
			}
			// Returns false after every case, including the handled ones.
			return false;
		}
	}
	public LoginMessageCallback messageCallback = new LoginMessageCallback();

	/**
	 * 取消登录标志
	 */
	public boolean mIsCanceledlogin = false;
	/**
	 * A back press on the loading dialog sets mIsCanceledlogin so the next failure callback stops
	 * retrying. The dialog itself closes two seconds later.
	 */
	public class LoadingDismissListener implements LoadingDialog.BackListener {
		@Override
		public void onBack(LoadingDialog dialog) {
			mIsCanceledlogin = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					closeLoadingDialog(loadingCallback);
				}
			}, 2000);
		}
	}
	public LoadingDismissListener loadingCallback = new LoadingDismissListener();

	public NetUtil netUtil;

	// 上次repeat登录时间
	public long mLastLoginRepeatTime = 0;
	// 登录开始时间
	public long mToBeginLoginTime = 0;

	// 账户名列表
	public List<String> accName = new ArrayList<String>();

	/**
	 * Removes a saved account from the dropdown. It relies on accName and mList keeping matching
	 * indexes, as loadAccountsAsync builds them in the same order.
	 */
	public class AccountDeleteListener implements AccountSpinnerAdapter.ItemDeleteListener {

		@Override
		public void onItemDelete(View v, int position) {
			String username = actvAccount.getText().toString().trim();
			// 若刚好删除当前登录账号，则删除最后登陆用户配置项
			if (username.equals(preferences.getString(AppConstants.KEY_LAST_USERNAME, ""))) {
				// Clearing the last-username preference keeps smartLogin from filling in the
				// deleted account on the next launch.
				preferences.edit().putString(AppConstants.KEY_LAST_USERNAME, null).commit();
			}
			if (actvAccount.getText().toString().trim()
					.equals(mList.get(position).getUserName())) {
				actvAccount.setText("");
				etPassword.setText("");
			}
			// The row is deleted from the DAO first, then from both lists at the same position,
			// and finally the adapter is rebuilt from the shortened accName.
			mAccountDao.deleteAccount(mList.get(position));
			accName.remove(position);
			mList.remove(position);
			madapter = new AccountSpinnerAdapter(getContext(), accName,
					deleteCallback);
			actvAccount.setAdapter(madapter);
			madapter.notifyDataSetChanged();
		}

	}

	public AccountDeleteListener deleteCallback = new AccountDeleteListener();

	public long[] mHits = new long[5];
	// 双击退出监听
	public boolean exitCheck = false;
	/**
	 * Double-back-to-exit window. onKeyUp sets exitCheck and restarts this 2500 ms timer, and
	 * onFinish clears exitCheck so the next press starts over.
	 */
	public CountTimer mCloseTimer_exitCheck = new CountTimer(false, "LoginExitCheckTimer") {

		@Override
		public void onFinish() {
			exitCheck = false;
		}

	};

	/**
	 * Binds every view and listener. onCreate calls it after setContentView and before it reads
	 * any saved account into actvAccount or etPassword.
	 */
	private void initView() {
		boolean isAgreePrivacy = LaunchPrefs.isPrivacyAgreed(application);
		LogUtil.i(new StringBuilder().append("[LoginActivity]onCreate() privacyAgreed=[").append(isAgreePrivacy).append("].").toString());
		// Without privacy consent, the re-login flag and the auto-login preference are both
		// cleared, so neither the NeedReLogin path nor smartLogin can log in automatically.
		if (!isAgreePrivacy) {
			putBooleanPref("NeedReLogin", false);
			LoginPrefs.setLoginAuto(hostActivity, false);
		}

		localLinear = (LinearLayout) this
				.findViewById(R.id.local_login);
		localLinear.setVisibility(View.VISIBLE);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		int tmp = lp.softInputMode;

		// The video surface is looked up only when the feature is enabled. When it is disabled,
		// videoSurface stays null and playVideo is never reached.
		if (MarketUtils.isLoginVideoEnabled(this)) {
			videoSurface = findViewById(R.id.login_video);
			videoSurface.getHolder().setKeepScreenOn(true);
			videoSurface.getHolder().addCallback(new VideoSurfaceCallback());

			alphaView = findViewById(R.id.view_alpha_view);
			bottomLayout = findViewById(R.id.lin_bottom);
		}

		mAccountSpinner = findViewById(R.id.account_spinner);
		// With no adapter or an empty field, the dropdown is shown as is. Otherwise filter(null)
		// clears the typed-text filter, so every saved account is listed and not just the matches.
		mAccountSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断文本框为空的逻辑
				if (madapter == null || !StringUtils.isNotEmpty(actvAccount.getText().toString())) {
					actvAccount.showDropDown();
					return;
				}

				// 重写所有item
				madapter.getFilter().filter(null);
				// Not used by any code shown here.
				actvAccount.setAdapter(madapter);
				actvAccount.showDropDown();
			}
		});

		TextView tvRegister = (TextView) bindClickListener(R.id.btn_login_register);
		tvRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvRegister.getPaint().setAntiAlias(true);

		btnLogin = (Button) bindClickListener(R.id.btn_login_login);
		// The button stays unclickable until the password watcher below sees at least six
		// characters.
		btnLogin.setClickable(false);

		ibClear = (ImageButton) this.findViewById(R.id.btn_clear);
		ibClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actvAccount.setText("");
				etPassword.setText("");
			}
		});

		bindClickListener(R.id.btn_login_experience);
		bindClickListener(R.id.btn_local_login);

		bindClickListener(R.id.btn_login_forget_psw);

		bindClickListener(R.id.btn_login_problem_feedback);
		bindClickListener(R.id.btn_video_help);
		final Button checkIpBtn = (Button) bindClickListener(R.id.check_ip);

		cbSeePassword = bindClickListener(R.id.cb_see_psw);

		actvAccount = (AutoCompleteTextView) this
				.findViewById(R.id.et_login_account);

		// The clear button is shown only while the account field has focus and holds text. Losing
		// focus hides it.
		actvAccount
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							String name = actvAccount.getText().toString();
							if (!TextUtils.isEmpty(name)) {
								ibClear.setVisibility(View.VISIBLE);
							}
						} else {
							ibClear.setVisibility(View.GONE);
						}
					}
				});
		actvAccount.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				event.getAction();
				return false;
			}
		});
		// Choosing a saved account fills its password. autoLoginPending is cleared so a manual
		// pick does not count as an automatic login.
		actvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tvAccount = (TextView) view
						.findViewById(R.id.tv_account);
				fillSavedAccount(tvAccount.getText().toString());
				autoLoginPending = false;
				Editable text = null;
				if (actvAccount.isFocused()) {
					text = actvAccount.getText();
				}
				if (text != null) {
					Selection.setSelection(text, text.length());
				}
				hideKeyboard2();
			}
		});
		// While suppressPasswordWatch is set, meaning the password came from a saved account, any
		// edit to the account clears the password and ends suppression.
		actvAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					ibClear.setVisibility(View.INVISIBLE);
				} else {
					if (actvAccount.hasFocus()) {
						ibClear.setVisibility(View.VISIBLE);
					}
				}
				if (suppressPasswordWatch) {
					etPassword.setText("");
					suppressPasswordWatch = false;
				}
			}
		});

		etPassword = (PasswordText) this.findViewById(R.id.et_login_password);
		mIsPasswordVisible = false;
		etPassword.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// After a saved password is filled, the first edit replaces the whole field with only the
		// newly typed text. For example, with "abc123" saved, typing "x" at the end leaves "x".
		// Deleting a character leaves the field empty, because the new text no longer starts with
		// lastString.
		etPassword.addTextChangedListener(new TextWatcher() {
			public String lastString = "";
			public String inputText = "";

			@Override
			public void afterTextChanged(Editable s) {
				// This branch ends suppression and shows the see-password toggle, which
				// fillSavedAccount hid.
				if (suppressPasswordWatch) {
					suppressPasswordWatch = false;
					s.clear();
					s.append(inputText);
					inputText = "";
					Selection.setSelection(s, s.length());
					cbSeePassword.setVisibility(View.VISIBLE);
				} else {
					if (s != null) {
						Selection.setSelection(s, s.length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// lastString records the text before the edit only while suppression is on.
				// onTextChanged compares against it.
				if (suppressPasswordWatch) {
					lastString = s.toString();
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int count, int after) {
				if (suppressPasswordWatch) {
					String newString = s.toString();
					if (newString.startsWith(lastString)) {
						inputText = newString.substring(lastString.length(),
								newString.length());
					}
				}
				int len = s.length();
				// Enables the login button at six characters or more. For example, "12345" keeps
				// it disabled and "123456" enables it.
				if (len >= 6) {
					btnLogin.setClickable(true);
					btnLogin.setBackgroundResource(R.drawable.sel_v2_button);
				} else {
					btnLogin.setClickable(false);
					btnLogin.setBackgroundResource(R.drawable.sel_v2_button_disable);
				}
			}
		});
	}

	/**
	 * Returns false, so isPrivacyOk returns true and registerOpenPlatform2 runs without checking
	 * consent.
	 */
	public boolean needsUserAgreement() {
		return false;
	}

	public boolean isPrivacyOk() {
		if (!needsUserAgreement()) {
			return true;
		}
		return LaunchPrefs.isPrivacyAgreed(application);
	}

	/**
	 * Reloads mList from the DAO in fetch. Only if mList is not null does the result callback
	 * rebuild accName and the dropdown adapter.
	 */
	public final void loadAccountsAsync() {
		TaskExecutor.start(new FetchTask() {
			@Override
			public Result fetch(Result.Request input) {
				loadAccountList();
				if (mList == null) {
					return Result.error();
				}
				return Result.success();
			}
		}, new EmptyResultCallback() {
			@Override
			public void onSuccess(Result.Success output) {
				// accName is cleared before refilling so that its indexes line up with mList,
				// which AccountDeleteListener relies on.
				accName.clear();
				if (mList == null) {
					return;
				}
				for (int i = 0; i < mList.size(); i++) {
					accName.add(mList.get(i).getUserName());
				}
				madapter = new AccountSpinnerAdapter(getContext(),
						accName, deleteCallback);
				actvAccount.setAdapter(madapter);
			}
		}, null);
	}

	/**
	 * smartLogin queries the DAO itself through fillSavedAccount, so it does not wait for
	 * loadAccountsAsync to fill mList.
	 */
	public final void startAutoLogin() {
		loadAccountsAsync();
		smartLogin();
	}

	/**
	 * True only while the password field holds a password filled from saved data. Both text
	 * watchers read it and clear it on the first edit.
	 */
	public boolean suppressPasswordWatch = false;
	/**
	 * 自动填入保存账号的密码
	 */
	public final boolean fillSavedAccount(String userName) {
		// Compares usernames ignoring case against every stored account. On a match it fills both
		// fields, hides the password and its toggle, and returns true. It returns false when the
		// DAO returns null or nothing matches.
		List<DbXmAccount> list = mAccountDao.queryForAllAccount();
		if (list == null) {
			return false;
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getUserName().toLowerCase()
					.equals(userName.toLowerCase())) {
				// The account text is set while suppression may still be on from an earlier fill,
				// which clears the password. That is harmless because the password is written
				// right after.
				actvAccount.setText(userName);
				// 默认密码不可见
				etPassword.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				cbSeePassword.setBackground(getResources().getDrawable(
						R.drawable.unshowpsw));
				cbSeePassword.setVisibility(View.INVISIBLE);
				String savedPassword = list.get(i).getPassword();
				// Suppression is turned off for the programmatic setText and turned on afterwards.
				// As a result, only the user's next edit triggers the replace-on-edit behaviour.
				suppressPasswordWatch = false;
				etPassword.setText(savedPassword);
				suppressPasswordWatch = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts a password login from the form. The loading dialog is shown on the UI thread, and the
	 * attempt is queued 20 ms later on workerHandler.
	 */
	public final void checkAndLogin() {
		LogUtil.i("[LoginActivity]checkAndLogin");
		if (!validateInput()) {
			return;
		}
		// The username is lower-cased before sending. saveAccount therefore stores the lower-cased
		// name, and its exact-match lookup compares against that form.
		String username = actvAccount.getText().toString().toLowerCase();
		String password = etPassword.getText().toString();
		LogReporter.begin(LogAction.Login, new KeyValue("username", username), new KeyValue("log", "#user click login begin!"));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLoadingWithCallback(loadingCallback);
			}
		});
		LogUtil.i("[LoginActivity]sendLoginMsg, checkAndLogin");
		sendLoginMessage(username, password);
	}

	public final boolean validateInput() {
		String username = actvAccount.getText().toString();
		String password = etPassword.getText().toString();
		return true;
	}

	public final void loadAccountList() {
		mList = mAccountDao.queryForAllAccount();
	}

	/**
	 * Sets up the presenter, the worker handler, the layout and the DAO, then chooses one of three
	 * paths: jump to main if the SDK already has an account, re-login with stored credentials if
	 * NeedReLogin is set, or run smartLogin.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preference file read by onClick for curkeyCountryPolitical. An empty value there makes
		// most buttons show the relocate dialog.
		preferences4 = getSharedPreferences("SHAREDPERENCES_NAME", 0);
		String countryCode = CountryPrefs.getCurrentCountry();
		// Without a stored country, the presenter is created for "CN".
		if (TextUtils.isEmpty(countryCode)) {
			countryCode = "CN";
		}

		LogUtil.i("[LoginActivity]onCreate countryCode:" + countryCode);

		presenter = DevicePresenterFactory.create(this,
				countryCode);

		netUtil = new NetUtil(this);
		// Must run before any login message is sent, because all password, demo and local attempts
		// are posted to workerHandler.
		startWorkerHandlerWithCallback(messageCallback);
		
		if (MarketUtils.isV2LayoutEnabled(this)) {
			setContentView(R.layout.activity_login_v2);
		} else {
			setContentView(R.layout.activity_login_custom);
		}

		mAccountDao = AccountDaoFactory.getAccountDao(this);

		registerOpenPlatform2();
		initView();

		// An existing SDK account means the user is already logged in, so the rest of setup is
		// skipped and gotoMain finishes this activity.
		XmAccount account = xmSystem.xmGetCurAccount();
		if (account != null) {
			gotoMain();return;
		}
		unbindPermissionTarget(this);
		LoginPrefs.clearLogin4g(this);
		resetAccountHint();

		String savedUserName = getStringPref("username", "");
		LogUtil.i("[LoginActivity]getStringFromSP, username: " + savedUserName);

		if (!savedUserName.equals("")) {
			actvAccount.setText(savedUserName);
		}

		// The flag is cleared before use, so a failed re-login does not repeat on the next launch.
		if (getBoolPref("NeedReLogin", false)) {
			showLoadingWithCallback(loadingCallback);
			putBooleanPref("NeedReLogin", false);
			// loginAmazon stores each password under a preference key equal to the account name.
			// An empty result means nothing was saved, and the dialog closes.
			String savedPassword = getStringPref(savedUserName, "");
			LogUtil.d(new StringBuilder().append("[LoginActivity]relogin username:").append(savedUserName).toString());

			if (!savedPassword.equals("")) {
				etPassword.setText(savedPassword);
				// After 500 ms the SDK is initialized and loginWithSavedData replays the last
				// stored login.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						SdkInitializer.getInstance().ensureInited();
						loginWithSavedData();
					}

				},500);
			} else {
				closeLoadingDialog(loadingCallback);
			}
		} else {
			if (!TextUtils.isEmpty(countryCode)) {
				SdkInitializer.getInstance().ensureInited();

				// When BUILD_FLAVOR is 2, only a log line is written and no automatic login
				// starts.
				if (AppConstants.BUILD_FLAVOR == 2) {
					LogUtil.e("[LoginActivity]TestService LoginActivity==bindService==");
				} else {
					LogUtil.d("[LoginActivity]onCreate smartlogin.");
					startAutoLogin();
				}
			}
		}
	}

	/**
	 * If the SDK already holds an account when the activity is brought back, go straight to the
	 * main screen.
	 */
	@Override
	public void onNewIntent(@NonNull Intent intent) {
		super.onNewIntent(intent);
		XmAccount account = xmSystem.xmGetCurAccount();
		LogUtil.i(new StringBuilder().append("[LoginActivity]onNewIntent() account ").append(account == null ? "is null" : "existed.").toString());
		if (account != null) {
			gotoMain();
		}
	}

	public final void resetAccountHint() {
		actvAccount.setHint(R.string.account);
	}

	/**
	 * Both gotoRegister and gotoForgetPassword use request code 100. onActivityResult treats
	 * result 101 for that code as a registration to log in with.
	 */
	public final void gotoRegister() {

		Intent intent = new Intent(this, CustomRegisterActivity.class);
		intent.putExtra("tag", 2);
		startActivityForResult(intent, 100);
		applyEnterTransition();
	}

	public final void gotoForgetPassword() {

		Intent intent = new Intent(this, RegResetPswActivity.class);
		intent.putExtra("tag", 1);
		startActivityForResult(intent, 100);
		applyEnterTransition();
	}

	/**
	 * 本地模式登录
	 */
	public final void gotoLocalLogin() {
		// Without network, only a toast is shown. Otherwise local login runs; failures are retried
		// every 20 ms until the user cancels or 20 seconds pass from the first failure.
		LogUtil.d("[LoginActivity]gotoLocalLogin: 1");
		if (!netUtil.isNetworkAvailable()) {
			LogUtil.d("[LoginActivity]gotoLocalLogin: 2");
			ToastHelper.showShortResource(getContext(),
					R.string.your_phone_have_no_net);
		} else {
			LogUtil.d("[LoginActivity]gotoLocalLogin: 3");
			showLoadingWithCallback(loadingCallback);
			try {
				//调用本地登陆
				xmSystem.xmLocalLogin(new OnXmListener<XmAccount>() {

					@Override
					public void onSuc(XmAccount outInfo) {
						LogUtil.d("[LoginActivity]gotoLocalLogin: 5");
						//本地登陆成功
						closeLoadingDialog(loadingCallback);
                        gotoMain();
					}

					@Override
					public void onErr(XmErrInfo errInfo) {
						LogUtil.d("[LoginActivity]gotoLocalLogin: 4");
						//本地登陆失败
						closeLoadingDialog(loadingCallback);
						handleRequestError(errInfo.errId, errInfo.errCode);
						// The first failure starts the window. For example, a failure at 21 s
						// after the start resets the window to 0 and stops retrying.
						if (mToBeginLoginTime == 0) {
							mToBeginLoginTime = System.currentTimeMillis();
						}
						if (!mIsCanceledlogin
								&& System.currentTimeMillis() - mToBeginLoginTime < 20000) {
							retryLoginLater();
						} else {
							mToBeginLoginTime = 0;
						}
					}
				});

			} catch (NotInitException e) {
				// An uninitialized SDK is retried the same way unless the user cancelled, in which
				// case the dialog is closed.
				LogUtil.d("[LoginActivity]gotoLocalLogin: 6");
				if (!mIsCanceledlogin) {
					LogUtil.d("[LoginActivity]gotoLocalLogin: 7");
					retryLoginLater();
				} else {
					LogUtil.d("[LoginActivity]gotoLocalLogin: 8");
					closeLoadingDialog(loadingCallback);
				}
				e.printStackTrace();
			} catch (InInitTimeException e) {
				LogUtil.d("[LoginActivity]gotoLocalLogin: 9");
				closeLoadingDialog(loadingCallback);
				e.printStackTrace();
			} catch (AnotherUserLoginedException e) {
				LogUtil.d("[LoginActivity]gotoLocalLogin: 10");
				ToastHelper.showShortResource(this,
						R.string.this_account_has_been_logged_on_another_device);
				e.printStackTrace();
			}
		}
	}

	/**
	 * navigatedToMain is set before finish() so that a back key-up arriving during the transition
	 * does not exit the app.
	 */
	public final void gotoMain() {
	    navigatedToMain = true;
		startActivityThenEnter(V2MainActivity.class);
		finish();
	}

	/**
	 * 通过存储的用户名和密码，自动登录
	 */
	public final void smartLogin() {
		// Auto-login at launch: fills the last-used account and replays the saved login only if
		// the auto-login preference is on and saved login data exists. In every other case
		// autoLoginPending ends up false.
		LogUtil.i(new StringBuilder().append("[LoginActivity]smartLogin accountDao:").append(mAccountDao).toString());
		if (mAccountDao == null) {
			return;
		}

		autoLoginPending = LoginPrefs.isLoginAuto(hostActivity);

		String savedUserName = preferences.getString(AppConstants.KEY_LAST_USERNAME, "");
		LogUtil.i(new StringBuilder()
		.append("[LoginActivity][smartLogin]userName:").append(savedUserName).append(", isAutoLogin:")
		.append(autoLoginPending).toString());

		// The loading dialog is shown and dismissed at once when no saved account matches.
		if (!fillSavedAccount(savedUserName)) {
			showLoadingWithCallback(loadingCallback);
			dismissLoading();
			autoLoginPending = false;
			return;
		}

		XmDataLogin data = LoginPrefs.getLoginData(hostActivity);
		LogUtil.i(new StringBuilder().append("[LoginActivity][smartLogin]LoginData:").append(data).toString());

		if (data == null) {
			autoLoginPending = false;
			return;
		}

		if (autoLoginPending) {
			loginWithSavedData();
		}
	}

	/**
	 * Replays the stored XmDataLogin. loginWay 0 (a password login saved by loginAmazon) is queued
	 * 10 ms later on workerHandler. No other loginWay starts a login here.
	 */
	public final void loginWithSavedData() {
		XmDataLogin data = LoginPrefs.getLoginData(hostActivity);
		LogUtil.i(new StringBuilder()
		.append("[LoginActivity]in LoginActivity, login, data: ").append(data).toString());

		if (data == null) {
			return;
		}

		if (data.loginWay == 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showLoadingWithCallback(loadingCallback);
				}
			});
			LogUtil.i("[LoginActivity]sendLoginMsg, in LoginActivity login method");
			sendLoginMessageDelayed(data.account, data.password, 10);
			return;
		}

		workerHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
			}
		}, 10);
	}

	/**
	 * Set after a saved login, a registration or a third-party success. Cleared on restart, on a
	 * manual dropdown pick and on a failed smartLogin. smartLogin reads it to decide whether to
	 * replay the saved login.
	 */
	public boolean autoLoginPending;

	/**
	 * One password login attempt, run from workerHandler. On success it stores credentials and
	 * notifies LoginHandler. On failure it either resends itself through sendLoginMessageDelayed
	 * or ends the attempt with a toast and a closed dialog.
	 */
	public final void loginAmazon(final String account, final String password) {
		// Start time of this single attempt. The retry delay below depends on how long the attempt
		// took.
		final long msgTimer = System.currentTimeMillis();
		final String token = "0";
		final int tokenType = 0;

		LogUtil.d("[LoginActivity]login_tokenType: 0");
		LogUtil.d(new StringBuilder().append("[LoginActivity]login_token: ").append(token).toString());

		try {
			xmSystem.xmAmazonLogin(account, password, token,
					tokenType, new OnXmListener<XmAccount>() {

						@Override
						public void onSuc(XmAccount outinfo) {
							LogUtil.d(new StringBuilder()
									.append("[LoginActivity]xmAmazonLogin onSuc outinfo: ")
									.append(outinfo.toString())
									.toString());
							LogUtil.i("[LoginActivity]the_mgr_connect_out_of_time root cause, get MgrIp after login: %d",
									outinfo.getmMgrIp());
							// loginWay 0 marks this as a password login, the only kind that
							// loginWithSavedData replays.
							XmDataLogin data = new XmDataLogin(
									0, account,
									password, outinfo.getmMgrIp());
							LoginPrefs.setLoginData(hostActivity, data);
							LogUtil.d(new StringBuilder().append("[LoginActivity]saveStringInSharedPreferences:")
									.append(account).toString());
							XmLoginExtraInfo extraInfo = new XmLoginExtraInfo();
							int userId = outinfo.getmUserId();
							extraInfo.setUserId(userId);
							LoginPrefs.setLoginExtraInfo(hostActivity,extraInfo);
							LogUtil.i(new StringBuilder()
							.append("[LoginActivity]setLoginExtraInfo:")
							.append(account).append(", userId=").append(userId)
							.toString());
							// The last username and a username-to-password preference are what the
							// NeedReLogin path in onCreate reads back.
							putStringPref("username", account);
							putStringPref(account, password);
							// Only the first ever successful login records a timestamp and resets
							// isPlay.
							if (LoginPrefs.getLoginFirstTime(getContext()) == 0) {
								long timeStamp = System.currentTimeMillis();
								LogUtil.i(new StringBuilder().append("[LoginActivity]saveStringInSharedPreferences: timestamp : ").append(timeStamp).toString());
								LoginPrefs.setLoginFirstTime(getContext(), timeStamp);
								putBooleanPref("isPlay", false);
							}
							// arg1 carries the user id and arg2 = 0 tells LoginHandler to save the
							// account locally.
							Message message = mHandler.obtainMessage(MSG_WHAT_LOGIN_SUCCESS);
							message.obj = new LoginPayload(account, password);
							message.arg1 = userId;
							message.arg2 = 0;
							mHandler.sendMessage(message);
							PushManager2.registerPush(
									getApplicationContext(), account);
						}

						@Override
						public void onErr(XmErrInfo errInfo) {
							LogUtil.i("[LoginActivity]xmAmazonLogin onErr info: "
									+ errInfo.toString());
							// mLastLoginRepeatTime marks the start of the 1201 streak, and
							// mToBeginLoginTime marks the start of the 20-second overall window.
							// Both are set only when they are 0.
							if (mLastLoginRepeatTime == 0)
								mLastLoginRepeatTime = System.currentTimeMillis();
							if (mToBeginLoginTime == 0) {
								mToBeginLoginTime = System.currentTimeMillis();
							}

							// For example, 1201 at t = 0 s is resent after 1000 ms. At t = 14.2 s
							// it falls through, handleErrorCode shows the "logged on another
							// device" toast and the attempt ends.
							if (errInfo.errCode == 1201
									&& (System.currentTimeMillis() - mLastLoginRepeatTime) < 14000) {
								LogUtil.i("[LoginActivity]sendLoginMsg, XmErrInfo.ERR_NO_USER_LOGINREPEAT");
								sendLoginMessageDelayed(account, password,
										REPEAT_LOGIN_RETRY_DELEY);
								return;
							} else {
								//非登录服务器忙错误，重置相关变量
								mLastLoginRepeatTime = 0;
								// Codes that handleErrorCode reports (wrong password, unknown
								// account, 1201) end the attempt at once, with no retries.
								if (handleErrorCode((int) errInfo.errId,
										(int) errInfo.errCode)) {
									closeLoadingDialog(loadingCallback);
									LogReporter.end(LogAction.Login, true);
									mToBeginLoginTime = 0;return;
								}
							}

							//如果网络状态异常，结束登录过程
							if (!netUtil.isNetworkAvailable()) {
								// A lost network ends the attempt instead of retrying.
								LogUtil.i("[LoginActivity]login finished isHaveAvailableNet check false!");
								closeLoadingDialog(loadingCallback);
								ToastHelper.showShortResource(getContext(),
										R.string.your_phone_have_no_net);
								mToBeginLoginTime = 0;
								return;
							}

							//如果超过20s中仍然没有成功，回调错误
							if (!mIsCanceledlogin) {
								// Time since the first failure. It decides between a final error
								// and another attempt.
								long during = System.currentTimeMillis()
										- mToBeginLoginTime;
								// These three codes re-run SDK initialization before the next
								// attempt. Their meaning is not given here.
								if (errInfo.errCode == 500005
										|| errInfo.errCode == 30001
										|| errInfo.errCode == 5000011) {
									SdkInitializer.getInstance().ensureInited();
								}

								if (during >= 20000) {
									closeLoadingDialog(loadingCallback);
									if (!handleRequestError(errInfo.errId,
											errInfo.errCode)) {
										ToastHelper
												.showShortResource(getContext(),
														R.string.login_exception_err);
									}
									LogUtil.i("[LoginActivity]login finished failed exceed 20s");
									mToBeginLoginTime = 0;return;
								} else {
									long nowend = System.currentTimeMillis();
									long spend = nowend - msgTimer;
									long time;
									// An attempt that failed in under 300 ms is retried after 100
									// ms, otherwise after 300 ms. For example, spend 120 gives 100
									// and spend 450 gives 300.
									if (spend < 300) {
										time = 100;
									} else {
										time = 300;
									}
									LogUtil.i("[LoginActivity]sendLoginMsg, LoginActivity xmAmazonLogin onError");
									sendLoginMessageDelayed(account, password, time);
								}
							} else {
								// The user cancelled, so the attempt ends. handleRequestError gets
								// the first chance to show a message, and the generic error toast
								// is shown if it returns false.
								LogReporter.end(LogAction.Login, true);
								closeLoadingDialog(loadingCallback);
								if (!handleRequestError(errInfo.errId,
										errInfo.errCode)) {
									ToastHelper.showShortResource(getContext(),
											R.string.login_exception_err);
								}
								mToBeginLoginTime = 0;
							}

						}
					});
		} catch (Exception e) {
			LogUtil.d("[LoginActivity]Login--pelrelioSystem.xmLogin--"
					+ e.toString());

			// A thrown exception is handled like a failure, except that there is no 20-second
			// limit. Retries continue while the network is up and the user has not cancelled.
			if (!netUtil.isNetworkAvailable()) {
				LogUtil.e("[LoginActivity][LoginException]#isHaveAvailableNet check false in loginActivity!");
				closeLoadingDialog(loadingCallback);
				ToastHelper.showShortResource(getContext(),
						R.string.your_phone_have_no_net);
			} else if (!mIsCanceledlogin) {
				long nowend = System.currentTimeMillis();
				long spend = nowend - msgTimer;
				long time;
				if (spend < 300) {
					time = 100;
				} else {
					time = 300;
				}
				LogUtil.i("[LoginActivity]sendLoginMsg, LoginActivity Exception, msgDelayTime:%d", time);
				sendLoginMessageDelayed(account, password, time);

			} else {
				LogUtil.i("[LoginActivity]login cancled by user");
				closeLoadingDialog(loadingCallback);
				ToastHelper.showShortResource(getContext(),
						R.string.login_exception_err);
			}
		}
	}

	/**
	 * 用户名密码登录信息保存
	 */
	public final void saveAccount(final int userid, String account, String password) {
		// Inserts or updates the local account row. Matching is by exact username, and the
		// lower-casing in checkAndLogin keeps that consistent. A missing DAO skips saving, and
		// mList is loaded on demand.
		if (mAccountDao == null) {
			return;
		}
		// remember account locally
		if (mList == null) {
			loadAccountList();
		}
		if (mList != null) {
			// look if exists before insert
			DbXmAccount represent = null;
			for (DbXmAccount acc : mList) {
				if (acc.getUserName().equals(account)) {
					represent = acc;
					break;
				}
			}
			// An existing row gets the new password. A new row takes its user id from the SDK's
			// current account, not from the userid argument.
			if (represent != null) {
				represent.setUserName(account);
				represent.setPassword(password);
				mAccountDao.updateAccount(represent);
			} else {
				DbXmAccount xmAcc = new DbXmAccount(account, password,
						1, xmSystem
								.xmGetCurAccount().getmUserId());
				mAccountDao.insertAccount(xmAcc);
			}
			// Set only when the list could be loaded, so a null mList leaves autoLoginPending
			// unchanged.
			autoLoginPending = true;
		}
	}

	/**
	 * Clears the cancel flag and queues MSG_WHAT_LOCAL_LOGIN on workerHandler, which calls
	 * gotoLocalLogin again 20 ms later.
	 */
	public final void retryLoginLater() {
		mIsCanceledlogin = false;
		workerHandler.sendEmptyMessageDelayed(MSG_WHAT_LOCAL_LOGIN, 20);
	}

	/**
	 * Demo login run from workerHandler. Success posts MSG_WHAT_LOGIN_RETRY, which LoginHandler
	 * turns into gotoMain, and failures retry within the 20-second window.
	 */
	public final void loginDemo() {
		final long msgTimer = System.currentTimeMillis();
		try {
			xmSystem.xmLoginDemo(new OnXmListener<XmAccount>() {
				@Override
				public void onSuc(XmAccount outinfo) {
					closeLoadingDialog(loadingCallback);
					mHandler.sendEmptyMessage(MSG_WHAT_LOGIN_RETRY);
				}

				@Override
				public void onErr(XmErrInfo errInfo) {
					if (mToBeginLoginTime == 0)
						mToBeginLoginTime = System.currentTimeMillis();

					if (handleErrorCode((int) errInfo.errId,
							(int) errInfo.errCode)) {
						mToBeginLoginTime = 0;
						closeLoadingDialog(loadingCallback);
						return;
					}

					if (!netUtil.isNetworkAvailable()) {
						mToBeginLoginTime = 0;
						closeLoadingDialog(loadingCallback);
						ToastHelper.showShortResource(getContext(),
								R.string.your_phone_have_no_net);
					} else if (!mIsCanceledlogin) {
						long during = System.currentTimeMillis()
								- mToBeginLoginTime;

						if (during >= 20000) {
							closeLoadingDialog(loadingCallback);
							if (!handleRequestError(errInfo.errId,
									errInfo.errCode)) {
								ToastHelper
										.showShortResource(getContext(),
												R.string.login_exception_err);
							}

							mToBeginLoginTime = 0;
						} else {
							long nowend = System.currentTimeMillis();
							long spend = nowend - msgTimer;
							long time;
							// The delay differs from loginAmazon: an attempt that failed quickly
							// waits as long as it took, and a slow one retries after 10 ms. For
							// example, spend 120 gives 120 ms and spend 450 gives 10 ms.
							if (spend >= 300) {
								time = 10;
							} else {
								time = spend;
							}
							retryLoginDelayed(time);
						}
					} else {
						closeLoadingDialog(loadingCallback);
						mToBeginLoginTime = 0;
						if (!handleRequestError(errInfo.errId, errInfo.errCode)) {
							ToastHelper.showShortResource(getContext(),
									R.string.login_exception_err);
						}
					}
				}
			});
		} catch (Exception e) {

			if (!netUtil.isNetworkAvailable()) {
				closeLoadingDialog(loadingCallback);
				ToastHelper.showShortResource(getContext(),
						R.string.your_phone_have_no_net);
			} else if (!mIsCanceledlogin) {
				long nowend = System.currentTimeMillis();
				long spend = nowend - msgTimer;
				long time;
				if (spend >= 300) {
					time = 10;
				} else {
					time = spend;
				}

				retryLoginDelayed(time);
			} else {

				closeLoadingDialog(loadingCallback);
				ToastHelper.showShortResource(getContext(),
						R.string.login_exception_err);
			}
		}
	}

	public final void retryLoginShort() {
		retryLoginDelayed(20);
	}

	/**
	 * Clears the cancel flag and queues MSG_WHAT_LOGIN_NEXT, which LoginMessageCallback turns into
	 * loginDemo.
	 */
	public final void retryLoginDelayed(long time) {
		mIsCanceledlogin = false;
		workerHandler.sendEmptyMessageDelayed(MSG_WHAT_LOGIN_NEXT, time);
	}

	/**
	 * Login type passed to the verifier, AppTypeUtil and the SDK for QQ.
	 */
	private static final int THIRD_LOGIN_TYPE_QQ = 11;

	/**
	 * Third-party login with the same retry rules as loginAmazon, except that retries are posted
	 * as Runnables on messageHandler rather than as worker messages.
	 */
	public final void loginThird(final int loginType, final String openId, final String token,
			final String headUrl, final String nickname, String loginInfo) {

		final long msgTimer = System.currentTimeMillis();
		// The SDK account name is the openId with a suffix chosen by login type. The stored
		// XmDataLogin keeps the raw openId.
		final String account = AppTypeUtil.appendThirdLoginSuffix(
				loginType, openId);

		try {
			xmSystem.xmLoginThird(loginType, account, token,
					new OnXmListener<XmAccount>() {

						@Override
						public void onSuc(XmAccount outinfo) {
							LogUtil.i("[LoginActivity]loginThird: onSuccess");
							int userId = outinfo.getmUserId();
							// loginType is stored as loginWay, so loginWithSavedData does not
							// replay this login as a password login.
							XmDataLogin data = new XmDataLogin(loginType,
									openId, token, headUrl, nickname,
									loginInfo);
							LoginPrefs.setLoginData(
									hostActivity, data);
							XmLoginExtraInfo extraInfo = new XmLoginExtraInfo();
							extraInfo.setUserId(userId);
							LoginPrefs.setLoginExtraInfo(
									hostActivity,extraInfo);
							LogUtil.i(new StringBuilder().append("[LoginActivity]setLoginExtraInfo: loginThird, userId=").append(userId).toString());
							LogReporter.end(LogAction.Login, false, new KeyValue("userid", "" + userId));

							Message message = mHandler
									.obtainMessage(MSG_WHAT_LOGIN_SUCCESS);
							message.obj = new LoginPayload(account, token);
							message.arg1 = userId;
							// arg2 = -1 makes LoginHandler skip saveAccount and only mark
							// auto-login pending.
							message.arg2 = -1;
							mHandler.sendMessage(message);
						}

						@Override
						public void onErr(XmErrInfo errInfo) {
							LogUtil.i(new StringBuilder()
							.append("[LoginActivity]loginThird: onError, mLastLoginRepeatTime:")
							.append(mLastLoginRepeatTime)
							.append(" , toBeginLoginTime:")
							.append(mToBeginLoginTime)
							.toString());
							if (mLastLoginRepeatTime == 0) mLastLoginRepeatTime = System.currentTimeMillis();
							if (mToBeginLoginTime == 0)
								mToBeginLoginTime = System.currentTimeMillis();

							// errCode 1201 within 14 seconds of the first failure is retried after
							// REPEAT_LOGIN_RETRY_DELEY, the same as in loginAmazon.
							if (errInfo.errCode == 1201
									&& (System.currentTimeMillis() - mLastLoginRepeatTime) < 14000) {
								retryThirdLogin(loginType, openId, token,
										headUrl, nickname, loginInfo,
										REPEAT_LOGIN_RETRY_DELEY);
								return;
							}

							mLastLoginRepeatTime = 0;
							if (handleErrorCode((int) errInfo.errId,
									(int) errInfo.errCode)) {
								closeLoadingDialog(loadingCallback);
								LogReporter.end(LogAction.Login, true);
								mToBeginLoginTime = 0;return;
							}

							if (!netUtil.isNetworkAvailable()) {
								LogUtil.i("[LoginActivity]loginThird: mNetUtil.isHaveAvailableNet(): false");
								closeLoadingDialog(loadingCallback);
								ToastHelper.showShortResource(getContext(),
										R.string.your_phone_have_no_net);
								LogReporter.end(LogAction.Login, true);
								mToBeginLoginTime = 0;
							} else if (!mIsCanceledlogin) {
								long during = System.currentTimeMillis()
										- mToBeginLoginTime;

								if (during >= 20000) {
									closeLoadingDialog(loadingCallback);
									if (!handleRequestError(errInfo.errId,
											errInfo.errCode)) {
										ToastHelper
												.showShortResource(
														getContext(),
														R.string.login_exception_err);
									}
									LogReporter.end(LogAction.Login, true);
									mToBeginLoginTime = 0;
								} else {
									long nowend = System.currentTimeMillis();
									long spend = nowend - msgTimer;
									long time;
									// The delay tops the attempt up to 300 ms. For example, spend
									// 120 gives 180 ms, and spend 300 or more gives 10 ms.
									if (spend >= 300) {
										time = 10;
									} else {
										time = 300 - spend;
									}
									LogUtil.i("[LoginActivity]loginThird: retry login");
									retryThirdLogin(loginType, openId, token,
											headUrl, nickname, loginInfo,
											time);
								}
							} else {
								LogReporter.end(LogAction.Login, true);
								closeLoadingDialog(loadingCallback);
								if (!handleRequestError(errInfo.errId,
										errInfo.errCode)) {
									ToastHelper.showShortResource(
											getContext(),
											R.string.login_exception_err);
								}
								mToBeginLoginTime = 0;
							}
						}
					});
		} catch (Exception e) {
			LogUtil.d("[LoginActivity]Login--pelrelioSystem.xmLogin--" + e);

			if (!netUtil.isNetworkAvailable()) {
				LogReporter.append(LogAction.Login, new KeyValue("log", "#isHaveAvailableNet check false!"));
				LogReporter.end(LogAction.Login, true);
				closeLoadingDialog(loadingCallback);
				ToastHelper.showShortResource(getContext(),
						R.string.your_phone_have_no_net);
			} else if (!mIsCanceledlogin) {
				long nowend = System.currentTimeMillis();
				long spend = nowend - msgTimer;
				long time;
				if (spend >= 300) {
					time = 10;
				} else {
					time = 300 - spend;
				}

				retryThirdLogin(loginType, openId, token, headUrl, nickname,
						loginInfo, time);
			} else {
				LogReporter.append(LogAction.Login, new KeyValue("log", "#isCanceledlogin check true!"));
				LogReporter.end(LogAction.Login, true);
				closeLoadingDialog(loadingCallback);
				ToastHelper.showShortResource(getContext(),
						R.string.login_exception_err);
			}
		}
	}

	/**
	 * Reruns loginThird with the same arguments after the delay. Unlike the other retry helpers,
	 * it does not reset mIsCanceledlogin.
	 */
	public final void retryThirdLogin(final int loginType, final String openId,
			final String token, final String headUrl, final String nickname,
			final String loginInfo, final long delay) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				loginThird(loginType, openId, token, headUrl, nickname,
						loginInfo);
			}
		};
		messageHandler.postDelayed(r, delay);
	}

	/**
	 * Returns true for codes that end a login at once after a toast: 104 (incorrect password), 102
	 * (account does not exist) and 1201 (logged on another device). Every other code returns false
	 * so the caller keeps retrying.
	 */
	@Override
	public boolean handleErrorCode(int errId, int errCode) {
		if (errCode == 104) {
			ToastHelper.showShortResource(this, R.string.incorrect_password);
			return true;
		} else if (errCode == 102) {
			ToastHelper.showShortResource(this, R.string.the_account_is_not_exist);
			return true;
		} else if (errCode == 1201) {
			ToastHelper.showShortResource(this, R.string.this_account_has_been_logged_on_another_device);
			return true;
		}
		return false;
	}

	/**
	 * 发送登录消息
	 */
	public final void sendLoginMessage(String account, String password) {
		// Default 20 ms delay used by checkAndLogin and applyRegisterResult.
		sendLoginMessageDelayed(account, password, 20);
	}

	/**
	 * 提交登录消息
	 */
	public final void sendLoginMessageDelayed(String account, String password,
			long msgDelay) {
		// Every new send clears the cancel flag, so a cancel only stops retries if it comes after
		// the latest send.
		mIsCanceledlogin = false;
		// The message is obtained from mHandler but sent through workerHandler, so it is delivered
		// there with what 0 and runs loginAmazon.
		Message message = mHandler.obtainMessage(0);
		message.obj = new LoginPayload(account, password);
		workerHandler.sendMessageDelayed(message, msgDelay);
	}

	/**
	 * Every login path and the register, forget-password and check-ip buttons first require a
	 * stored country (curkeyCountryPolitical), and initialize the SDK if needed before continuing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_login_experience) {
			// Without a country, MSG_WHAT_SHOW_RELOCATE makes LoginHandler open the relocate
			// dialog.
			if (TextUtils.isEmpty(preferences4.getString("curkeyCountryPolitical", ""))) {
				mHandler.sendEmptyMessage(MSG_WHAT_SHOW_RELOCATE);
			} else {
				if (!xmSystem.isInited()) {
					SdkInitializer.getInstance().ensureInited();
				}
				// 如果是体验模式，请处理体验模式的login
	            showLoadingWithCallback(loadingCallback);
				// Demo mode: queues loginDemo on workerHandler after 20 ms.
				retryLoginShort();
			}
		} else if (id == R.id.btn_login_register) {
			if (TextUtils.isEmpty(preferences4.getString("curkeyCountryPolitical", ""))) {
				mHandler.sendEmptyMessage(MSG_WHAT_SHOW_RELOCATE);
			} else {
				if (!xmSystem.isInited()) {
					SdkInitializer.getInstance().ensureInited();
				}
				gotoRegister();
			}
		} else if (id == R.id.btn_login_forget_psw) {
			if (TextUtils.isEmpty(preferences4.getString("curkeyCountryPolitical", ""))) {
				mHandler.sendEmptyMessage(MSG_WHAT_SHOW_RELOCATE);
			} else {
				if (!xmSystem.isInited()) {
					SdkInitializer.getInstance().ensureInited();
				}
				gotoForgetPassword();
			}
		} else if (id == R.id.cb_see_psw) {
			// Switches between masked and visible password and swaps the toggle's icon to match.
			if (mIsPasswordVisible) {
				v.setBackground(getResources().getDrawable(
						R.drawable.unshowpsw));
				etPassword.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mIsPasswordVisible = false;
			} else if (!mIsPasswordVisible) {
				v.setBackground(getResources().getDrawable(R.drawable.showpsw));
				etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				mIsPasswordVisible = true;
			}
		} else if (id == R.id.btn_login_login) {
			if (TextUtils.isEmpty(preferences4.getString("curkeyCountryPolitical", ""))) {
				mHandler.sendEmptyMessage(MSG_WHAT_SHOW_RELOCATE);
			} else {
				if (!xmSystem.isInited()) {
					SdkInitializer.getInstance().ensureInited();
				}
				checkAndLogin();
			}
		} else if (id == R.id.btn_local_login) {
			if (TextUtils.isEmpty(preferences4.getString("curkeyCountryPolitical", ""))) {
				mHandler.sendEmptyMessage(MSG_WHAT_SHOW_RELOCATE);
			} else {
				if (!xmSystem.isInited()) {
					SdkInitializer.getInstance().ensureInited();
				}
				showLocalLoginDialog();
			}
		} else if (id == R.id.btn_login_problem_feedback) {
			Intent mIntent  = new Intent(this,ActivityProblemFeedback. class);
			startActivity(mIntent);
			applyEnterTransition();
		} else if (id == R.id.btn_video_help) {
			LogUtil.d("[LoginActivity]btn_video_help");
			Intent intent = new Intent(hostActivity,ActivityManual. class);
			intent.putExtra("index", "Add_Device");
			startActivity(intent);
			applyEnterTransition();
		} else if (id == R.id.check_ip) {
			if (TextUtils.isEmpty(preferences4.getString("curkeyCountryPolitical", ""))) {
				mHandler.sendEmptyMessage(MSG_WHAT_SHOW_RELOCATE);
			} else {
				if (!xmSystem.isInited()) {
					SdkInitializer.getInstance().ensureInited();
				}
				Intent intent  = new Intent(hostActivity, CheckIpTestActivity.class);
				startActivity(intent);
				applyEnterTransition();
			}
		}
	}

	/**
	 * Opened in onCreate from "SHAREDPERENCES_NAME". It holds the country key checked in onClick.
	 */
	public SharedPreferences preferences4;
	public IWXAPI mWXapi;

	/**
	 * Opens the country picker. Whatever the result, the account hint is reset on return.
	 */
	public final void gotoRelocate() {
		LocationParams param = new LocationParams(true);
		BizActivityUtil.startCountryChoice(hostActivity, param, new BaseActivity.ActivityResultListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent intent) {
				resetAccountHint();
			}
		});
	}

	/**
	 * Shown when no country is stored. Confirming opens the country picker.
	 */
	public final void showRelocateDialog() {
		mRelocateDia = new PwInfoDialog(this);
		mRelocateDia.setTitleTextRes(R.string.dialog_title);
		mRelocateDia.setContentTextRes(R.string.add_relocate_tip);
		mRelocateDia.setOkTextRes(R.string.confirm, new DialogOkListener() {
			@Override
			public void onClick() {
				gotoRelocate();
			}
		});
		mRelocateDia.show();
	}

	public PwInfoDialog mRelocateDia;

	/**
	 * Result 101 for request 100 means a registration or reset finished. It is handled later on
	 * messageHandler. Every result is also passed to the Tencent SDK so a QQ authorization reaches
	 * qqAuthListener.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		if (requestCode == 100 && resultCode == 101) {
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					applyRegisterResult(intent);
				}
			});
		}

		Tencent.onActivityResultData(requestCode, resultCode, intent, qqAuthListener);
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Fills the form from the register result's extras and logs in at once. If either the account
	 * or the password extra is empty, it only fills the form.
	 */
	public final void applyRegisterResult(final Intent intent) {
		autoLoginPending = true;
		String successResult = intent.getStringExtra("INTENT_KEY_STRING");

		actvAccount.setText(successResult);
		// 默认密码不可见
		etPassword.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		cbSeePassword
				.setBackground(ContextCompat.getDrawable(this, R.drawable.unshowpsw));
		cbSeePassword.setVisibility(View.INVISIBLE);
		// The same suppression toggle as in fillSavedAccount, so a later user edit replaces the
		// filled password.
		suppressPasswordWatch = false;
		String password = intent.getStringExtra("INTENT_KEY_REGISTER_SUC_PASSWORD");
		etPassword.setText(password);
		suppressPasswordWatch = true;
		if (!StringUtils.isNotEmpty(actvAccount.getText().toString().trim())
				|| !StringUtils.isNotEmpty(etPassword.getText().toString())) {
			return;
		}
		showLoadingWithCallback(loadingCallback);
		LogReporter.begin(LogAction.Login, new KeyValue("username", actvAccount.getText().toString()), new KeyValue("log", "#auto login begin!"));
		LogUtil.i("[LoginActivity]sendLoginMsg, loginAfterRegisterSuc");
		sendLoginMessage(actvAccount.getText().toString(), etPassword.getText()
				.toString());
	}

	/**
	 * On a LoginEvent delivered on the main thread, it unregisters itself, ignoring any error from
	 * that, and closes the loading dialog.
	 */
	public class EventBusSubscriber extends EventSubscriber {
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onMessageEvent(LoginEvent loginEvent) {
			try {
				EventBus.getDefault().unregister(eventSubscriber);
			}catch (Exception e){
			}
			dismissLoading();
		}
	}

	public EventBusSubscriber eventSubscriber = new EventBusSubscriber();

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Returning to this screen from another activity cancels any pending auto-login marker.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		autoLoginPending = false;
	}

	@Override
	public void onDestroy() {
		LogUtil.i("[LoginActivity]onDestroy begin");
		super.onDestroy();
		releasePermissionTarget(this);
		LogUtil.i("[LoginActivity]onDestroy end");
	}

	/**
	 * Consumes every key-up. The first back press shows a warning and opens a 2.5-second window,
	 * and a second press inside it exits the app unless gotoMain has already run.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (exitCheck && !navigatedToMain) {
				application.exitApp();
			}
			ToastHelper.showShortText(this,
					getResources().getString(R.string.exit_warn));
			exitCheck = true;
			mCloseTimer_exitCheck.cancel();
			mCloseTimer_exitCheck.start(2500, false);
		}
		return true;
	}

	/**
	 * Plays the muted, looping login video on videoSurface. An asset that can't be opened returns
	 * without creating a player.
	 */
	public final void playVideo() throws IllegalArgumentException,
	SecurityException, IllegalStateException, IOException {
		AssetFileDescriptor afd = null;
		try {
			afd = getAssets().openFd(videoFileName);
			if (afd == null) {
				return;
			}
		} catch (Exception e) {
			return;
		}
		videoPlayer = new MediaPlayer();
		videoPlayer.reset();
		videoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Volume 0 on both channels keeps the background video silent.
		videoPlayer.setVolume(0, 0);
		videoPlayer.setDataSource(afd.getFileDescriptor(),
				afd.getStartOffset(), afd.getLength());
		videoPlayer.setDisplay(videoSurface.getHolder());
		videoPlayer.setLooping(true);
		videoPlayer.prepare();
		videoPlayer.start();
	}

	public class VideoSurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			try {
				playVideo();
			} catch (IOException e) {

				e.printStackTrace();
			}

		}

		/**
		 * The player is stopped and released only while playing. A player that is not playing is
		 * left unreleased.
		 */
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

			if (videoPlayer != null) {
				try {
					if (videoPlayer.isPlaying()) {
						videoPlayer.stop();
						videoPlayer.release();
					}
				} catch (IllegalStateException e) {

					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Confirms local mode before gotoLocalLogin. The prompt text is the Chinese string when the
	 * device language is Chinese and the English string otherwise.
	 */
	public final void showLocalLoginDialog() {
		LogUtil.i("[LoginActivity]showLocalLoginConfirmDialog() called.");
		String message;
		if( Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage())){
			message = getString(R.string.str_local_mode_use_prompt_content_text_zh);
		}else{
			message = getString(R.string.str_local_mode_use_prompt_content_text_en);
		}

		PwInfoDialog loginDia = new PwInfoDialog(this);
		loginDia.setTitleTextRes(R.string.dialog_title);
		loginDia.setContentText(message);
		loginDia.setOkTextRes(R.string.confirm, new DialogOkListener() {
			@Override
			public void onClick() {
				LogUtil.i("[LoginActivity]showLocalLoginConfirmDialog:onClick() okBtn.");
				gotoLocalLogin();
			}
		});
		loginDia.setCancelTextRes(R.string.cancel, new DialogCancelListener() {
			@Override
			public void onClick() {
				LogUtil.i("[LoginActivity]showLocalLoginConfirmDialog:onClick() cancelBtn.");
			}
		});
		loginDia.show();
	}
}
