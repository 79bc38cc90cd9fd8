/*
 * Dialog base whose constructor sets the layout and then calls bindViews, so subclasses bind views
 * during construction, before their own field initializers run.
 */
package com.pelrelio.widget.dialog;

import android.app.Dialog;
import android.content.Context;

public abstract class PwDialog extends Dialog {

    public int layoutRes;

    public PwDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        layoutRes = layoutResId;
        initDialog();
    }

    public final void initDialog() {
        setContentView(layoutRes);
        bindViews();
    }

    public abstract void bindViews();
}
