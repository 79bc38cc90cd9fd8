/*
 * Last step before the camera search in Wi-Fi setup. It holds the Wi-Fi name, password and key
 * type passed in, and checks that the account's server region matches the chosen country. On open,
 * restoreCountrySetting uses a saved country, looks it up, or locates the phone, and turns that
 * into a server code kept in targetServerCode. A mismatch shows a dialog that makes the user log
 * in again. Next proceeds only when targetServerCode is null or equals the current server code and
 * no relocation lookup has failed. It then starts the IoT or camera search screen with request
 * 10101 and maps that screen's result onto its own.
 */
package com.pelrelio.activity.addDevice.addbywifi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceConfigSearchActivity;
import com.pelrelio.activity.addDevice.addiot.AddIOTDeviceActivity;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.CountryPrefs;
import com.nordaren.utils.ToastHelper;

import app.camera.params.LocationParams;
import app.settings.CountryList;

import location.CountryLocator;

import listener.ActionListener;

import logging.Logger2;

public class AddDeviceUserTipClose extends BaseActivity implements View.OnClickListener, ActionListener {
    public String mssid;
    public String mpsw;
    public String keyType;
    public boolean isAddIot;
    public TextView countryNameView;

    /**
     * The server code for the chosen country. It stays null until a lookup or a cached preference
     * sets it, and null counts as "no change" in isServerUnchanged.
     */
    public String targetServerCode;

    @Override
    public boolean shouldInterceptKey(int keyCode, int action) {
        return false;
    }

