package listener;

import com.nordaren.core.model.XmNetTfIndexFileInfo;

public interface NetTfIndexFileInfoListener {
    void onCallback(XmNetTfIndexFileInfo info);

    /**
     * Another name for onCallback, the only method an implementation writes.
     */
    default void onNetTfIndexFileInfo(XmNetTfIndexFileInfo info) { onCallback(info); }
}
