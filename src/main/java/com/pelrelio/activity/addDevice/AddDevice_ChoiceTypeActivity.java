/*
 * Shows the device types a user can add and starts the matching bind flow for the one tapped.
 * initView builds the list entries, wraps them in AdapterDeviceType and binds that adapter to the
 * RecyclerView. Taps come back through itemListener, which maps each type code to one of the open
 * methods. Each open method builds a RequestBindBase, starts a flow through BizActivityUtil and
 * passes a result listener that uses the result code to decide whether to pass a result back and
 * close this screen. A logout listener is registered in onCreate and removed in onDestroy, and a
 * logout sends the user back.
 */
package com.pelrelio.activity.addDevice;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.main.device.FragmentDeviceListV3;
import com.pelrelio.activity.more.ActivityManual;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.biz.PermissionPopupHelper;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.recycleview.CustomDividerItemDecoration;
import com.pelrelio.widget.quick_recycle_adapter.AdapterBaseMultiType;

import listener.LogoutedListener;
import logging.Logger2;
import recycler.AdapterBinder;
import listener.ClickListener;

import java.util.ArrayList;
import java.util.List;

public class AddDevice_ChoiceTypeActivity extends BaseActivity {

    /**
     * Looks up the title bar and list views from the window's decor view once, so other methods
     * reach them through titleHolder.
     */
    public static class TitleBarHolder {
        public RelativeLayout titleBar;
        public ImageButton backButton;
        public AutoFitTextView titleText;
        public RecyclerView listView;

        public TitleBarHolder(View root) {
            titleBar = root.findViewById(R.id.vTitle);
            backButton = root.findViewById(R.id.vLeft);
            titleText = root.findViewById(R.id.vMiddle);
            listView = root.findViewById(R.id.vList);
        }
    }


    public TitleBarHolder titleHolder;
    /**
     * Its popup is dismissed when the answer to permission request 100 arrives.
     */
    public PermissionPopupHelper permissionHelper = new PermissionPopupHelper();
    /**
     * Passed as the common int reserve by openBind4g and openBindAfterPermission; nothing in this
     * class changes it from 0.
     */
    public int bindType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.log("AddDevice_ChoiceTypeActivity","===onCreate===");
        setContentView(R.layout.activity_add_device__choice_type);
        initView();
        bindBackButton();

