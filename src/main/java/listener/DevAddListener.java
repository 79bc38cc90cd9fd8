package listener;

import com.nordaren.core.model.XmDevice;

public interface DevAddListener {
    void onDevAdd(XmDevice device);
}
