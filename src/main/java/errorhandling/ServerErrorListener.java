package errorhandling;

import android.content.Context;

import com.pelrelio.R;
import com.nordaren.utils.ToastHelper;

import listener.ActionListener;

/**
 * The account server's refusals: no such account (102), wrong password (104).
 */
public class ServerErrorListener implements ActionListener {
    public final Context context;

    public ServerErrorListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean handle(int errId, int errCode) {
        // Only errCode is looked at, whatever the request. Any code other than 102 or 104 returns
        // false and the chain goes on.
        if (errCode == 102) {
            ToastHelper.showShortResource(context, R.string.the_account_is_not_exist);
        } else if (errCode == 104) {
            ToastHelper.showShortResource(context, R.string.incorrect_password);
        } else {
            return false;
        }
        return true;
    }
}
