/*
 * Keeps the user informed of the management-connection state for as long as the activity lives. It
 * listens from onCreate until onDestroy, with the listening flag keeping registration balanced. A
 * connection-timeout event for a null or non-local account shows a relogin dialog, but only while
 * the manager is disconnected. A later connect notification dismisses that dialog. The dialog is
 * cached in reloginDialog and tracked in the fragment manager under the tag "showRelogin".
 */
package com.pelrelio.activity.main;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bus.EventBus;
import bus.EventSubscriber;
import events.ConnectEvent;
import logging.Logger2;

import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.PWDialogFragment;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.sysInterface.OnXm4gMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MgrConnectFocusActivity extends BaseActivity {
    /**
     * Serialises showReloginDialog so that two callers cannot both find no tagged fragment and add
     * the dialog twice.
     */
    public final Object dialogLock = new Object();
    public PWDialogFragment reloginDialog;

    private void registerListeners() {
        // The flag makes repeated calls harmless: a second call registers nothing again.
        if (!listening) {
            new IntentFilter("com.pelrelio.4gmgr.connect.outtime");
            EventBus.getInstance().register(mgrConnectReceiver);
            xmSystem.registerOnMgrConnectChangeListener(mgrConnectListener);
            listening = true;
        }
    }
    private void unregisterListeners() {
        if (listening) {
            EventBus.getInstance().unregister(mgrConnectReceiver);
            xmSystem.unregisterOnMgrConnectChangeListener(mgrConnectListener);
            listening = false;
        }
    }

    /**
     * Adds the cached dialog under "showRelogin" when no such fragment exists, re-shows it if it
     * is hidden, and otherwise does nothing. commitAllowingStateLoss lets this run even after the
     * activity's state has been saved.
     */
    public final void showReloginDialog() {
        synchronized (dialogLock) {
            FragmentManager manager = getSupportFragmentManager();
            Fragment fragment = (PWDialogFragment) manager.findFragmentByTag("showRelogin");
            if (fragment == null) {
                // The dialog is built once and kept, so later calls add the same instance again
                // after it has been dismissed.
                if (reloginDialog == null) {
                    reloginDialog = PWDialogFragment.newInstance3(false);
                    reloginDialog.setCancelable(true);
                    reloginDialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming records NeedReLogin as true, then stops listening before
                            // logging out of both services.
                            putBooleanPref("NeedReLogin", true);
                            unregisterListeners();
                            xmSystem.xmLogout();
                            xmSystem.xmIotLogout();
                        }
                    });
                }
                Logger2.debug("displayForceReloginDialog for fragment null");
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(reloginDialog, "showRelogin");
                transaction.commitAllowingStateLoss();
            } else {
                Logger2.warn("displayForceReloginDialog for fragment not null, fragment hiden: %b", fragment.isHidden());
                if (fragment.isHidden()) {
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.show(fragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Delivered on the main thread. For example, a timeout action that arrives while
     * isXmMgrConnected() is true is only logged, and no dialog is shown.
     */
    public EventSubscriber mgrConnectReceiver = new EventSubscriber() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(ConnectEvent connectEvent) {
            XmAccount account = xmSystem.xmGetCurAccount();
            Objects.toString(account);
            if (account == null || !account.isLocal()) {
                boolean mgrConnected = xmSystem.isXmMgrConnected();
                Logger2.info("PwLog", "mMgrConnectReceiver onReceive pelrelioSystem.isXmMgrConnected(): %b, intentAction:%s", mgrConnected, connectEvent.getAction());
                if (connectEvent.getAction().equals("com.pelrelio.mgr.connect.outtime") && !mgrConnected) {
                    showReloginDialog();
                }
            }
        }
    };
    /**
     * True only between registerListeners and unregisterListeners; it guards both methods.
     */
    public boolean listening = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister call in onDestroy, so the subscriber and listener live exactly
        // as long as the activity.
        registerListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterListeners();
    }

    /**
     * Only a true (connected) change acts. Dismissal is posted through handler rather than done in
     * the callback, and a false change is ignored.
     */
    public OnXmMgrConnectStateChangeListener mgrConnectListener = new OnXmMgrConnectStateChangeListener() {
        @Override
        public void onChange(boolean b) {
            if (b) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reloginDialog != null) {
                            Logger2.debug("OnXmMgrConnectStateChangeListener forceReloginDialog dismiss");
                            reloginDialog.dismissAllowingStateLoss();
                        }
                    }
                });
            }
        }
    };
    /**
     * Same as mgrConnectListener, except that it uses dismiss(), which, unlike
     * dismissAllowingStateLoss, throws if the activity's state is already saved.
     */
    public OnXm4gMgrConnectStateChangeListener mgr4gConnectListener = new OnXm4gMgrConnectStateChangeListener() {
        @Override
        public void onChange(boolean b) {
            if (b) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reloginDialog != null) {
                            Logger2.debug("OnXm4gMgrConnectStateChangeListener forceReloginDialog dismiss");
                            reloginDialog.dismiss();
                        }
                    }
                });
            }
        }
    };
}
