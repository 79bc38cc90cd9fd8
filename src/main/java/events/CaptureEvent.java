package events;

import android.net.Uri;

/** Posted on EventBus when a picture or video was saved to the album. */
public class CaptureEvent {
    public static final String ACTION_NEW_CAPTURE = "com._360eyes.new_capture";
    public final Uri uri;

    public CaptureEvent(Uri uri) {
        this.uri = uri;
    }

    /**
     * The same action for every instance; only the uri differs.
     */
    public String getAction() {
        return ACTION_NEW_CAPTURE;
    }

    public Uri getUri() {
        return uri;
    }
}
