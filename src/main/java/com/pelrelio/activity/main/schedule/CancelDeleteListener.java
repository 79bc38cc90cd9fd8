/*
 * Cancel handler for the delete-schedule dialog; it keeps the delete listener that opened the
 * dialog and takes no action on click.
 */
package com.pelrelio.activity.main.schedule;

import com.pelrelio.widget.dialog.DialogCancelListener;

public class CancelDeleteListener implements DialogCancelListener {

    public final DeleteClickListener deleteClick;

    public CancelDeleteListener(DeleteClickListener listener){
        this.deleteClick=listener;
    }

    @Override
    public void onClick() {

    }

}
