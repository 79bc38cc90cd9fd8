/*
 * Runs one cloud activation through CloudActivator for a device, activation code and list
 * position. On failure it retries up to twice before giving up. Both outcomes hide the fragment
 * activity's loading indicator, then post a single-button alert to the UI thread. On success the
 * same posted runnable first records state 4 for the position in fragment.cloudStateMap and
 * refreshes deviceAdapter.
 */
package com.pelrelio.activity.main;

import com.pelrelio.R;
import com.pelrelio.cloud.activation.CloudActivator;
import com.pelrelio.widget.dialog.AlertDialogView;
import com.pelrelio.widget.dialog.DialogCallback;

class CloudActivateTask implements Runnable {
    final V2DeviceListFragment fragment;
    final String                deviceId;
    final String                activationCode;
    final int                   position;

    CloudActivateTask(V2DeviceListFragment fragment, String deviceId, String activationCode, int position) {
        this.fragment = fragment;
        this.deviceId = deviceId;
        this.activationCode = activationCode;
        this.position = position;
    }

    @Override
    public void run() {
        CloudActivator.activate(deviceId, activationCode, position, new CloudActivateCallback() {
            /**
             * 失败后最多再重试2次
             */
            int retryCount = 2;

            @Override
            public void onFail() {
                // Post-decrement tests the old value: retries happen while it is 2 and then 1, so
                // three attempts in total before the failure dialog. Passing this reuses the same
                // callback, so all attempts share one counter.
                if (retryCount-- > 0) {
                    CloudActivator.activate(deviceId, activationCode, position, this);
                } else {
                    // hideLoading is called directly on whatever thread delivers the callback,
                    // before the dialog work is posted to the UI thread.
                    fragment.activity.hideLoading();
                    fragment.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialogView alertView = new AlertDialogView(fragment.getContext());
                            alertView.showSingleButton();
                            alertView.setMessage(R.string.cloud_active_fail);
                            alertView.setPositiveButton(R.string.confirm, new DialogCallback() {
                                @Override
                                public void onClick() {
                                }
                            });
                            alertView.show();
                        }
                    });
                }
            }

            @Override
            public void onSuccess() {
                fragment.activity.hideLoading();
                fragment.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The map is updated before notifyDataSetChanged so the adapter redraws
                        // the row with the new state.
                        fragment.cloudStateMap.put(position, 4);
                        fragment.deviceAdapter.notifyDataSetChanged();
                        AlertDialogView alertView = new AlertDialogView(fragment.getContext());
                        alertView.showSingleButton();
                        alertView.setMessage(R.string.cloud_active_success);
                        alertView.setPositiveButton(R.string.confirm, new DialogCallback() {
                            @Override
                            public void onClick() {
                            }
                        });
                        alertView.show();
                    }
                });
            }
        });
    }
}
