/*
 * Shows a grid of alarm types, one cell per entry of alarmTypes, each with an icon and a label.
 * After the view is created, the grid is bound to AlarmTypeAdapter. A one-shot layout listener
 * then sizes the cells from the grid's measured width and height, sets the spacing, and rebinds.
 * Tapping a cell's icon reports its type to the selection listener, which here does nothing.
 */
package com.pelrelio.activity.alarm;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelrelio.R;
import com.pelrelio.myutil.ActivityStack;

public class CloudAlarmFragment extends Fragment {
    /**
     * Argument keys read in onCreate; when no arguments are set, mParam1 and mParam2 stay null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public String mParam1;
    public String mParam2;
    /**
     * Assigned in initViews, which must run before setupGrid uses it.
     */
    public GridView alarmTypeGrid;
    // 1: motion detection, 2: reverse call
    public final int[] alarmTypes = new int[]{1, 2,};

    public AlarmTypeAdapter typeAdapter;


    public CloudAlarmFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cloud_alarm, container, false);
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews has to come first, since setupGrid reads alarmTypeGrid.
        initViews(view);
        setupGrid();
    }

    private void setupGrid() {
        typeAdapter = new AlarmTypeAdapter(getActivity(), alarmTypes);
        typeAdapter.setTypeSelectListener(new AlarmTypeAdapter.TypeSelectListener() {
            @Override
            public void onTypeSelected(int alarmType) {
            }
        });
        alarmTypeGrid.setAdapter(typeAdapter);
        // The grid's width and height are still 0 before its first layout pass, so sizing waits
        // for a global layout callback. That callback removes itself at the end so it runs only
        // once.
        alarmTypeGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Spacing in pixels from the space_size dimension, resolved through the
                        // resources of the top activity held by ActivityStack.
                        int space = ActivityStack.getInstance().getTopActivity()
                                .getResources().getDimensionPixelOffset(R.dimen.space_size);
                        int contentW = alarmTypeGrid.getWidth();
                        int contentH = alarmTypeGrid.getHeight();
                        // Two columns share the width minus two gaps: with contentW 1000 and space
                        // 20, itemW is (1000 - 40) / 2 = 480.
                        int itemW = (contentW - 2 * space) / 2;
                        // The row count is alarmTypes.length / 2 in integer division; with the two
                        // types that is 1 row. So with contentH 600 and space 20, itemH is (600 -
                        // 40) / 1 = 560.
                        int itemH = (contentH - 2 * space) / (alarmTypes.length / 2);
                        alarmTypeGrid.setHorizontalSpacing(space);
                        alarmTypeGrid.setVerticalSpacing(space);
                        // getView applies the size on every bind, so the grid is rebound here to
                        // resize the cells already shown.
                        typeAdapter.setItemSize(itemW, itemH);
                        typeAdapter.notifyDataSetChanged();
                        alarmTypeGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    private void initViews(View view) {
        alarmTypeGrid = view.findViewById(R.id.alarm_type_grid);
    }

    public static class AlarmTypeAdapter extends BaseAdapter {

        public Context context;
        public int[] types;
        /**
         * Reassigned on every getView call, so it holds only the most recently bound holder.
         */
        public TypeViewHolder holder;
        public TypeSelectListener listener;
        /**
         * Both sizes stay 0 until setItemSize is called from the layout listener, and getView
         * copies them onto every cell it binds.
         */
        public int itemWidth = 0;
        public int itemHeight;

        public AlarmTypeAdapter(Context context, int[] types) {
            this.context = context;
            this.types = types;
        }

        public void setTypeSelectListener(TypeSelectListener listener) {
            this.listener = listener;
        }

        public void setItemSize(int width, int height) {
            itemWidth = width;
            itemHeight = height;
        }

        @Override
        public int getCount() {
            return types.length;
        }

        @Override
        public Object getItem(int position) {
            return types[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflating against the parent without attaching gives the view the grid's layout
                // params, which are cast to AbsListView.LayoutParams below.
                convertView = LayoutInflater.from(context).inflate(R.layout.alarm_type_grid_item,
                        parent, false);
                holder = new TypeViewHolder(convertView);
            } else {
                holder = (TypeViewHolder) convertView.getTag();
            }
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            convertView.setLayoutParams(lp);
            // Set again on each bind because cells are recycled; the captured position picks the
            // type reported on a tap.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onTypeSelected(types[position]);
                }
            });
            // Only types 1 and 2 set an icon and label. Any other value leaves the cell's views as
            // inflated or as last bound.
            switch (types[position]) {
                case 1:
                    holder.icon.setImageResource(R.drawable.alarm_move);
                    holder.label.setText("移动侦测");
                    break;
                case 2:
                    holder.icon.setImageResource(R.drawable.alarm_call);
                    holder.label.setText("反向呼叫");
                    break;
                default:
                    break;
            }
            return convertView;
        }

        public interface TypeSelectListener {
            void onTypeSelected(int alarmType);
        }

        public class TypeViewHolder {
            public ImageButton icon;
            public TextView label;

            /**
             * Tags the view with this holder, which getView reads back for recycled cells.
             */
            public TypeViewHolder(View convertView) {
                this.icon = convertView.findViewById(R.id.iv_btn);
                this.label = convertView.findViewById(R.id.tv_alarm);
                convertView.setTag(this);
            }
        }
    }
}
