/*
 * Lists the online base stations passed in as fragment arguments, followed by a trailing row for
 * adding a new station. newInstance packs the list into the arguments, onCreate reads it back, and
 * onViewCreated builds rows from it and binds them to a RecyclerView. Taps on a station row or the
 * add row go through itemListener to the host's BaseStationCallback.
 */
package com.pelrelio.activity.addDevice.station_bind;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.R;
import com.pelrelio.activity.interaction.BundleProvider;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;
import com.pelrelio.widget.quick_recycle_adapter.AdapterBaseMultiType;

import recycler.AdapterBinder;

import java.util.ArrayList;
import java.util.List;

import listener.ClickListener;

public class FragmentBaseStationExist extends BaseFragment{

    /**
     * Two row kinds share one list. DeviceItem reports type 0, matching
     * ViewHolder.VIEW_TAG_CONTENT, and AddBaseItem reports type 1, matching
     * ViewHolderContent.VIEW_TAG_ADD. convert casts both the holder and the item by that view
     * type, so any new row kind needs a matching constant and a case in both switches.
     */
    public static class AdapterBaseStation extends AdapterBaseMultiType<MultiItemEntity, BaseViewHolder>{

        public static class DeviceItem implements MultiItemEntity {
            public MdXmDevice device;

            public DeviceItem(MdXmDevice device){
                this.device = device;
            }

            @Override
            public int getItemType() {
                return 0;
            }
        }
        public static class AddBaseItem implements MultiItemEntity {
            @Override
            public int getItemType() {
                return 1;
            }
        }

        /**
         * Row for one base station: a clickable container, an icon and the station name.
         */
        public static class ViewHolder extends BaseViewHolder{
            public static final int VIEW_TAG_CONTENT = 0;
            public static final int layoutRes = R.layout.layout_item_base_station;

            public LinearLayout itemLayout;
            public ImageView icon;
            public TextView nameText;

            public ViewHolder(View parent) {
                super(parent);
                itemLayout = parent.findViewById(R.id.vAll);
                icon = parent.findViewById(R.id.vIcon);
                nameText = parent.findViewById(R.id.vName);
            }

            public static TextView getNameText(ViewHolder holder) {
                return holder.nameText;
            }

            public static LinearLayout getItemLayout(ViewHolder holder) {
                return holder.itemLayout;
            }
        }

        /**
         * Trailing add row; its text is drawn underlined and anti-aliased.
         */
        public static class ViewHolderContent extends BaseViewHolder{
            public static final int VIEW_TAG_ADD = 1;
            public static final int layoutRes = R.layout.layout_item_add_base_content;

            public TextView addText;

            public ViewHolderContent(View parent) {
                super(parent);
                addText = parent.findViewById(R.id.vAddBase);
                addText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                addText.getPaint().setAntiAlias(true);
            }

            public static TextView getAddText(ViewHolderContent holder) {
                return holder.addText;
            }
        }

        public interface ItemListener{
            void onDeviceClick(MdXmDevice device);
            void onAddClick();
        }

        public ItemListener itemListener;

        public AdapterBaseStation(List<MultiItemEntity> data, ItemListener listener) {
            super(data);
            itemListener = listener;
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            View v;
            switch (viewType){
                case ViewHolder.VIEW_TAG_CONTENT:
                    v = LayoutInflater.from(parent.getContext()).inflate(
                            ViewHolder.layoutRes, parent, false);
                    v.setTag(ViewHolder.VIEW_TAG_CONTENT);
                    holder = new ViewHolder(v);
                    break;
                case ViewHolderContent.VIEW_TAG_ADD:
                    v = LayoutInflater.from(parent.getContext()).inflate(
                            ViewHolderContent.layoutRes, parent, false);
                    v.setTag(ViewHolderContent.VIEW_TAG_ADD);
                    holder = new ViewHolderContent(v);
                    break;
            }
            return holder;
        }

        @Override
        public void convert(BaseViewHolder helper, MultiItemEntity item) {
            switch (helper.getItemViewType()){
                case ViewHolder.VIEW_TAG_CONTENT:
                    bindDevice((ViewHolder)helper, (DeviceItem)item);
                    break;
                case ViewHolderContent.VIEW_TAG_ADD:
                    bindAddButton((ViewHolderContent)helper, (AddBaseItem)item);
                    break;
            }
        }

