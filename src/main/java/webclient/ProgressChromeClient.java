package webclient;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * Chrome client of the app's web pages; the screens override onProgressChanged to move their
 * progress bar.
 */
public class ProgressChromeClient extends WebChromeClient {
    /**
     * Public so screens overriding onProgressChanged can reach their context.
     */
    public final Context context;

    public ProgressChromeClient(Context context) {
        this.context = context;
    }
}
