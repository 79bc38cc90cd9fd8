/*
 * Click handler for a password panel's confirm button: each click queues a DecryptTask on the
 * activity's handler, carrying the activity and stored flag.
 */
package com.pelrelio.activity.photo;

import android.view.View;

public class DecryptListener implements View.OnClickListener {
    public final MediaShowActivity activity;
    public final boolean flag;

    public DecryptListener(MediaShowActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void onClick(View view) {
        activity.handler.post(new DecryptTask(this));
    }

}
