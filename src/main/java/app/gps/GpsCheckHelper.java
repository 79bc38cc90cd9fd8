/*
 * Turns the result of a GpsChecker run into one of the two GpsCheckCallback outcomes. An enabled
 * or skipped check continues at once. A disabled one shows a dialog: its confirm button opens the
 * location settings and its cancel button ends the flow. Leaving the settings screen without
 * turning location on shows the same dialog again, so the loop ends only when location is enabled
 * or the user cancels.
 */
package app.gps;

import app.location.GpsCheckListener;
import app.location.GpsChecker;

import com.pelrelio.R;
import com.pelrelio.activity.interaction.LocationSettingsCallback;
import com.pelrelio.activity.interaction.SettingsIntentUtil;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.DialogOkListener;

public class GpsCheckHelper {

    public static final void checkGpsEnabled(final BaseActivity baseActivity, final GpsCheckCallback callback) {
        GpsChecker.check(baseActivity, new GpsCheckListener() {
            @Override
            public void onCheckStart() {

            }

            @Override
            public void onGpsEnabled() {
                callback.next();
            }

            @Override
            public void onGpsSkipped() {
                callback.next();
            }

            @Override
            public void onGpsDisabled() {
                // From this dialog, next is reached only after the settings screen reports that
                // location was turned on.
                baseActivity.createPwDialog(R.string.dialog_title,
                        R.string.open_gps_tips,
                        baseActivity.getResources().getString(R.string.go_to_settings),
                        baseActivity.getResources().getString(R.string.cancel),
                        new DialogOkListener() {
                            @Override
                            public void onClick() {
                                SettingsIntentUtil.openLocationSettings(baseActivity
                                        , new LocationSettingsCallback() {
                                    @Override
                                    public void onLocationEnabled() {
                                        callback.next();

                                    }

                                    @Override
                                    public void onClose() {
                                        // Closed without enabling location: ask again
                                        onGpsDisabled();
                                    }
                                });
                            }
                        }, new DialogCancelListener() {
                            @Override
                            public void onClick() {
                                // Cancelling this dialog is the only path to callback.cancel in
                                // this flow.
                                callback.cancel();
                            }
                        }).show();
            }
        });
    }
}
