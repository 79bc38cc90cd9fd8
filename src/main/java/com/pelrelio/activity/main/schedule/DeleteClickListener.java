/*
 * Click handler on a schedule row's delete area that asks for confirmation before anything is
 * deleted. It keeps the activity, adapter and period of that row and passes itself to the dialog's
 * confirm and cancel listeners, so DeleteScheduleTask can reach all three through them.
 */
package com.pelrelio.activity.main.schedule;

import android.view.View;

import com.pelrelio.R;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.nordaren.core.model.XmScheduleDetails;

public class DeleteClickListener implements View.OnClickListener {

    public final ScheduleActivity activity;
    public final XmScheduleDetails details;
    public final ScheduleActivity.ScheduleAdapter adapter;

    public DeleteClickListener(ScheduleActivity activity,ScheduleActivity.ScheduleAdapter adapter, XmScheduleDetails details) {
        this.activity = activity;
        this.adapter = adapter;
        this.details = details;
    }

    @Override
    public void onClick(View view) {
        // The dialog is built on the activity's hostActivity, not on the clicked view's context.
        PwInfoDialog mySetDialog = new PwInfoDialog(activity.hostActivity);

        mySetDialog.setContentTextRes(R.string.iot_confirm_delete_schedule)
                .setOkTextRes(R.string.confirm, new ConfirmDeleteListener(this))
                .setCancelTextRes(R.string.cancel, new CancelDeleteListener(this));
        mySetDialog.show();
    }
}
