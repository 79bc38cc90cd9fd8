package errorhandling;

import android.content.Context;

import com.pelrelio.R;
import com.nordaren.utils.ToastHelper;

import listener.ActionListener;

/**
 * Errors that the camera returned (request ids from 100 on are the camera's).
 */
public class DeviceErrorListener implements ActionListener {
    public final Context context;

    public DeviceErrorListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean handle(int errId, int errCode) {
        // Ids below 100 are returned unhandled, so the chain goes on to its next listener.
        if (errId < 100) {
            return false;
        }
        // errCode is not looked at; every camera error shows the same message.
        ToastHelper.showShortResource(context, R.string.device_error);
        return true;
    }
}
