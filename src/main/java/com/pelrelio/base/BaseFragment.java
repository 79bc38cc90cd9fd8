/*
 * Gives the app's fragments a common base. It keeps the host BaseActivity, the application and
 * system singletons, a main-thread handler and an optional worker handler, and logs each lifecycle
 * step under the subclass's simple name. The lifecycle callbacks drive this shared state: onAttach
 * stores the host, onViewCreated schedules one onIdle call, and onDestroy stops the worker looper.
 * onDetach flips detached, which isActive reports to whatever holds the fragment as a Liveness.
 */
package com.pelrelio.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.handler.HandlerThreadHelper;
import app.handler.Liveness;
import app.handler.WeakHandler;
import app.calviza.util.log.LogUtil;

import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmSystem;

public class BaseFragment extends Fragment implements View.OnClickListener, Liveness {

    /**
     * Null until onAttach assigns it.
     */
    public BaseActivity activity;
    /**
     * Becomes true in onDetach and nothing in this class clears it again, so from then on isActive
     * returns false.
     */
    public boolean detached = false;
    /**
     * Built with the fragment itself and bound to the main looper, so messages sent here are
     * handled on the UI thread through FragmentHandler.
     */
    public Handler handler = new FragmentHandler(this);
    /** 子线程工作Handler */
    public Handler workHandler = null;
    /**
     * Both singletons are read once, when the fragment is constructed. The application instance is
     * assigned in PelrelioApplication.onCreate, which Android runs before any activity or fragment
     * exists.
     */
    public PelrelioApplication app = PelrelioApplication.getInstance();
    public IXmSystem system= XmSysManager.getInstance();
    /** The same objects under the names that some fragments read them by. */
    public IXmSystem xmSystem = system;
    public PelrelioApplication application = app;
    public Fragment fragment;

    public BaseFragment(){
        fragment = this;
    }

    @Override
    public boolean isActive() {
        return !detached;
    }

    /**
     * Quits the looper of any earlier worker before HandlerThreadHelper builds a new one, so
     * repeated calls leave at most one worker from these methods running. The fragment is passed
     * as the Liveness.
     */
    public void resetWorkHandler(){
        if(workHandler != null){
            workHandler.getLooper().quit();
        }
        workHandler = HandlerThreadHelper.createHandler(this);
    }

    /**
     * Uses the same replacement rule as the no-argument form, but builds the new handler around
     * the given callback.
     */
    public void resetWorkHandler(HandlerThreadHelper.HandlerCallback cb){
        if(workHandler != null){
            workHandler.getLooper().quit();
        }
        workHandler = HandlerThreadHelper.createCallbackHandler(this, cb);
    }

    /**
     * Searches the whole activity's view tree, not the fragment's own view. The fragment must be
     * attached and the id must exist there; a missing id returns null and the listener call then
     * throws.
     */
    public View findClickableView(int id) {
        View v = getActivity().findViewById(id);
        v.setOnClickListener(this);
        return v;
    }

    public View findView(int id) {
        return getActivity().findViewById(id);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.i("[Lifecycle]" + getClass().getSimpleName() + " fragment: onActivityCreated");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every host activity must extend BaseActivity; any other host throws ClassCastException
        // here.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("[Lifecycle]" + getClass().getSimpleName() + " fragment: onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i("[Lifecycle]" + getClass().getSimpleName() + " fragment: onDestroy");
        // Pending work is removed before the looper quits. The field is then nulled so that a
        // later resetWorkHandler finds nothing to quit.
        if(workHandler != null){
            workHandler.removeCallbacksAndMessages(null);
            workHandler.getLooper().quit();
            workHandler = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.i("[Lifecycle]" + getClass().getSimpleName() + " fragment: onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detached = true;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i("[Lifecycle]" + getClass().getSimpleName() + " fragment: onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i("[Lifecycle]" + getClass().getSimpleName() + " fragment: onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.i("[Lifecycle]" + getClass().getSimpleName() + " fragment: onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i("[Lifecycle]" + getClass().getSimpleName() + " fragment: onStop");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.i("[Lifecycle]" + getClass().getSimpleName() + " fragment: onViewCreated");
        // onViewCreated runs on the main thread, so this is the main queue. Returning false from
        // queueIdle unregisters the handler, so onIdle runs once, when the queue first goes idle
        // after the view is created.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                onIdle();
                return false;
            }
        });
    }

    /**
     * Hook for subclasses that want to run work once the main queue goes idle; it is empty by
     * default.
     */
    public void onIdle(){
    }

    /**
     * Handler on the main looper whose onHandled receives the fragment together with each message;
     * it adds nothing beyond WeakHandler's own handling.
     */
    public static class FragmentHandler extends WeakHandler<BaseFragment> {
        public FragmentHandler(BaseFragment father) {
            super(father, Looper.getMainLooper());
        }

        @Override
        public void onHandled(BaseFragment father, Message msg) {
            super.onHandled(father, msg);

        }
    }

}