        // Paired with the unregister in onDestroy, so a logout while this screen exists pops it.
        xmSystem.xmGetSysEventDistributor().registerOnLogoutedListener(logoutListener);
    }

    @Override
    public void onStart() {
        Logger2.log("AddDevice_ChoiceTypeActivity","===onStart===");
        super.onStart();
    }
    @Override
    public void onResume() {
        Logger2.log("AddDevice_ChoiceTypeActivity","===onResume===");
        super.onResume();
    }

    @Override
    public void onRestart() {
        Logger2.log("AddDevice_ChoiceTypeActivity","===onRestart===");
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped so that any exception during teardown is ignored rather than
        // thrown.
        try {
            xmSystem.xmGetSysEventDistributor().unregisterOnLogoutedListener(logoutListener);
        } catch (Exception ignored) {

        }
    }




    private void initView() {
        // The lookups rely on setContentView, which onCreate calls before initView.
        titleHolder = new TitleBarHolder(getWindow().getDecorView());
        titleHolder.titleText.setText(R.string.device_type);
        final List<MultiItemEntity> deviceTypeItems = buildDeviceTypeList();
        final AdapterDeviceType adapter = new AdapterDeviceType(deviceTypeItems, itemListener);
        AdapterBinder.bind(hostActivity, titleHolder.listView, adapter);
        titleHolder.listView.addItemDecoration(new CustomDividerItemDecoration(hostActivity, 1));
    }

    /**
     * The smart camera entry (type 0) always comes first and the ContentItem footer always comes
     * last. The 4G entry (type 200) goes between them only when currentDeviceUid, upper-cased,
     * equals "CN", so the list has two or three items.
     */
    private List<MultiItemEntity> buildDeviceTypeList() {
        final List<MultiItemEntity> list = new ArrayList<>();
        list.add(new AdapterDeviceType.DeviceTypeItem(0, R.drawable.pw_smart_camera, R.string.smart_camera));

         if(FragmentDeviceListV3.currentDeviceUid.toUpperCase().equals("CN")){
             list.add(new AdapterDeviceType.DeviceTypeItem(200, R.drawable.pw_smart_4g, R.string.smart_4g_ipc));

        }
        list.add(new AdapterDeviceType.ContentItem());

        return list;
    }

    private void bindBackButton() {
        titleHolder.backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Shared by types 10 and 11, which pass scan types 1 and 2; only result code 1 closes this
     * screen, and that 1 is forwarded to this screen's own caller.
     */
    public final void openBindFlow(int scanType) {
        RequestBindBase request = new RequestBindBase(scanType,
                6);

        BaseActivity.ActivityResultListener listener = new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == 1) {
                    setResult(1);
                    finish();
                }
            }
        };
        BizActivityUtil.startBindManual(hostActivity, request, listener);
    }

    /**
     * Uses 5 and 7 in place of the 5/6 pair and carries bindType as a reserve value. Result codes
     * 1 and 10 both close the screen, and result 1 is passed back to the caller.
     */
    public final void openBind4g() {
        RequestBindBase request = new RequestBindBase(5,
                7);
        request.setCommonIntReserve(bindType);

        BaseActivity.ActivityResultListener listener = new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Code 10 closes the screen without setting a result, so the caller gets this
                // screen's default result; only code 1 is passed on.
                if (resultCode == 1 || resultCode == 10) {
                    if (resultCode == 1) {
                        setResult(1);
                    }
                    finish();
                }
            }
        };
        BizActivityUtil.startBindManual(hostActivity, request, listener);
    }

    /**
     * Same flow as openBindFlow, using scan type 4 for type 110.
     */
    public final void openLocalBind() {
        RequestBindBase request = new RequestBindBase(4,
                6);

        BaseActivity.ActivityResultListener listener = new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == 1) {
                    setResult(1);
                    finish();
                }
            }
        };
        BizActivityUtil.startBindManual(hostActivity, request, listener);
    }

    public final void openQrScan() {
        // Resets the static scanAddTypes on ScanningQRCodeActivity2 before starting, so that
        // screen starts from null rather than from a value left by an earlier run.
        ScanningQRCodeActivity2.scanAddTypes = null;

        RequestBindBase request = new RequestBindBase(0);

        // Codes 1 and 101 are both forwarded unchanged, and the screen then closes with the exit
        // transition; any other code keeps it open.
        BaseActivity.ActivityResultListener listener = new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == 1) {
                    setResult(1);
                    finish();

                    applyExitTransition();
                } else if (resultCode == 101) {
                    setResult(101);
                    finish();

                    applyExitTransition();
                }
            }
        };
        BizActivityUtil.startChooseWay(hostActivity, request, listener);
    }

    /**
     * Called from onRequestPermissionsResult only when request 100 is granted; it starts the scan
     * choice flow with bindType as the reserve value.
     */
    public final void openBindAfterPermission() {
        RequestBindBase request = new RequestBindBase();
        request.setCommonIntReserve(bindType);

        BaseActivity.ActivityResultListener listener = new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == 1) {
                    setResult(1);
                    finish();

                    applyExitTransition();
                }
            }
        };
        BizActivityUtil.startScanChooseWay(hostActivity, request, listener);
    }


    /**
     * Each type code maps to one open method: 0 to the QR scan, 110 to the local bind, 200 to the
     * 4G flow, and 10 and 11 to openBindFlow with scan types 1 and 2. Any other code is ignored.
     */
    public AdapterDeviceType.ItemClickListener itemListener = new AdapterDeviceType.ItemClickListener() {
        @Override
        public void onTypeClicked(int type) {
            switch (type) {
                case 0:
                    openQrScan();
                    break;
                case 110:
                    openLocalBind();
                    break;
                case 200:
                    openBind4g();
                    break;
                case 10:
                    openBindFlow(1);
                    break;
                case 11:
                    openBindFlow(2);
                    break;
                default:
            }
        }

        @Override
        public void onManualClicked() {
            // The footer link opens the manual at its "Wireless_mode" entry.
            Intent i = new Intent(hostActivity, ActivityManual.class);
            i.putExtra("index", "Wireless_mode");
            startActivity(i);
            applyEnterTransition();
        }
    };

    public LogoutedListener logoutListener = new LogoutedListener() {
        @Override
        public void onLogouted(String loginType, String username) {
            // The callback is posted to messageHandler, so onBackPressed runs on that handler's
            // thread rather than on the caller's thread.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                permissionHelper.dismissPopup();
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is treated as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openBindAfterPermission();
                }
            }
            break;
            default:
                break;
        }
        // The superclass is called for every request code, including 100.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Has two view types: 0 for DeviceTypeItem rows and 1 for the ContentItem footer. Each item's
     * getItemType picks its holder in onCreateDefViewHolder and its binding in convert.
     */
    public static class AdapterDeviceType extends AdapterBaseMultiType<MultiItemEntity, BaseViewHolder> {

        public static class DeviceTypeItem implements MultiItemEntity {
            public int type;
            public int iconRes;
            public int nameRes;

            public DeviceTypeItem(int type, int iconRes, int nameRes) {
                this.type = type;
                this.iconRes = iconRes;
                this.nameRes = nameRes;
            }

            @Override
            public int getItemType() {
                return 0;
            }
        }

        public static class ContentItem implements MultiItemEntity {
            @Override
            public int getItemType() {
                return 1;
            }
        }

        public ItemClickListener listener;

        public AdapterDeviceType(List<MultiItemEntity> data, ItemClickListener listener) {
            super(data);
            this.listener = listener;
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            // Each inflated view is tagged with its view type; any other view type leaves holder
            // null.
            switch (viewType) {
                case 0: {
                    final View view = LayoutInflater.from(parent.getContext()).inflate(ViewHolder.layoutRes, parent, false);
                    view.setTag(0);
                    holder = new ViewHolder(view);
                }
                break;

                case 1: {
                    final View view = LayoutInflater.from(parent.getContext()).inflate(ViewHolderContent.layoutRes, parent, false);
                    view.setTag(1);
                    holder = new ViewHolderContent(view);
                }
                break;
                default:
            }
            return holder;
        }

        @Override
        public void convert(BaseViewHolder helper, MultiItemEntity itemEntity) {
            // The casts rely on the item type matching the view type: a DeviceTypeItem always
            // reports 0 and a ContentItem always reports 1.
            switch (helper.getItemViewType()) {
                case 0: {
                    final ViewHolder holder = (ViewHolder) helper;
                    final DeviceTypeItem item = (DeviceTypeItem) itemEntity;
                    bindDeviceHolder(holder, item);
                }
                break;

                case 1: {
                    final ViewHolderContent holder = (ViewHolderContent) helper;
                    final ContentItem item = (ContentItem) itemEntity;
                    bindContentHolder(holder, item);
                }
                break;
                default:
            }
        }

        public final void bindDeviceHolder(ViewHolder holder, final DeviceTypeItem item) {
            holder.iconView.setImageResource(item.iconRes);
            holder.nameView.setText(item.nameRes);
            holder.rootLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // The tapped row's type code goes to the listener; for example, the 4G row
                    // sends 200, which itemListener routes to openBind4g.
                    listener.onTypeClicked(item.type);
                }
            });
        }

        public final void bindContentHolder(ViewHolderContent holder, final ContentItem item) {
            holder.manualView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    listener.onManualClicked();
                }
            });
        }


        public static class ViewHolder extends BaseViewHolder {

            public static final int layoutRes = R.layout.item_device_type;

            public LinearLayout rootLayout;
            public ImageView iconView;
            public TextView nameView;

            public ViewHolder(View view) {
                super(view);
                rootLayout = view.findViewById(R.id.vAll);
                iconView = view.findViewById(R.id.vIcon);
                nameView = view.findViewById(R.id.vName);
            }
        }

        public static class ViewHolderContent extends BaseViewHolder {

            public static final int layoutRes = R.layout.item_device_type_5g_warning;

            public ImageView icon5gView;
            public TextView tipView;
            public TextView manualView;

            public ViewHolderContent(View view) {
                super(view);
                tipView = view.findViewById(R.id.tv_5g_tip);
                manualView = view.findViewById(R.id.vGoSettingManual);
                // setFlags replaces every paint flag, which clears anti-aliasing, so the next line
                // turns anti-aliasing back on after the underline is set.
                manualView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                manualView.getPaint().setAntiAlias(true);
                icon5gView = view.findViewById(R.id.img_5g);
            }
        }

        /**
         * Implemented by itemListener in the activity; the adapter calls it from row clicks and
         * from the footer's manual link.
         */
        public interface ItemClickListener {
            void onTypeClicked(int type);

            void onManualClicked();
        }
    }
}
