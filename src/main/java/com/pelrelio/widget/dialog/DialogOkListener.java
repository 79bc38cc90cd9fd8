/*
 * No-argument callback the dialogs call when their OK button is tapped.
 */
package com.pelrelio.widget.dialog;

public interface DialogOkListener {
    void onClick();
}
