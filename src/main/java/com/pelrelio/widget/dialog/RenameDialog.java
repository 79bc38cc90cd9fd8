/*
 * Shows a centred dialog for entering a name. It has an input capped at 24 characters and filtered
 * by NameCharFilter, a list of four preset names whose items copy their text into the input, and
 * cancel and OK buttons that run the optional listener and then dismiss. The constructor sizes the
 * window to 80% of the screen width and pre-fills the input; getName reads the result. The
 * three-argument constructor also records the current time for the current account and camera when
 * cameraId is non-zero.
 */
package com.pelrelio.widget.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;
import com.nordaren.core.sys.XmSysManager;

import filter.NameCharFilter;
import logging.Logger2;
import app.settings.CloudGuidePrefs;

import java.util.ArrayList;
import java.util.List;

public class RenameDialog extends PwDialog {

    public String name;
    public RenameViews views;
    public DialogOkListener okListener;
    public DialogCancelListener cancelListener;
    public PrenameAdapter adapter;

    public RenameDialog(Context context, String name) {
        super(context, R.style.PwDialog, R.layout.device_rename);
        Logger2.info("[showGuideDialog] RenameDialog newInstance");

        this.name = name;
        Window dialogWindow = getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        // 依据屏幕大小，设置对话框宽度
        lp.width = (int) (context.getApplicationContext().getResources().getDisplayMetrics().widthPixels * 0.8);
        // -2 is WRAP_CONTENT; the next call stops touches outside the dialog from closing it.
        lp.height = -2;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);


        // Needs views to have been set by bindViews before this line runs.
        views.nameInput.setText(this.name);
    }

    @Override
    public void bindViews() {
        views = new RenameViews(getWindow().getDecorView());

        // Filters run in array order, so the 24-character cap is applied before NameCharFilter.
        InputFilter spaceFilter = new InputFilter.LengthFilter(24);
        InputFilter nameCharFilter = new NameCharFilter();

        InputFilter[] filters = new InputFilter[]{spaceFilter, nameCharFilter};
        views.nameInput.setFilters(filters);

        Resources res = getContext().getResources();
        List<String> names = new ArrayList<>();
        names.add(res.getString(R.string.babyroom));
        names.add(res.getString(R.string.kitchen));
        names.add(res.getString(R.string.living_room));
        names.add(res.getString(R.string.dining_room));

        views.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PrenameAdapter(getContext(), names);
        views.recyclerView.setAdapter(adapter);
        views.recyclerView.setItemAnimator(new DefaultItemAnimator());
        views.recyclerView.addItemDecoration(new CustomDividerItemDecoration(getContext(), 1));

        views.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick();
                }
                dismiss();
            }
        });

        views.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick();
                }
                dismiss();
            }
        });
    }

    /**
     * Any exception, for example views not yet bound, yields an empty string instead of
     * propagating.
     */
    public String getName() {
        try {
            return views.nameInput.getText().toString();
        } catch (Exception e){
            return "";
        }
    }

    public void setListeners(DialogCancelListener cancelListener, DialogOkListener okListener) {
        this.cancelListener = cancelListener;
        this.okListener = okListener;
    }

    /**
     * A cameraId of 0 skips the recording; any other id stores System.currentTimeMillis() through
     * CloudGuidePrefs, keyed by the current account's user id and that camera id.
     */
    public RenameDialog(Context context, String name, int cameraId){
        this(context, name);
        Logger2.info("[showGuideDialog] RenameDialog cameraId = " + cameraId);
        if (cameraId != 0){
            CloudGuidePrefs.setBindDeviceTime2(XmSysManager.getInstance().xmGetCurAccount().getmUserId(), cameraId, System.currentTimeMillis());
        }
    }

    public static class RenameViews {
        public TextView titleView;
        public EditText nameInput;
        public RecyclerView recyclerView;
        public Button cancelButton;
        public Button okButton;

        public RenameViews(View view) {
            titleView = view.findViewById(R.id.tv_title);
            nameInput = view.findViewById(R.id.vDeviceName);
            recyclerView = view.findViewById(R.id.vRecyclerView);
            cancelButton = view.findViewById(R.id.vCancel);
            okButton = view.findViewById(R.id.vOk);
        }
    }


    /**
     * Non-static so that item clicks can write to the enclosing dialog's nameInput.
     */
    public class PrenameAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        public List<String> names;
        public Context context;

        /**
         * The given list is kept, not copied; null becomes an empty list, so getItemCount returns
         * 0.
         */
        public PrenameAdapter(Context context, List<String> names) {
            this.context = context;
            if (names != null) {
                this.names = names;
            } else {
                this.names = new ArrayList<>();
            }
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            final String text = names.get(position);
            holder.textView.setText(text);
            // The listener is set on every bind because holders are recycled, and text is captured
            // per bind so a click uses the name currently shown.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    views.nameInput.setText(text);
                }
            });
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_prename, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return names.size();
        }
    }

    /**
     * Holds the row's text view and its clickable container, looked up once per inflated row.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public TextView textView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.vText);
            itemLayout = itemView.findViewById(R.id.vAll);
        }
    }
}
