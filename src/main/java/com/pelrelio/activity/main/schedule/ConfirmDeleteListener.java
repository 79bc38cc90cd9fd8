/*
 * Confirm handler for the delete-schedule dialog: each click starts a new DeleteScheduleTask,
 * which reaches the activity, adapter and schedule period through deleteClick.
 */
package com.pelrelio.activity.main.schedule;

import com.pelrelio.widget.dialog.DialogOkListener;

public class ConfirmDeleteListener implements DialogOkListener {
    public final DeleteClickListener deleteClick;

   public ConfirmDeleteListener(DeleteClickListener listener){
        this.deleteClick=listener;
    }

    @Override
    public void onClick() {
        DeleteScheduleTask task=new DeleteScheduleTask(this);
        task.execute();
    }

}
