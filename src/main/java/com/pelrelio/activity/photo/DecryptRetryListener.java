/*
 * Click handler that showLockedViewWithHint sets on the confirm button: each click queues a
 * DecryptRetryTask on the activity's handler with the stored flag.
 */
package com.pelrelio.activity.photo;

import android.view.View;

public class DecryptRetryListener implements View.OnClickListener {
    public final MediaShowActivity activity;
    public final boolean flag;

    public DecryptRetryListener(MediaShowActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void onClick(View view) {
        activity.handler.post(new DecryptRetryTask(this));
    }


}
