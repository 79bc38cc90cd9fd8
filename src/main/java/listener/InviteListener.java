package listener;

import com.nordaren.core.model.XmInvite;

public interface InviteListener {
    void onInvite(XmInvite invite);
}
