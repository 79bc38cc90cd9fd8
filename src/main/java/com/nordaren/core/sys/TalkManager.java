/*
 * Runs two-way talk with one device: it opens the native talk channel, records from the microphone
 * and streams recorded buffers to the device until talk is closed. The state moves from NoOpen to
 * Opening to Opened to Closing and back to NoOpen, guarded by stateLock. A close that finds
 * Opening waits on talkCondition until begin settles, and a one-permit semaphore lets the close
 * wait briefly for the send loop to end. Begin and end both check the talk permission, hand their
 * work to TaskExecutor and return at once.
 */
package com.nordaren.core.sys;

import app.audio.VoiceRecorder;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnXmBeginTalkListener;
import com.nordaren.core.sysInterface.OnXmEndTalkListener;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;
import com.nordaren.utils.ThreadLog;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import task.TaskExecutor;

public  class TalkManager extends CodeHolder implements IXmTalkManager {

    private IXmTalkManager.TalkState talkState = IXmTalkManager.TalkState.NoOpen;

    private Object stateLock = new Object();//线程锁

    /**
     * Paired with talkCondition only to wake a close that is waiting out the Opening state; the
     * state itself is guarded by stateLock.
     */
    private Lock lock = new ReentrantLock(false);//非公平锁

    private Condition talkCondition = lock.newCondition();

    /**
     * One permit, held by TalkRunnable for its whole send loop, so a close that acquires it knows
     * the loop has ended.
     */
    private Semaphore talkPermit = new Semaphore(1);

    /**
     * A single reusable sender; its running flag keeps begin from queuing a second copy.
     */
    private TalkRunnable talkRunnable = new TalkRunnable();

    /**
     * Set before the close task is queued and cleared at its end, so a second xmEndTalk during a
     * pending close gets onTalkClosing.
     */
    private boolean closing = false;//防止未结束关闭前重复调用Close

    private OnXmTalkVolumListener volumeListener;


    private VoiceRecorder talkBuffer = new VoiceRecorder();


    public TalkManager(int code){
        super(code);

    }



    private void setTalkState(TalkState newSate){
        synchronized ( stateLock){
            talkState = newSate;
        }
    }

    @Override
    public TalkState getCurState() {
        synchronized ( stateLock){
            return talkState;
        }
    }

