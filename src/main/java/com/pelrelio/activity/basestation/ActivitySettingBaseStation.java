/*
 * Settings screen that, when a current account exists, inflates a common settings layout and lists
 * setting entries in a vertical RecyclerView. TitleViews looks up the title bar, refresh layout
 * and list from the window's decor view. setupRecycler then fills AdapterSetting with the entries
 * from createItems. The adapter creates rows of view type 0 with the device layout and
 * ViewHolderIpc, and its convert is empty, so rows are not filled with item data here.
 */
package com.pelrelio.activity.basestation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.R;
import com.pelrelio.activity.main.device.ViewHolderIpc;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ActivitySettingBaseStation extends BaseActivity {

    public static class TitleViews {
        public RelativeLayout titleLayout;
        public ImageButton leftButton;
        public AutoFitTextView titleText;
        public SuperSwipeRefreshLayout refreshLayout;
        public RecyclerView recyclerView;

        /**
         * Looks up every view by id under the given root. This finds them only after the layout
         * has been set on the window.
         */
        public TitleViews(View rootView) {
            titleLayout = rootView.findViewById(R.id.vTitle);
            leftButton = rootView.findViewById(R.id.vLeft);
            titleText = rootView.findViewById(R.id.vMiddle);
            refreshLayout = rootView.findViewById(R.id.vRefreshLayout);
            recyclerView = rootView.findViewById(R.id.vList);
        }
    }

    public static class AdapterSetting extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

        public AdapterSetting(List<MultiItemEntity> data) {
            super(data);
        }

        @Override
        public void convert(BaseViewHolder helper, MultiItemEntity item) {

        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // View type 0 gets a ViewHolderIpc over layout_item_device_with_led; any other type
            // falls back to the library's default holder.
            BaseViewHolder ItemVh = null;

             if (viewType == 0) {
                //设备
                View itemV = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_item_device_with_led, parent, false);
                ItemVh = new ViewHolderIpc(itemV);
            }
            if (ItemVh == null)
                return super.onCreateDefViewHolder(parent, viewType);
            else
                return ItemVh;
        }
    }

    public TitleViews titleViews;
    public AdapterSetting settingAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no current account the activity closes and returns before any layout or list is set
        // up, leaving titleViews and settingAdapter null.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        setContentView(R.layout.layout_common_setting);
        // Must follow setContentView so the decor view already contains the title and list views.
        titleViews = new TitleViews(getWindow().getDecorView());
        setupRecycler();
    }

    public final ArrayList<MultiItemEntity> createItems() {
        ArrayList<MultiItemEntity> items = new ArrayList<>();
        // The first argument is kind, not the view type. getItemType returns SettingItem.itemType,
        // which starts at 0, so this entry is built by the type-0 branch of AdapterSetting.
        items.add(new SettingItem(0, R.drawable.device_rename, "重命名", "name"));

        // Returns the items list, so the adapter below is built with this data.
        return items;
    }

    public void setupRecycler() {
        LinearLayoutManager llm = new LinearLayoutManager(hostActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        llm.setAutoMeasureEnabled(true);
        titleViews.recyclerView.setLayoutManager(llm);
        //init-data
        List<MultiItemEntity> data = createItems();
        settingAdapter = new AdapterSetting(data);
        // Attaches the adapter to the list, so it must follow the layout manager setup above.
        settingAdapter.bindToRecyclerView(titleViews.recyclerView);
        titleViews.recyclerView.setItemAnimator(new DefaultItemAnimator());
    }
}