    public void init() {

        bindClickListener(R.id.btn_bar_back);
        Button nextButton = (Button) findViewById(R.id.btn_set_net_next);
        nextButton.setOnClickListener(this);
        TextView barTitle = findViewById(R.id.tv_bar_title);
        barTitle.setText(R.string.network_configuration);

        if (isAddIot) {
            TextView textView = findViewById(R.id.tv_tips);
            textView.setVisibility(View.GONE);
        }

        countryNameView = findViewById(R.id.tv_countryname);
        countryNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationParams params = new LocationParams(false);
                BizActivityUtil.startCountryChoice(hostActivity, params, new ActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // The country picker reports a pick with result 101 and a "countryCode"
                        // extra. Other results leave the country unchanged.
                        switch (resultCode) {
                            case 101:
                                final String countryCode = data.getStringExtra("countryCode");
                                onCountryPicked(countryCode);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.d("activity", "setwifi onActivityResult " + requestCode + " " + resultCode);
        switch (requestCode) {
            // Results from the search screen started by goToNextStep. Results 1 and 2 are passed
            // on, 3 and 5 are folded into 2, and 6 and 7 close without setting a result. Any other
            // code leaves this screen open.
            case 10101:
                switch (resultCode) {
                    case 1:
                        setResult(1);
                        finish();
                        applyExitTransition();
                        break;
                    case 2:
                        setResult(2);
                        finish();
                        break;
                    case 3:
                        setResult(2);
                        finish();
                        break;
                    case 5:
                        setResult(2);
                        finish();
                        break;
                    case 6:
                    case 7:
                        finish();
                        applyExitTransition();
                        break;
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            case R.id.btn_set_net_next:
                // The loading indicator is shown here. goToNextStep dismisses it on the blocked
                // path, and the relocation lookup callbacks dismiss it on the retry path.
                showLoading();
                goToNextStep();

                break;

            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The SDK must be started and an account logged in. Otherwise the screen closes before
        // building any views.
        if (!xmSystem.isInited() || xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_add_device_user_tip_close);


        // The country table is parsed before init and restoreCountrySetting, since both turn codes
        // into names through it.
        CountryList.getInstance().parse(hostActivity.getApplicationContext());

        final Intent intent = getIntent();

        //wifi名字
        mssid = intent.getStringExtra("ssid");

        //wifi密码
        mpsw = intent.getStringExtra("psw");

        keyType = intent.getStringExtra("keyType");

        isAddIot = intent.getBooleanExtra("isaddiot", false);

        // After process death the intent may lack the Wi-Fi extras, so they are read from the
        // saved state when there is one.
        if (savedInstanceState != null && (mssid == null || keyType == null)) {
            mssid = savedInstanceState.getString("ssid");
            mpsw = savedInstanceState.getString("psw");
            keyType = savedInstanceState.getString("keyType");
        }

        addResultListener(this);
        init();

        // Runs after init because it writes into countryNameView.
        restoreCountrySetting();
    }


    public final void pickCountry(final String currentServerCode) {
        // Used when no country has been picked yet. The located name is resolved and cached by
        // checkServerCode, and is also saved as the picked country for later visits.
        CountryLocator.locate(this, new CountryLocator.LocationCallback() {
            @Override
            public void onFailed(int error)
            {
                dismissLoading();
            }

            @Override
            public void onLocated(String countryName)
            {
                // An empty result is treated like a failure: the loading indicator is closed and
                // no server check runs.
                if (TextUtils.isEmpty(countryName)) {
                    dismissLoading();
                } else {
                    checkServerCode(countryName, currentServerCode, true);
                    putStringPref("curkeyCountryPolitical", countryName);
                }
            }
        });
    }

    /**
     * Resolves a server code for the current context. Its callbacks store it in targetServerCode
     * and, when asked, cache it under "keycountry2servecode" plus the country name. If it differs
     * from currentServerCode, the relocate dialog appears. Otherwise the label shows the name for
     * countryName. Both callbacks close the loading indicator.
     */
    public final void checkServerCode(final String countryName, final String currentServerCode, final boolean writeIntoPref) {
        xmSystem.xmParseCountryCodeToServerCode(this, new OnXmListener<String>() {
            @Override
            public void onErr(XmErrInfo info) {
                dismissLoading();
            }

            @Override
            public void onSuc(final String servercode) {

                targetServerCode = servercode;
                if (writeIntoPref) {
                    putStringPref("keycountry2servecode" + countryName, servercode);
                }
                if (!servercode.equals(currentServerCode)) {
                    showRelocateDialog();
                } else {
                    // Label updates are posted to messageHandler, which this screen uses for its
                    // UI changes.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            countryNameView.setText(CountryList.getInstance().getNameByCode(countryName));
                        }
                    });
                }
                dismissLoading();
            }
        });
    }

    /**
     * Set when the last relocateToCountry lookup failed and cleared when one succeeds. While it is
     * true, Next retries the lookup instead of moving on.
     */
    public boolean relocating = false;

    /**
     * Looks up the server code after the user picks a country. On success it records the code and,
     * if it differs from the account's current server code, asks the user to log in again. On
     * failure it sets relocating, and shows the error only when showWhenFailed is true.
     */
    public final void relocateToCountry(final String countryName, final boolean showWhenFailed) {
        String targetCountryCode = CountryList.getInstance().getCodeByName(countryName);
        showLoading();
        Logger2.d("Reloc", "===changeLocTogetServerCode=======");
        xmSystem.xmParseCountryCodeToServerCode(this, new OnXmListener<String>() {
            @Override
            public void onErr(XmErrInfo info) {
                relocating = true;
                if (showWhenFailed) {
                    handleRequestError(info.errId, info.errCode);
                }
                dismissLoading();
            }

            @Override
            public void onSuc(String servercode) {
                relocating = false;
                targetServerCode = servercode;
                if (!servercode.equals(xmSystem.xmGetServerCode())) {
                    Logger2.d("Reloc", "===showMustReLoginDialog=======");
                    showReLoginDialog(countryName);
                }
                dismissLoading();
            }
        });
    }

    /**
     * Example: with target "A" and current "B", the relocate dialog is shown and false is
     * returned, so goToNextStep stops.
     */
    public boolean isServerUnchanged() {
        Logger2.d("CheckServer", "mCurTargetServercode :" + targetServerCode);
        if (targetServerCode == null || targetServerCode.equals(xmSystem.xmGetServerCode())) {
            return true;
        }
        showRelocateDialog();
        return false;
    }

    /**
     * Decides the server region when the screen opens. The label starts from the login country, or
     * "CN" when that is empty. Unless the config type is 3, it locates the phone when no country
     * was saved, resolves the saved country when no server code is cached, or compares the cached
     * code with the current one. With config type 3 nothing is checked, so targetServerCode stays
     * null and Next is not blocked.
     */
    public final void restoreCountrySetting() {
        showLoading();
        String pickedCountryName = getStringPref("curkeyCountryPolitical", "");
        String countrySaved = getStringPref("keycountry2servecode" + pickedCountryName, "");
        String curServerCode = xmSystem.xmGetServerCode();
        int serverConfig = xmSystem.xmGetServercodeConfigType();
        String loginCountry = xmSystem.xmGetUserLoginCountry();
        if (TextUtils.isEmpty(loginCountry)) {
            loginCountry = "CN";
        }
        countryNameView.setText(CountryList.getInstance().getNameByCode(loginCountry));

        if (serverConfig != 3) {
            if (TextUtils.isEmpty(pickedCountryName)) {
                pickCountry(curServerCode);
                // The early returns leave the loading indicator to the async callbacks. Only the
                // cached-code path and the config-type-3 path close it here.
                return;
            } else if (TextUtils.isEmpty(countrySaved)) {
                checkServerCode(pickedCountryName, curServerCode, true);
                return;
            } else {
                targetServerCode = countrySaved;
                if (!countrySaved.equals(curServerCode)) {
                    showRelocateDialog();
                }
            }
        }
        dismissLoading();
    }

    public void onCountryPicked(String countryCode) {
        final String targetCountryName = CountryList.getInstance().getNameByCode(countryCode);
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                countryNameView.setText(targetCountryName);
            }
        });
        // Passing false keeps lookup errors silent. A failure only sets relocating, and the error
        // shows on the next press of Next.
        relocateToCountry(targetCountryName, false);
    }

    /**
     * OK marks that a new login is needed, saves the chosen country code as current, and
     * relocates. Cancel puts back the previously picked country on the label and resets
     * targetServerCode from its cache, or to "" when nothing is cached.
     */
    public void showReLoginDialog(final String countryName) {
        Logger2.trace("AddDeviceUserTip", "showMustReLoginDialog switchServer");
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                PwInfoDialog dialog = new PwInfoDialog(getContext());
                dialog.setCancelable(false);
                dialog
                        .setContentTextRes(R.string.add_relocate_tip)
                        .setOkTextRes(R.string.login_again, new DialogOkListener() {
                            @Override
                            public void onClick() {
                                putBooleanPref("NeedReLogin", true);
                                String to = CountryList.getInstance().getCodeByName(countryName);
                                CountryPrefs.setCurrentCountry(to);
                                // The code is passed to sysRelocate, which only writes it to the
                                // log. The relocation call itself takes only the listener.
                                sysRelocate(to);
                            }
                        }).setCancelTextRes(R.string.cancel, new DialogCancelListener() {
                    @Override
                    public void onClick() {
                        String pickedCountryName = getStringPref("curkeyCountryPolitical", "");
                        countryNameView.setText(CountryList.getInstance().getNameByCode(pickedCountryName));
                        targetServerCode = getStringPref("keycountry2servecode" + pickedCountryName, "");
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * A dialog that is not cancelable and has only an OK choice, so the user's way forward is to
     * relocate to the current region. relocateToCurrent shows it again if relocation fails.
     */
    public final void showRelocateDialog() {
        Logger2.trace("AddDeviceUserTip", "showMustRelocateDialog switchServer" + Logger2.callerInfo());
        Logger2.d("Reloc", "===showMustRelocateDialog=======");
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                PwInfoDialog dialog = new PwInfoDialog(getContext());
                dialog.setCancelable(false);
                dialog
                        .setContentTextRes(R.string.add_relocate_tip)
                        .setOkTextRes(R.string.login_again, new DialogOkListener() {
                            @Override
                            public void onClick() {
                                putBooleanPref("NeedReLogin", true);
                                relocateToCurrent();
                            }
                        });
                dialog.show();
            }
        });
    }


    public final void sysRelocate(final String servercode) {
        showLoading();
        Logger2.d("sysRelocate in AddDeviceUserTipClose", "===sysRelocate=======" + servercode);

        // If the call returns false, the loading indicator is closed right away. Otherwise the
        // listener handles it: success returns result 2 and closes, and an error shows a message
        // and closes the loading indicator.
        boolean sync = xmSystem.xmReLocateCountry(new OnXmListener<String>() {
            @Override
            public void onSuc(String s) {
                Logger2.i("sysRelocate2", "===onSuc=======, servercode: setServerCode %s", s);

                Logger2.d("Reloc", "===onSuc(=======");
                setResult(2);
                finish();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Logger2.d("Reloc", "===onErr(=======" + xmErrInfo.toString());
                // handleRequestError returns whether it dealt with the error. The generic toast is
                // used only when it did not.
                if (!handleRequestError(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastHelper.showShortResource(AddDeviceUserTipClose.this, R.string.operate_err);
                }
                dismissLoading();
            }
        });
        if (!sync) {
            dismissLoading();
        }
    }

    public final void relocateToCurrent() {
        Logger2.d("Reloc", "===toCurLocation=======");
        showLoading();
        xmSystem.xmReLocateCountry(new OnXmListener<String>() {
            @Override
            public void onSuc(String s) {
                Logger2.i("toCurLocation", "===onSuc=======, servercode:setServerCode  %s", s);
                // Success closes the screen without setting a result.
                finish();
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                Logger2.d("Reloc", "===XmErrInfo=======" + xmErrInfo.toString());
                if (!handleRequestError(xmErrInfo.errId, xmErrInfo.errCode)) {
                    ToastHelper.showShortResource(AddDeviceUserTipClose.this, R.string.operate_err);
                }
                dismissLoading();
                // After a failure the relocate dialog is shown again, so the user stays on this
                // choice until relocation succeeds.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showRelocateDialog();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Logger2.record("[AddDeviceUserTipClose][activity]config onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // The Wi-Fi values are saved here so onCreate can read them back when the restored intent
        // lacks them.
        outState.putString("ssid", mssid);
        outState.putString("psw", mpsw);
        outState.putString("keyType", keyType);
    }

    public void goToNextStep() {
        // The server check comes first. A mismatch shows the relocate dialog and the screen stays
        // put, with loading closed.
        if (!isServerUnchanged()) {
            dismissLoading();
            return;
        }

        // A failed earlier lookup means the region is unknown, so the lookup is retried with the
        // label's country. This time errors are shown.
        if (!relocating) {
            try {

                Intent intent = new Intent();
                // The IoT flag picks between the IoT add screen and the camera search screen. Both
                // receive the same Wi-Fi extras.
                if (isAddIot) {
                    intent.setClass(this, AddIOTDeviceActivity.class);
                } else {
                    intent.setClass(this, AddDeviceConfigSearchActivity.class);
                }
                intent.putExtra("ssid", mssid);
                intent.putExtra("psw", mpsw);
                intent.putExtra("keyType", keyType);
                intent.putExtra("isaddiot", isAddIot);
                // Request 10101 is the code that onActivityResult maps onto this screen's own
                // result.
                startActivityForResult(intent, 10101);
                applyEnterTransition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            relocateToCountry(countryNameView.getText().toString(), true);
        }
    }
}
