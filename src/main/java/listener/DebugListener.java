package listener;

import com.nordaren.core.event.XmSysEvent;

public interface DebugListener {
    void onDebugEvent(XmSysEvent.XmSysDebugEventInfo info);

    /**
     * Another name for onDebugEvent, the only method an implementation writes.
     */
    default void onDebug(XmSysEvent.XmSysDebugEventInfo info) { onDebugEvent(info); }
}
