/*
 * Declares the callback interfaces used to report system events, plus one small holder class for
 * debug events. The outer class keeps no state and does no work; each nested interface fixes one
 * callback shape, taking nothing, an int, a string, an int and a boolean, a pair of values, or one
 * of the imported model objects. Code that reports an event calls a listener of the matching
 * interface, and the caller picks which interface fits.
 */
package com.nordaren.core.event;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmInvite;
import com.nordaren.core.model.XmNetTfIndexFileInfo;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.model.XmRenameDev;

public class XmSysEvent {



    public interface CompleteListener {
        void onEvent();
    }

    public interface ReadyListener {
        void onEvent();
    }

    public interface IntStatusListener {
        void onIntEvent(int status);
    }

    public interface AlarmListener {
        void onAlarm(XmAlarm alarm);
    }

    public interface InviteListener {
        void onInvite(XmInvite invite);
    }

    public interface StringEventListener {
        void onStringEvent(String id);
    }

    public interface IntBoolListener {
        void onIntBoolEvent(int id, boolean isSuccuss);
    }

    public interface RemotePlayOverListener {

        void onRemotePlayOver(XmRemotePlayOver xmRemotePlayOver);
    }

    public interface RenameDevListener {
        void onRenameDev(XmRenameDev xmRenameDev);
    }

    public interface DeviceListener {
        void onDevice(XmDevice dev);
    }

    public interface TfIndexListener {
        void onTfIndexFileInfo(XmNetTfIndexFileInfo fileInfo);
    }

    public interface DebugInfoListener {

        /**
         * The argument type is the static holder class declared at the end of this class.
         */
        void onDebugInfo(XmSysDebugEventInfo xmSysDebugEventInfo);
    }

    public interface StringNotifyListener {

        void onStringEvent(String bc);
    }

    public interface StringCallback {
        void onStringEvent(String bc);
    }

    public interface IntPairListener {

        void onIntPairEvent(int id, int t);
    }

    public interface ActionListener {
        void onAction();
    }

    public interface ActionCompleteListener {
        void onEvent();
    }

    /**
     * This interface has three abstract methods, so it cannot be written as a lambda; an
     * implementer must supply all three.
     */
    public interface MultiActionListener {

        void onEvent();

        void onIntEvent(int status);

        void onCleared();
    }

    /**
     * This also has three abstract methods, so every implementer must write all of them, even ones
     * it does not need.
     */
    public interface MultiIntListener {

        void onIntEvent(int status);

        void onIntPairEvent(int id, int t);

        void onIntPairChanged(int before, int after);
    }

    public interface VoidCallback {
        void onEvent();

    }

    public interface VoidEventListener {
        void onEvent();
    }


    public interface IntEventListener {

        void onIntEvent(int id);
    }


    public interface IntBoolStateListener {

        void onIntBoolChanged(int status, boolean t);
    }

    public interface StringPairResultListener {

        void onStringPairEvent(String key, String result);
    }

    public interface StringPairListener {

        void onStringPairChanged(String id, String t);
    }

    /**
     * No constructor sets these public fields, so a new instance starts with a null msg and a
     * debugId of 0 until the sender fills them in.
     */
    public static class XmSysDebugEventInfo {
        public String msg;
        public int debugId;


    }

}
