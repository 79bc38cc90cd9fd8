package listener;

import com.nordaren.core.model.XmRenameDev;

public interface DevRenameListener {
    void onDevRename(XmRenameDev renameInfo);
}