    /**
     * Used on begin's failure paths, so a close blocked in the Opening wait sees NoOpen and
     * proceeds.
     */
    private void signalTalkWaiters(){
        lock.lock();
        try {
            talkCondition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns false only when permission is refused; true means the request was accepted or talk
     * is already active, and the real outcome reaches the listener.
     */
    @Override
    public boolean xmBeginTalk(final OnXmBeginTalkListener listener, OnXmTalkVolumListener volumListene) {

        if(!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_Talk,code)){
            listener.onOpenTalkErr(new XmErrInfo(123,40002,""));
            return  false;
        }
         volumeListener = volumListene;

        // A begin during Closing is also answered as already talking, so a restart must wait until
        // the close sets NoOpen.
        if(getCurState()== TalkState.Closing || getCurState()== TalkState.Opening || getCurState()== TalkState.Opened){
            if(listener != null){
                listener.onAlreadyTalking();
            }
            return true;
        }else {
            setTalkState(TalkState.Opening);

            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    ThreadLog.log("xmBeginTalk thread");
                    boolean ret = mApi.native_xmCtrlTalk(code, true);

                    if(!ret) {
                        if(listener != null){
                            listener.onOpenTalkErr(mSys.xmGetErrInfo());
                        }

                        setTalkState( TalkState.NoOpen);
                        signalTalkWaiters();
                        return;
                    }else {
                        if(listener != null) {
                            talkBuffer.initRecorder();
                            int rc = talkBuffer.startRecording();
                            // A negative result from startRecording means the recorder could not
                            // be made (-1) or started (-2, e.g. recording permission is missing).
                            // The recorder is released so the next begin makes it again, and the
                            // native channel is closed again so the device is not left in talk mode.
                            if(rc < 0){
                                talkBuffer.releaseRecorder();
                                mApi.native_xmCtrlTalk(code,false);
                                listener.onNoRecordPermission();

                                setTalkState( TalkState.NoOpen);
                                signalTalkWaiters();
                                return;
                            }
                            // Opened is set before the sender is queued, because TalkRunnable
                            // loops only while the state is Opened.
                            setTalkState(TalkState.Opened);

                            lock.lock();
                            try {
                                talkCondition.signalAll();//唤醒等待中的结束对讲线程
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            lock.unlock();
                            if(!talkRunnable.running) {
                                TaskExecutor.execute(  talkRunnable);
                            }

                            listener.onSuc();
                        }
                    }

                }
            });

        }
        return true;
    }

    /**
     * Returns false only when permission is refused; otherwise it returns true at once, and the
     * close runs on TaskExecutor.
     */
    @Override
    public boolean xmEndTalk(final OnXmEndTalkListener listener) {
        if(!mSys.xmCheckPermisson(XmPermissonAction.Ctrl_Talk,code)){
            listener.onCloseTalkErr(new XmErrInfo(123,40002,""));
            return false;
        }

        if(getCurState() == TalkState.Closing){
            if(listener != null) listener.onTalkClosing();
            return true;
        }
        else if(getCurState() == TalkState.NoOpen){
            if(listener != null) listener.onAlreadyClosed();
            return true;
        }

        if(closing){
            if(listener != null) listener.onTalkClosing();
            return true;
        }
        closing = true;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {

                      ThreadLog.log("xmEndTalk thread");
                    // A close that arrives during Opening blocks until begin signals. If begin
                    // fails before reaching Opened it signals as well.
                    if(getCurState() == TalkState.Opening){
                        lock.lock();
                        try {
                            //阻塞结束语音线程
                            while (getCurState() == TalkState.Opening) {
                                talkCondition.await();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lock.unlock();
                    }

                    // Any state other than Opened here, such as NoOpen after a failed begin, is
                    // only logged and left unchanged.
                    if(getCurState() == TalkState.Opened){
                        // Closing is set first, so the send loop, which checks for Opened, exits
                        // on its next pass.
                        setTalkState( TalkState.Closing);
                        talkBuffer.stopRecording();

                        talkBuffer.releaseRecorder();

                        boolean ret = mApi.native_xmCtrlTalk(code, false);
                        //尝试获取数据发送线程的信号量
                        boolean getPermit = false;
                        try {
                           // Waits up to 100 ms for the sender to release its permit; with a 25 ms
                           // sleep per pass, that covers about four passes of the loop.
                           getPermit = talkPermit.tryAcquire(100,TimeUnit.MILLISECONDS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //如果取得信号量，立即释放
                        if(getPermit) talkPermit.release();

                        // onSuc is called even when the native close failed; in that case
                        // onCloseTalkErr follows it.
                        if(listener != null) {
                            listener.onSuc();
                        }
                        if(!ret && listener != null) {
                            mLogger.log("@End talk,onCloseTalkErr err");
                            listener.onCloseTalkErr(mSys.xmGetErrInfo());
                        }


                        // NoOpen is set only after the native close and the permit wait, so a new
                        // begin is turned away while this close runs.
                        setTalkState(TalkState.NoOpen);
                    }else{
                        mLogger.log("@End talk,Condition err");
                    }

                closing = false;
            }
        });

        return true;
    }



    private class TalkRunnable implements Runnable{

        private boolean  running = false;

        @Override
        public synchronized  void run() {

               ThreadLog.log("TalkRunnable thread");
            running = true;

            try {
                talkPermit.acquire();//占有获取音频数据发送权限
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each pass sends one recorded buffer with its length and reports the recorder level;
            // a null buffer skips the send, and the 25 ms sleep caps the loop at about 40 passes a
            // second.
            while (getCurState() == TalkState.Opened ){
                byte[] buffer = talkBuffer.readBuffer();
                if(buffer != null ) {
                    mApi.native_xmSendTalkData(code, buffer, buffer.length);

                 if(volumeListener != null)   volumeListener.onVolumeChange(talkBuffer.getLevel());
                }
                try {
                    Thread.sleep(25);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            try {
                talkPermit.release();//释放权限
            } catch (Exception e) {
                e.printStackTrace();
            }
            running = false;
        }
    }
}
