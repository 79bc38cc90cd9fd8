package presenter;

import android.content.Context;

/** Makes the presenter for the user's country. */
public class DevicePresenterFactory {
    public static DevicePresenter create(Context context, String country) {
        return new DevicePresenter(context, country);
    }

    /**
     * Same as create; each call gives a new presenter.
     */
    public static DevicePresenter createPresenter(Context context, String country) {
        return create(context, country);
    }
}
