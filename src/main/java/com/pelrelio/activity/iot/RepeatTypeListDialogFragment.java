/*
 * Dialog that lists the repeat presets from RepeatTypeDataUtil in a RecyclerView, with a check
 * mark on the row given by the "arg_pos" argument. Choosing a preset row turns its position into a
 * weekday mask, hands it to the host's RepeatListener and dismisses. The last row opens
 * CustomDayListDialogFragment and dismisses this dialog instead. Cancel only dismisses.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.myutil.ActivityStack;
import com.pelrelio.widget.PopupDialogFragment;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;

import java.util.ArrayList;

public class RepeatTypeListDialogFragment extends PopupDialogFragment {

    public static class RepeatListViews {
        public LinearLayout rootLayout;
        public TextView titleText;
        public RecyclerView recyclerView;
        public Button cancelButton;

        public RepeatListViews(View contentView) {
            rootLayout = (LinearLayout) contentView.findViewById(R.id.vAll);
            titleText = (TextView) contentView.findViewById(R.id.tv_title);
            recyclerView = (RecyclerView) contentView.findViewById(R.id.vRecyclerView);
            cancelButton = (Button) contentView.findViewById(R.id.vCancel);
        }
    }

    /**
     * An inner, non-static class so row handlers can read selectedPos and listener and call
     * dismiss on the enclosing fragment.
     */
    public class CommonListAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        public Context context;
        public ArrayList<Integer> items;

        public CommonListAdapter(Context ctx, ArrayList<Integer> items) {
            context = ctx;
            this.items = items;
            // A null list becomes empty, giving zero rows rather than a crash in getItemCount.
            if (this.items == null) {
                this.items = new ArrayList<Integer>();
            }
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            // The last row is taken to be custom whatever its text, which relies on
            // repeatTypeNames ending with the custom entry.
            if(position == items.size() - 1) {//custom
                holder.arrowView.setImageResource(R.drawable.arrow_right);
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shown through the activity's fragment manager because this fragment is
                        // dismissed right after and cannot host it.
                        DialogFragment df = CustomDayListDialogFragment.newInstance();
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        df.show(ft, "custom");
                        dismiss();
                    }
                });
                //点custom
            } else {
                holder.arrowView.setImageResource(R.drawable.check);
                // With selectedPos -1 (custom or unmatched mask) every check is hidden; INVISIBLE
                // keeps the icon's space so row text stays aligned.
                if(position == selectedPos) {
                    holder.arrowView.setVisibility(View.VISIBLE);
                } else {
                    holder.arrowView.setVisibility(View.INVISIBLE);
                }
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row position is the list index, converted to a mask before it
                        // reaches the host, e.g. row 3 becomes 0x60.
                        int repeatOpts = RepeatTypeDataUtil.toRepeatOpts(position);
                        listener.onRepeatPicked(repeatOpts);
                        dismiss();
                    }
                });
            }

            // Labels are resolved with the top activity's resources from ActivityStack, not the
            // adapter's context.
            Resources res = ActivityStack.getInstance().getTopActivity().getResources();
            holder.textView.setText(res.getString(items.get(position)));

        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.common_list_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Holds one row's container, label and trailing icon; the icon shows either the custom arrow
     * or the selection check.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public TextView textView;
        public ImageView arrowView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.vItemAll);
            textView = (TextView) itemView.findViewById(R.id.vText);
            arrowView = (ImageView) itemView.findViewById(R.id.vArrow);
        }
    }

    public RepeatListener listener;
    public RepeatListViews listViews;
    /**
     * Row index to mark as selected; -1 marks none.
     */
    public int selectedPos = -1;

    public static DialogFragment newInstance(int selpos) {
        RepeatTypeListDialogFragment df = new RepeatTypeListDialogFragment();
        df.setLayoutArgs(R.layout.common_dialog_list, Gravity.CENTER);
        df.getArguments().putInt("arg_pos", selpos);
        return df;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement RepeatListener, the cast failure is swallowed and
            // listener stays null.
            listener = (RepeatListener) context;
        } catch(Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always sets this key; Bundle.getInt would otherwise return 0, the one-time
        // row.
        selectedPos = getArguments().getInt("arg_pos");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        listViews = new RepeatListViews(contentView);
        listViews.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Uses the shared static list of string resource ids, so row order matches the position
        // mapping in RepeatTypeDataUtil.
        CommonListAdapter adapter = new CommonListAdapter(getContext(), RepeatTypeDataUtil.getRepeatTypeNames());
        listViews.recyclerView.setAdapter(adapter);
        listViews.recyclerView.setItemAnimator(new DefaultItemAnimator());
        listViews.recyclerView.addItemDecoration(new CustomDividerItemDecoration(
                getContext(), 1
        ));
        listViews.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return d;
    }

}