        /**
         * Shows the device name and sets a click on the whole row. The device is captured as
         * final, so each row's listener reports its own device. The listener is set again every
         * time a recycled holder is rebound.
         */
        public final void bindDevice(ViewHolder h, DeviceItem d){
            final MdXmDevice device = d.device;
            ViewHolder.getNameText(h).setText(device.getDevInfo().getmName());
            ViewHolder.getItemLayout(h).setOnClickListener(new ClickListener(){
                @Override
                public void onViewClick(View v) {
                    itemListener.onDeviceClick(device);
                }
            });
        }

        /**
         * Sets the add link's click to report through itemListener.onAddClick.
         */
        public final void bindAddButton(ViewHolderContent h, AddBaseItem b){
            ViewHolderContent.getAddText(h).setOnClickListener(new ClickListener(){
                @Override
                public void onViewClick(View v) {
                    itemListener.onAddClick();
                }
            });
        }
    }

    public static class ListViews {
        public static final int layoutRes = R.layout.layout_page_select_base_station_exist;

        public RecyclerView recyclerView;

        public ListViews(View parent) {
            recyclerView = parent.findViewById(R.id.vList);
        }

        public static RecyclerView getRecyclerView(ListViews views) {
            return views.recyclerView;
        }
    }

    /**
     * Carries the station list through fragment arguments. toBundle stores the ArrayList as a
     * Serializable under deviceBaseStation, and readFrom casts it back. A Bundle without that key
     * leaves devices null.
     */
    public static class ExistArgs implements BundleProvider {
        public ArrayList<MdXmDevice> devices;

        public ExistArgs(){
        }

        public ExistArgs(ArrayList<MdXmDevice> devices){
            this.devices = devices;
        }

        public void readFrom(Bundle b){
            devices = (ArrayList<MdXmDevice>) b.getSerializable("deviceBaseStation");
        }

        @Override
        public Bundle toBundle() {
            Bundle b = new Bundle();
            b.putSerializable("deviceBaseStation", devices);
            return b;
        }
    }

    public ListViews listViews;
    public ExistArgs args;
    public BaseStationCallback listener;
    /**
     * Relays adapter clicks to the host activity and does nothing when onAttach could not cast the
     * host to BaseStationCallback.
     */
    public AdapterBaseStation.ItemListener itemListener = new AdapterBaseStation.ItemListener() {
        @Override
        public void onDeviceClick(MdXmDevice device) {
            if (null != listener){
                listener.onSelectStationDevice(device);
            }
        }

        @Override
        public void onAddClick() {
            if (null != listener){
                listener.onAddStationRequested();
            }
        }
    };


    /**
     * Makes one DeviceItem per device plus a trailing AddBaseItem. For example, two devices give
     * three rows, with the add row last. A null or empty list yields no rows at all, not even the
     * add row.
     */
    private List<MultiItemEntity> buildItems(){
        List<MultiItemEntity> items = new ArrayList<>();
        if (null != args.devices && !args.devices.isEmpty()){
            for (MdXmDevice device : args.devices){
                items.add(new AdapterBaseStation.DeviceItem(device));
            }
            // Trailing entry that lets the user add another base station
            items.add(new AdapterBaseStation.AddBaseItem());
        }
        return items;
    }

    private void onViewsReady(){

    }

    /**
     * Creates the adapter over the built rows with itemListener as its click target. It passes the
     * adapter and the RecyclerView to AdapterBinder.bind, then adds a vertical divider.
     */
    private void setupAdapter() {
        List<MultiItemEntity> data = buildItems();
        final AdapterBaseStation adapter = new AdapterBaseStation(data, itemListener);
        AdapterBinder.bind(activity, ListViews.getRecyclerView(listViews), adapter);
        ListViews.getRecyclerView(listViews).addItemDecoration(new CustomDividerItemDecoration(activity,
                DividerItemDecoration.VERTICAL));
    }




    /**
     * Stores the station list in the fragment arguments so that onCreate can read it back.
     */
    public static FragmentBaseStationExist newInstance(ExistArgs args) {
        FragmentBaseStationExist fragment = new FragmentBaseStationExist();
        fragment.setArguments(args.toBundle());
        return fragment;
    }

    public FragmentBaseStationExist() {
    }


    /**
     * Keeps the host as listener when it implements BaseStationCallback; any cast failure is
     * caught and listener stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (BaseStationCallback)activity;
        }catch (Exception e){
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // args is always created but only filled when arguments exist. It must be ready before
        // onViewCreated reaches buildItems.
        super.onCreate(savedInstanceState);
        args = new ExistArgs();
        if(null != getArguments()) {
            args.readFrom(getArguments());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ListViews.layoutRes, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views are looked up first because setupAdapter needs the RecyclerView.
        listViews = new ListViews(view);
        setupAdapter();
        onViewsReady();
    }
}
