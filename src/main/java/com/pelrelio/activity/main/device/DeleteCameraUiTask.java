/*
 * Runnable posted to the UI thread after a camera delete succeeds; it removes the row at the
 * listener's position from the device list.
 */
package com.pelrelio.activity.main.device;

public class DeleteCameraUiTask implements Runnable {
    public final DeleteCameraListener listener;

    public DeleteCameraUiTask(DeleteCameraListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        FragmentDeviceListV3.removeDeviceItem(listener.fragment, listener.position);
    }
}
