package errorhandling;

import android.content.Context;

import com.pelrelio.R;
import com.nordaren.utils.ToastHelper;

import listener.ActionListener;

/**
 * The account was signed in on another device (1201): the session is gone.
 */
public class SessionErrorListener implements ActionListener {
    public final Context context;

    public SessionErrorListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean handle(int errId, int errCode) {
        // Only errCode 1201 is handled, for any errId. Every other code is passed on.
        if (errCode != 1201) {
            return false;
        }
        ToastHelper.showShortResource(context, R.string.this_account_has_been_logged_on_another_device);
        return true;
    }
}
