package listener;

import com.nordaren.core.model.XmAlarm;

public interface AlarmListener {
    void onAlarm(XmAlarm alarm);
}
