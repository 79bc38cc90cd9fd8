/*
 * Shows a two-button dialog listing week days, where each tap toggles one bit of the selectedDays
 * mask. The mask starts from the weekOpt argument, and the inner adapter reads and flips it while
 * binding rows. The OK button hands the final mask to the RepeatListener taken from the host
 * context in onAttach, then dismisses the dialog. Cancel dismisses without calling the listener.
 * DialogViews and ItemViewHolder only look up view references for the dialog layout and for each
 * list row.
 */
package com.pelrelio.activity.iot;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.widget.PopupDialogFragment;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;

import java.util.ArrayList;

public class CustomDayListDialogFragment extends PopupDialogFragment {
    /**
     * Bit mask of picked days, using bits 0 to 6. It is shared by the dialog and the inner
     * adapter, which changes it on every row tap.
     */
    public int selectedDays = 0;

    public DialogViews views;

    public RepeatListener listener;

    public static DialogFragment newInstance() {
        CustomDayListDialogFragment customDayListDialogFragment = new CustomDayListDialogFragment();
        customDayListDialogFragment.setLayoutArgs(R.layout.common_dialog_list_two_button, Gravity.CENTER);
        return customDayListDialogFragment;
    }

    /**
     * weekOpt is the initial day mask. The null check keeps any arguments already present and adds
     * the key to them; otherwise a new arguments bundle is set.
     */
    public static DialogFragment newInstanceWithWeekOpt(int weekOpt) {
        CustomDayListDialogFragment customDayListDialogFragment = new CustomDayListDialogFragment();
        customDayListDialogFragment.setLayoutArgs(R.layout.common_dialog_list_two_button, Gravity.CENTER);
        Bundle bundle = new Bundle();
        bundle.putInt("weekOpt", weekOpt);
        if (customDayListDialogFragment.getArguments() != null) {
            customDayListDialogFragment.getArguments().putAll(bundle);
        } else {
            customDayListDialogFragment.setArguments(bundle);
        }
        return customDayListDialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast succeeds only when the host context implements RepeatListener; a failed
            // cast is swallowed and listener keeps its previous value.
            this.listener = (RepeatListener) context;
        } catch (Exception ignored) {
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // View lookups use contentView after the superclass has built the dialog.
        views = new DialogViews(contentView);

        if (getArguments() != null) {
            // Without a weekOpt key the current mask is kept, which is 0 for a new fragment.
            selectedDays = getArguments().getInt("weekOpt", selectedDays);
        }

        // 创建适配器
        DialogViews.getRecyclerView(views).setLayoutManager(new LinearLayoutManager(getContext()));
        CommonListAdapter adapter = new CommonListAdapter(getContext(), RepeatTypeDataUtil.getWeekDayNames());
        DialogViews.getRecyclerView(views).setAdapter(adapter);
        DialogViews.getRecyclerView(views).setItemAnimator(new DefaultItemAnimator());
        DialogViews.getRecyclerView(views).addItemDecoration(new CustomDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // 确定按钮
        DialogViews.getOkButton(views).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole mask, so picking only the first and second rows gives bits 6
                // and 0, which is 65.
                listener.onRepeatPicked(selectedDays);
                dismiss();
            }
        });

        // 取消按钮
        DialogViews.getCancelButton(views).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }

    public static class DialogViews {
        public LinearLayout rootLayout;
        public RecyclerView recyclerView;
        public Button cancelButton;
        public Button okButton;

        public DialogViews(View view) {
            rootLayout = view.findViewById(R.id.vAll);
            recyclerView = view.findViewById(R.id.vRecyclerView);
            cancelButton = view.findViewById(R.id.vCancel);
            okButton = view.findViewById(R.id.vOk);
        }

        public static Button getOkButton(DialogViews dialogViews) {
            return dialogViews.okButton;
        }

        public static RecyclerView getRecyclerView(DialogViews dialogViews) {
            return dialogViews.recyclerView;
        }

        public static Button getCancelButton(DialogViews dialogViews) {
            return dialogViews.cancelButton;
        }
    }

    public class CommonListAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        /**
         * String resource IDs, one per row, resolved to text when each row is bound. A null list
         * becomes empty, so getItemCount returns 0.
         */
        public ArrayList<Integer> days;

        public Context context;

        public CommonListAdapter(Context context, ArrayList<Integer> days) {
            this.context = context;
            this.days = days;
            if (days == null) {
                this.days = new ArrayList<Integer>();
            }
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            // Text comes from the resources of the activity on top of ActivityStack rather than
            // from the adapter's own context.
            final Resources resources = ActivityStack.getInstance().getTopActivity().getResources();
            ItemViewHolder.getTextView(holder).setText(resources.getString(days.get(position)));

            // Rotates the list position by one day: position 0 maps to bit 6, position 1 to bit 0,
            // and position 6 to bit 5.
            final int dayIndex = (position + 6) % 7; // 列表位置转换为星期位索引
            if ((selectedDays & (1 << dayIndex)) > 0) {
                ItemViewHolder.getArrowView(holder).setVisibility(View.VISIBLE);
            } else {
                ItemViewHolder.getArrowView(holder).setVisibility(View.INVISIBLE);
            }

            // The click handler captures dayIndex, so each row flips only its own bit, clearing it
            // when set and setting it otherwise.
            ItemViewHolder.getItemLayout(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((selectedDays & (1 << dayIndex)) > 0) {
                        selectedDays &= ~(1 << dayIndex);
                    } else {
                        selectedDays |= (1 << dayIndex);
                    }
                    // Rebinds every row so each arrow matches the updated mask; only the tapped
                    // row changed, but the whole list is redrawn.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.common_list_item, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return days.size();
        }

    }

    /**
     * Holds the row container that takes clicks, the day label, and the arrow that marks a
     * selected day.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public TextView textView;
        public ImageView arrowView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.vItemAll);
            textView = itemView.findViewById(R.id.vText);
            arrowView = itemView.findViewById(R.id.vArrow);
        }

        public static LinearLayout getItemLayout(ItemViewHolder holder) {
            return holder.itemLayout;
        }

        public static TextView getTextView(ItemViewHolder holder) {
            return holder.textView;
        }

        public static ImageView getArrowView(ItemViewHolder holder) {
            return holder.arrowView;
        }
    }
}
