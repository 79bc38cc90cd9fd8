package purchase;

import android.app.Activity;

import com.pelrelio.base.BaseActivity;

/** Steps around opening the cloud purchase screen. */
public class PurchaseHelper {

    /** The purchase screen slides in like every screen the app opens. */
    public static void onPurchaseOpened(Activity activity) {
        // Other activities get no transition; BaseActivity decides what it looks like.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).applyEnterTransition();
        }
    }
}
