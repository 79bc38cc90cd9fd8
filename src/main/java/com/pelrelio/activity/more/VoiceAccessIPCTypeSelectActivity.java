/*
 * Offers the camera types that voice access can be set up for, reusing
 * AddDevice_ChoiceTypeActivity's layout and its AdapterDeviceType list adapter. onCreate sets the
 * layout, then initView binds the title views and fills the list, then bindBackButton wires the
 * back button. That order is needed because both steps read the TitleViews holder that initView
 * creates. A tapped type goes through typeListener, which wraps its int in IpcTypeParams and hands
 * it to BizActivityUtil.startVoiceAccess.
 */
package com.pelrelio.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.params.IpcTypeParams;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDevice_ChoiceTypeActivity;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;

import recycler.AdapterBinder;

import java.util.ArrayList;
import java.util.List;

import listener.ClickListener;

public class VoiceAccessIPCTypeSelectActivity extends BaseActivity {

    public TitleViews views;

    /**
     * The result callback passed to startVoiceAccess has an empty body, and so does
     * onManualClicked. Picking a type therefore only launches the next screen, and a manual entry
     * does nothing.
     */
    public AddDevice_ChoiceTypeActivity.AdapterDeviceType.ItemClickListener typeListener = new AddDevice_ChoiceTypeActivity.AdapterDeviceType.ItemClickListener() {


        @Override
        public void onTypeClicked(int ipcType) {
            IpcTypeParams ipcTypeParams = new IpcTypeParams(ipcType);
            BizActivityUtil.startVoiceAccess(VoiceAccessIPCTypeSelectActivity.this, ipcTypeParams,
                    new BaseActivity.ActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                        }
                    });
        }

        @Override
        public void onManualClicked() {

        }
    };

    private void initView() {
        views = new TitleViews(getWindow().getDecorView());
        TitleViews.getTitleText(views).setText(R.string.voice_access);
        List<MultiItemEntity> typeList = buildTypeList();
        AddDevice_ChoiceTypeActivity.AdapterDeviceType adapter = new AddDevice_ChoiceTypeActivity.AdapterDeviceType(typeList, typeListener);
        AdapterBinder.bind(hostActivity, TitleViews.getList(views), adapter);
        TitleViews.getList(views).addItemDecoration(new CustomDividerItemDecoration(hostActivity, 1));

    }

    /**
     * The list has a single item built with 0 as its first argument. That is the same value for
     * which VoiceAccessActivity hides Google and Tmall and leaves only the Amazon row.
     */
    private List<MultiItemEntity> buildTypeList() {
        List<MultiItemEntity> typeList = new ArrayList<>();
        typeList.add(new AddDevice_ChoiceTypeActivity.AdapterDeviceType.DeviceTypeItem(0, R.drawable.pw_smart_camera, R.string.smart_camera));

        return typeList;
    }

    private void bindBackButton() {
        TitleViews.getBackButton(views).setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device__choice_type);
        initView();
        bindBackButton();
    }

    /**
     * Looks up the title bar, back button, title text and list ids in the given root, so it must
     * be built after setContentView has inflated activity_add_device__choice_type.
     */
    public static class TitleViews {

        public RelativeLayout titleBar;
        public ImageButton backButton;
        public AutoFitTextView titleText;
        public RecyclerView list;

        public TitleViews(View root) {
            titleBar = (RelativeLayout) root.findViewById(R.id.vTitle);
            backButton = (ImageButton) root.findViewById(R.id.vLeft);
            titleText = (AutoFitTextView) root.findViewById(R.id.vMiddle);
            list = (RecyclerView) root.findViewById(R.id.vList);
        }

        public static ImageButton getBackButton(TitleViews views) {
            return views.backButton;
        }

        public static AutoFitTextView getTitleText(TitleViews views) {
            return views.titleText;
        }

        public static RecyclerView getList(TitleViews views) {
            return views.list;
        }
    }

}
