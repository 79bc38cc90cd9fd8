/*
 * A base DialogFragment that shows an inflated layout as a title-less dialog with a transparent
 * window background, full width and content height. setLayoutArgs puts the layout id and gravity
 * into a new arguments bundle, onCreate reads them back, and onCreateDialog inflates the layout
 * into contentView, which subclasses use after calling super.
 */
package com.pelrelio.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.pelrelio.R;

public class PopupDialogFragment extends DialogFragment {
    public int layoutRes;
    public int gravity = Gravity.CENTER;
    public View contentView;

    public void setLayoutArgs(int layoutRes, int gravity) {
        // A new bundle replaces any existing arguments, so subclasses add their own keys only
        // after this call.
        Bundle bundle = new Bundle();
        bundle.putInt("arg_layout", layoutRes);
        bundle.putInt("arg_gravity", gravity);
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            layoutRes = args.getInt("arg_layout", 0);
            // A missing key gives 0 (no gravity), not the field's CENTER default.
            gravity = args.getInt("arg_gravity", 0);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root layout params are not applied; the
        // window attributes below set the size instead.
        contentView = getActivity().getLayoutInflater().inflate(layoutRes, null);
        Dialog mDialog = new Dialog(this.getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(contentView);
        // Touching outside the dialog dismisses it.
        mDialog.setCanceledOnTouchOutside(true);

        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.color_transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = gravity;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        return mDialog;
    }

}
