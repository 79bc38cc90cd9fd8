package errorhandling;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelrelio.R;
import com.nordaren.utils.ToastHelper;

import listener.ActionListener;

/**
 * Any failed request while the phone has no network is put down to the missing network.
 */
public class NetworkErrorListener implements ActionListener {
    public final Context context;

    public NetworkErrorListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean handle(int errId, int errCode) {
        // Neither errId nor errCode matters; only connectivity decides.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network, so the message is shown.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // While connected this returns false, so other listeners judge the error.
        if (info != null && info.isConnected()) {
            return false;
        }
        ToastHelper.showShortResource(context, R.string.your_phone_have_no_net);
        return true;
    }
}
