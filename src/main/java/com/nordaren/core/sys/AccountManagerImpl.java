/*
 * Runs account operations (password reset by old password or by verification code, sending and
 * checking verification codes, checking whether an account exists, and registration) by submitting
 * each native API call to TaskExecutor and reporting the outcome through listener callbacks. Each
 * asynchronous operation has its own TaskFuture field. A second call while that future is pending
 * fails at once through cb.onErr and returns false, and the task clears the field when it
 * finishes. Verification-code sends are also rate limited per username: a VerifyLimit entry starts
 * at 90 seconds, and one shared VerifyTimer counts every active entry down and reports the
 * remaining seconds to the registered time-limit listener.
 */
package com.nordaren.core.sys;

import androidx.annotation.NonNull;

import app.calviza.util.log.LogUtil;
import app.util.AppTypeUtil;

import com.nordaren.core.global.SdkConfigHolder;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.OnCheckVerifyCodeListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVerifyCodeTimeLimitListener;
import com.nordaren.utils.ThreadLog;

import logging.Logger2;

import task.TaskExecutor;
import task.TaskExecutor.TaskFuture;

import app.timer.CountTimer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AccountManagerImpl extends SysBase implements IXmAccountManager {

    /**
     * These futures guard the two password-reset paths. A non-null future that is not done means a
     * call is in flight, and the runnable sets the field back to null when it ends.
     */
    private TaskFuture resetPswOldTask = null;
    private TaskFuture resetPswCodeTask = null;


    /**
     * Holds one countdown per username, keyed by the username as passed in, before platform
     * conversion. Entries are added in xmGetVerifycode and removed either when a send fails or
     * when the countdown reaches zero.
     */
    private HashMap<String, VerifyLimit> verifyLimits = new HashMap<String, VerifyLimit>();
    /**
     * Created on the first verification-code request and reused afterwards. It stops itself once
     * the map is empty.
     */
    private VerifyTimer verifyTimer = null;
    /**
     * When null, the countdowns still run but no one is notified of the remaining seconds.
     */
    private OnXmVerifyCodeTimeLimitListener timeLimitListener;

    private TaskFuture verifyCodeSendTask = null;
    private TaskFuture checkCodeTask = null;
    private TaskFuture checkAccountTask = null;
    private TaskFuture registerTask = null;

    @Override
    public void setOnVerifyCodeTimeLimitListener(@NonNull OnXmVerifyCodeTimeLimitListener listener) {
        // Only one listener is held, so this replaces any listener set earlier.
        timeLimitListener = listener;
    }

    @Override
    public boolean xmResetPswByOldPsw(@NonNull final String username, @NonNull final String oldPsw, @NonNull final String newPsw,
                                      @NonNull final OnXmSimpleListener cb) {
        // Busy check: a future that exists but is not done rejects the call on the caller's thread
        // through cb.onErr and returns false without submitting anything.
        if (resetPswOldTask != null && !resetPswOldTask.isDone()) {
            cb.onErr(new XmErrInfo(115, 500001, "task already running"));
            return false;
        }
        resetPswOldTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ThreadLog.log("xmResetPswByOldPsw thread");
                // The username is converted to platform form before the native call. On failure,
                // the error details are read from mSys.xmGetErrInfo() afterwards on the same
                // worker thread.
                boolean ok = mApi.native_xmResetPswByPsw(AppTypeUtil.toPlatformUsername(username),oldPsw,newPsw);
                if (!ok)
                    cb.onErr(mSys.xmGetErrInfo());
                else {
                    mLogger.log("xmResetPswByOldPsw typeid: "+SdkConfigHolder.identifierCode+" username: "+AppTypeUtil.toPlatformUsername(username));
                    cb.onSuc();
                }
                // Clearing the field lets the next call through as soon as the work has ended.
                resetPswOldTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmResetPswByVerifycode(@NonNull final String username, @NonNull final String vrCode, @NonNull final String newPsw, @NonNull final OnXmSimpleListener cb) {
        if (resetPswCodeTask != null && !resetPswCodeTask.isDone()) {
            cb.onErr(new XmErrInfo(116, 500001, "task already running"));
            return false;
        }
        resetPswCodeTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ThreadLog.log("xmResetPswByVerifycode thread");
                // The native call takes the new password before the code, the reverse of this
                // method's parameter order.
                boolean ok = mApi.native_xmResetPswByVerifyCode(AppTypeUtil.toPlatformUsername(username),newPsw,vrCode);
                if (!ok)
                    cb.onErr(mSys.xmGetErrInfo());
                else{
                    mLogger.log("xmResetPswByVerifycode typeid: "+SdkConfigHolder.identifierCode+" username: "+AppTypeUtil.toPlatformUsername(username));
                    cb.onSuc();
                }
                resetPswCodeTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetVerifycode(@NonNull final String username, @NonNull final OnXmSimpleListener cb) {
        if (verifyCodeSendTask != null && !verifyCodeSendTask.isDone()) {
            cb.onErr(new XmErrInfo(117, 500001, "task already running"));
            return false;
        }
        // Rate limit: a username whose entry still has seconds left is refused with 500006. For
        // example, about 30 seconds after a successful send, secondsLeft is near 60 and the call
        // returns false.
        VerifyLimit limitItem = verifyLimits.get(username);
        if(limitItem != null && limitItem.secondsLeft > 0){
            cb.onErr(new XmErrInfo(117, 500006, "get verifycode limit in " + VerifyTimer.MAX_TIME + " sec every account"));
            return false;
        }

        if(verifyTimer == null){
            verifyTimer = new VerifyTimer();
        }

        synchronized (verifyLimits){
            // The entry is stored before the send starts, with counting false. A repeat request is
            // therefore refused during the send, while the timer leaves the entry's count
            // untouched.
            verifyLimits.put(username, new VerifyLimit(VerifyTimer.MAX_TIME, false));
        }
        verifyCodeSendTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ThreadLog.log("xmGetVerifycode thread");
                String platformUsername = AppTypeUtil.toPlatformUsername(username);
                boolean ok = mApi.native_xmGetVerifyCode(platformUsername,AppTypeUtil.getLanguageCode(SdkConfigHolder.appContext),SdkConfigHolder.identifierCode);
                // On failure the shared timer is stopped and this username's entry is dropped, so
                // the same user can request again at once.
                if (!ok) {
                    verifyTimer.stop();
                    synchronized (verifyLimits){
                        verifyLimits.remove(username);
                    }
                    cb.onErr(mSys.xmGetErrInfo());
                } else{
                    // On success the entry starts counting. Calling onTick directly makes the
                    // first decrement, from 90 to 89, reach the listener immediately, and
                    // start(1000, true) then drives the later ticks.
                    cb.onSuc();
                    VerifyLimit limit = verifyLimits.get(username);
                    limit.setCounting(true);
                    verifyTimer.onTick();
                    verifyTimer.start(1000, true);
                }
                // This log line runs for both outcomes.
                mLogger.log("xmGetVerifycode typeid: "+SdkConfigHolder.identifierCode+" username: "+AppTypeUtil.toPlatformUsername(username));
                verifyCodeSendTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmCheckVerifyCode(@NonNull final String username, @NonNull final String verifyCode, @NonNull final OnCheckVerifyCodeListener cb) {
        if (checkCodeTask != null && !checkCodeTask.isDone()) {
            cb.onErr(new XmErrInfo(118, 500001, "task already running"));
            return false;
        }
        checkCodeTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ThreadLog.log("xmCheckVerifyCode thread");
                // A null result means failure and goes to onErr. The values 0, 1 and 2 map to
                // onSuc, onCodeNotExist and onCodeNotCorrect, and any other value produces no
                // callback.
                Integer ret = mApi.native_xmCheckVerifyCode(AppTypeUtil.toPlatformUsername(username), verifyCode);
                if (ret == null)
                    cb.onErr(mSys.xmGetErrInfo());
                else if (ret == 0) { //0：正确
                    cb.onSuc();
                }else if(ret == 1) //1：验证码已过期
                    cb.onCodeNotExist();
                else if(ret == 2) //2：验证码不正确
                    cb.onCodeNotCorrect();
                mLogger.log("xmCheckVerifyCode typeid: "+SdkConfigHolder.identifierCode+" username: "+AppTypeUtil.toPlatformUsername(username));
                checkCodeTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmCheckAccountExist(@NonNull final String username, @NonNull final OnXmListener<Boolean> cb) {
        if (checkAccountTask != null && !checkAccountTask.isDone()) {
            cb.onErr(new XmErrInfo(119, 500001, "task already running"));
            return false;
        }
        checkAccountTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ThreadLog.log("xmCheckAccountExist thread");
                // A null Boolean signals failure. Otherwise its value is passed straight to onSuc.
                Boolean exist = mApi.native_xmCheckAccountExist(AppTypeUtil.toPlatformUsername(username));
                if (exist == null)
                    cb.onErr(mSys.xmGetErrInfo());
                else {
                    if(exist)
                        cb.onSuc(true);
                    else
                        cb.onSuc(false);
                }
                mLogger.log("xmCheckAccountExist typeid: "+SdkConfigHolder.identifierCode+" username: "+AppTypeUtil.toPlatformUsername(username));
                checkAccountTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean xmRegisterAccount(@NonNull final String username, @NonNull final String password, @NonNull final String vrCode, @NonNull final OnXmSimpleListener cb) {
        if (registerTask != null && !registerTask.isDone()) {
            cb.onErr(new XmErrInfo(120, 500001, "task already running"));
            return false;
        }
        registerTask = TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ThreadLog.log("xmRegisterAccount thread");
                boolean ok = mApi.native_xmRegisterAccount(AppTypeUtil.toPlatformUsername(username), password, vrCode, 1);
                if (!ok) {
                    // The error info is read twice: once for this log line and once for the
                    // callback.
                    LogUtil.i("xmCheckAccountExist mSys.xmGetErrInfo(): "+mSys.xmGetErrInfo());
                    cb.onErr(mSys.xmGetErrInfo());
                }
                else{
                    mLogger.log("xmRegisterAccount typeid: "+SdkConfigHolder.identifierCode+" username: "+AppTypeUtil.toPlatformUsername(username));
                    cb.onSuc();
                }
                registerTask = null;
            }
        });
        return true;
    }


    /**
     * Synchronous variant: it runs the native check on the calling thread with no busy guard,
     * after logging the login country and server code from XmSysManager.
     */
    @Override
    public int xmCheckVerifyCode(@NonNull String username, @NonNull String code) {
        Logger2.log("XmAccountManager", "xmCheckVerifyCode" + " countryCode:" +
                XmSysManager.getInstance().xmGetUserLoginCountry() +",serverCode:"+XmSysManager.getInstance().xmGetServerCode());
        username = AppTypeUtil.toPlatformUsername(username);
        // A null result means the call failed, as in the async overload, and is returned as -1.
        Integer rslt = mApi.native_xmCheckVerifyCode(username,code);  //0：正确  1：验证码已过期 2：验证码不正确
        return rslt == null ? -1 : rslt;
    }

    /**
     * One timer is shared by all usernames. Each tick decrements every counting entry by one,
     * removes entries that reach zero, and reports each new value to the listener.
     */
    private class VerifyTimer extends CountTimer {
        private static final String NAME = "AccountManagerVerifyTimer";
        /**
         * Seconds a username must wait between verification-code sends. The same value appears in
         * the refusal message.
         */
        public static final int MAX_TIME = 90;
        public VerifyTimer() {
            super(false, NAME);
        }

        @Override
        public void onTick() {
            synchronized (verifyLimits) {
                Iterator iterator = verifyLimits.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String username = (String) entry.getKey();
                    VerifyLimit limit = verifyLimits.get(username);
                    // Entries whose send has not finished are skipped, so their countdown starts
                    // only after setCounting(true).
                    if(!limit.counting){
                        continue;
                    }
                    int limitTime = limit.secondsLeft;
                    limitTime--;
                    limit.secondsLeft = limitTime;
                    // For example, an entry at 1 drops to 0 and is removed through the iterator,
                    // so the loop can continue without a ConcurrentModificationException. The
                    // listener still receives the final 0.
                    if (limitTime <= 0) {
                        iterator.remove();
                    }
                    if(timeLimitListener != null){
                        timeLimitListener.onTimeChange(username, limit.secondsLeft);
                    }
                }
            }
            // Once no entries remain the timer stops. The next successful send starts it again
            // through start.
            if(verifyLimits.size() == 0){
                stop();
            }
        }
    }

    /**
     * Countdown state for one username: the seconds remaining, and whether the countdown has
     * begun.
     */
    private class VerifyLimit{
        public Integer secondsLeft;
        public boolean counting;
        public VerifyLimit(int second, boolean counting){
            secondsLeft = second;
            this.counting = counting;
        }

        public synchronized void setCounting(boolean bCounting){
            counting = bCounting;
        }
    }
}
