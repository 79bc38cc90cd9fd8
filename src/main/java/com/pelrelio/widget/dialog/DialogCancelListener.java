/*
 * No-argument callback the dialogs call when their cancel button is tapped.
 */
package com.pelrelio.widget.dialog;

public interface DialogCancelListener {
    void onClick();
}
