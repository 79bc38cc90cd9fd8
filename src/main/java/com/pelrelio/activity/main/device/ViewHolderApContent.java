/*
 * Row holder that looks up the empty-state message view and the help text view once at
 * construction; either is null if the layout lacks that id.
 */
package com.pelrelio.activity.main.device;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelrelio.R;

public class ViewHolderApContent extends BaseViewHolder {
    public TextView helpText;
    public TextView emptyMsg;

    public ViewHolderApContent(View v) {
        super(v);
        emptyMsg = v.findViewById(R.id.vEmptyMsg);
        helpText = v.findViewById(R.id.vHelp);
    }
}
