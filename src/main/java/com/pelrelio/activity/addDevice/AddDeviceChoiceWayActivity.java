/*
 * Offers the user a list of ways to bind a new device and starts the chosen binding flow. onCreate
 * checks for a logged-in account, reads the bind request from the intent extras, builds rows from
 * the request's device type and hands them to the nested multi-type adapter. Tapping a row calls
 * wayClickListener with that row's way id. The listener builds a fresh RequestBindBase, sometimes
 * waits for a GPS check, and starts the bind flow with a result callback. Chosen result codes from
 * the child flows are passed up with setResult before this screen closes, and a logout event also
 * closes it.
 */
package com.pelrelio.activity.addDevice;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gps.GpsCheckCallback;
import app.gps.GpsCheckHelper;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelrelio.R;
import com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2;
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.more.ActivityManual;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.quick_recycle_adapter.AdapterBaseMultiType;

import recycler.AdapterBinder;
import listener.LogoutedListener;
import debuglog.DebugLogger;
import listener.ClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the bind request for the whole screen. bindRequest must be set before initView, because
 * the row builders and isWayAvailable read it.
 */
public class AddDeviceChoiceWayActivity extends BaseActivity {

    /**
     * Set in initView. setupBackButton dereferences it, so it must run after initView.
     */
    public AddDeviceChoiceWayActivity.TitleBarHolder titleBar;

    /**
     * Built from the intent extras in onCreate. Its deviceType picks the row set, and its
     * failedWayAtLast can hide one way in isWayAvailable. The click handler builds fresh requests
     * rather than reusing this one.
     */
    public RequestBindBase bindRequest;

    /**
     * Registered in onCreate and removed in onDestroy. On logout it posts onBackPressed to the
     * activity's handler instead of calling it directly, so the close runs later as a handler
     * message rather than inside the callback.
     */
    public LogoutedListener logoutListener = new LogoutedListener() {
        @Override
        public void onLogouted(String username, String realUsername) {
            DebugLogger.g("[AddDeviceChoiceWayActivity]OnXmLogoutListener onLogouted() called with: username = [" + username + "], realusername = [" + realUsername + "]");
            getHandler(AddDeviceChoiceWayActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }
    };

    /**
     * Static accessor for the handler inherited from the base activity. The logout listener uses
     * it to reach the outer instance's handler.
     */
    public static Handler getHandler(AddDeviceChoiceWayActivity activity) {
        return activity.messageHandler;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLogger.g("[AddDeviceChoiceWayActivity]onActivityResult requestCode=[" + requestCode + "], resultCode=[" + resultCode + "].");
        // Switches on the result code only; requestCode is logged but ignored. Codes 1, 2 and 101
        // are all reported upward as 1, so a child returning 101 makes this screen return 1 and
        // close. Any other code leaves the list open.
        switch (resultCode) {
            case 1:
            case 2:
            case 101:
                setResult(1);
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //登陆态校验
        if (xmSystem.xmGetCurAccount() == null) {
            DebugLogger.g("[AddDeviceChoiceWayActivity]onCreate() xmGetCurAccount is null, finish and goto login.");
            startActivity(new Intent(this, LoginActivity.class));
            onBackPressed();
            return;
        }
        // Must come before initView, which reads bindRequest.deviceType through buildBindWays.
        bindRequest = new RequestBindBase(getIntent().getExtras());
        setContentView(R.layout.activity_add_device_choice_way);
        initView();
        // Runs after initView because it uses titleBar, which initView creates.
        setupBackButton();
        // Registered last, and only when the account check passed.
        xmSystem.xmGetSysEventDistributor().registerOnLogoutedListener(logoutListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed so that destruction carries on. The same
        // call also runs when onCreate returned early without registering.
        try {
            xmSystem.xmGetSysEventDistributor().unregisterOnLogoutedListener(logoutListener);
        } catch (Exception e) {

        }
    }

    /**
     * Caches the header views and, besides them, the RecyclerView that shows the bind ways, all
     * found under the window's decor view.
     */
    public static class TitleBarHolder {
        public RelativeLayout titleLayout;
        public ImageButton leftButton;
        public AutoFitTextView middleText;
        public RecyclerView listView;

        public TitleBarHolder(View root) {
            titleLayout = root.findViewById(R.id.vTitle);
            leftButton = root.findViewById(R.id.vLeft);
            middleText = root.findViewById(R.id.vMiddle);
            listView = root.findViewById(R.id.vList);
        }

        public static AutoFitTextView getMiddleText(TitleBarHolder titleBar) {
            return titleBar.middleText;
        }

        public static RecyclerView getListView(AddDeviceChoiceWayActivity.TitleBarHolder titleBar) {
            return titleBar.listView;
        }

        public static ImageButton getLeftButton(TitleBarHolder titleBar) {
            return titleBar.leftButton;
        }
    }

    private void initView() {
        // Views are looked up from the decor view, so the content view must already be set, as
        // onCreate does just before this call.
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        AddDeviceChoiceWayActivity.TitleBarHolder.getMiddleText(titleBar).setText(R.string.add_device_type_select);
        //list view
        List<MultiItemEntity> list = buildBindWays();
        AdapterBindWay adapter = new AdapterBindWay(list, wayClickListener);
        // The adapter is given the activity's wayClickListener, so every row tap lands in that
        // listener's switch.
        AdapterBinder.bind(hostActivity, TitleBarHolder.getListView(titleBar), adapter);
    }

    public final List<MultiItemEntity> buildBindWays() {
        List<MultiItemEntity> list = new ArrayList<>();
        // Device type 0 gets the availability-filtered default rows. Types 1 and 2 get wifi (id
        // 10) and AP (id 4), and type 3 gets AP (id 4) and wired (id 1). Any other type leaves the
        // list empty, and nothing else is done.
        if (bindRequest.deviceType == 0) {
            addDefaultWays(list);
        } else if (bindRequest.deviceType == 1
                || bindRequest.deviceType == 2) {
            addWifiAndApWays(list);
        } else if (bindRequest.deviceType == 3) {
            addApAndWiredWays(list);
        }
        return list;
    }

    public final void addDefaultWays(List<MultiItemEntity> list) {
        // Rows appear in this order (wifi, AP, wired, QR code), and each row carries the way id that
        // wayClickListener switches on: 0, 2, 1 and 3 here.
        if (isWayAvailable("Ao") == true) {
            list.add(new AdapterBindWay.BindWayItem(
                    0, R.drawable.wifi
                    , R.string.add_wifi, R.string.add_wifi_tip, R.drawable.connect_device_in_wifi));
        }
        if (isWayAvailable("Aa") == true) {
            list.add(new AdapterBindWay.BindWayItem(
                    2, R.drawable.ap
                    , R.string.iot_ap_mode, R.string.add_ap_tip2, R.drawable.connect_device_in_ap));
        }
        if (isWayAvailable("Aw") == true) {
            list.add(new AdapterBindWay.BindWayItem(
                    1, R.drawable.wired
                    , R.string.add_wired, R.string.add_wired_tip, R.drawable.connect_device_in_lan));
        }
        // The QR way (id 3) sends the Wi-Fi like the wifi way, in a code the camera reads.
        if (isWayAvailable("Ao") == true) {
            list.add(new AdapterBindWay.BindWayItem(
                    3, R.drawable.wifi
                    , R.string.add_scan_qr, R.string.add_scan_qr_tip, R.drawable.connect_device_in_wifi));
        }
        // When no way qualified, this screen is replaced by the QR scanning activity. With
        // scanAddTypes null every check passes. So this happens only when scanAddTypes is non-null
        // and each prefix either matches no entry or is the last failed way.
        if (list == null || list.size() == 0) {
            startActivity(new Intent(this, ScanningQRCodeActivity2.class));
            finish();
        }
    }

    /**
     * Rows for device types 1 and 2, added without any availability check. The wifi row uses id
     * 10, so its click builds a request carrying this device type rather than the fixed type 0
     * used by id 0.
     */
    public final void addWifiAndApWays(List<MultiItemEntity> list) {
        list.add(new AdapterBindWay.BindWayItem(
                10, R.drawable.wifi
                , R.string.add_wifi, R.string.add_wifi_tip, R.drawable.connect_device_in_wifi));
        list.add(new AdapterBindWay.BindWayItem(
                4, R.drawable.ap
                , R.string.iot_ap_mode, R.string.phone_connect_to_ipc_wifi, R.drawable.connect_device_in_ap));
        if (list.size() == 0) {
            finish();
        }
    }

    /**
     * Rows for device type 3, added without any availability check. Ids 4 and 1 are the same ones
     * other row sets use, and both build their requests from bindRequest.deviceType.
     */
    public final void addApAndWiredWays(List<MultiItemEntity> list) {
        list.add(new AdapterBindWay.BindWayItem(
                4, R.drawable.ap
                , R.string.iot_ap_mode, R.string.phone_connect_to_ipc_wifi, R.drawable.connect_device_in_ap));
        list.add(new AdapterBindWay.BindWayItem(
                1, R.drawable.wired
                , R.string.add_wired, R.string.add_wired_tip, R.drawable.connect_device_in_lan));
    }

    public final void setupBackButton() {
        TitleBarHolder.getLeftButton(titleBar).setOnClickListener(new ClickListener() {
            @Override
            public void onThrottleClick(View v) {
                DebugLogger.g("[AddDeviceChoiceWayActivity]onThrottleClick() vLeft.");
                onBackPressed();
            }
        });
    }

    //查看wifi,ap,wired哪种方式可用
    public final boolean isWayAvailable(String way) {
        // Reads static state on ScanningQRCodeActivity2, so the offered ways depend on whatever
        // that list holds when the rows are built. A null list means no restriction. Otherwise the
        // way that failed last is hidden when there is more than one entry, and a way is offered
        // only if some entry starts with its prefix. Example: entries "Aa1" and "Aw1" with
        // failedWayAtLast "Aa" give false for "Aa", true for "Aw" and false for "Ao". A single
        // entry "Aa1" with the same failed way gives true for "Aa".
        if (ScanningQRCodeActivity2.scanAddTypes == null) {
            return true;
        }
        if (bindRequest.failedWayAtLast.equals(way)
                && ScanningQRCodeActivity2.scanAddTypes.size() > 1) {
            return false;
        }
        if (ScanningQRCodeActivity2.scanAddTypes != null) {
            for (String str : ScanningQRCodeActivity2.scanAddTypes) {
                if (str.startsWith(way)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ids 0 to 4 and 10 each build a new RequestBindBase from a device type and a second number,
     * which is passed to BizActivityUtil.startBindManual unchanged. Ids 0 and 3 use device type 0,
     * and the others use bindRequest.deviceType. Wifi, AP and id 10 wait for GpsCheckHelper's next
     * callback. Their cancel does nothing, so the list stays open.
     */
    public AdapterBindWay.WayClickListener wayClickListener = new AdapterBindWay.WayClickListener() {
        @Override
        public void onWayClick(int id) {
            switch (id) {
                case 0: // wifi
                    GpsCheckHelper.checkGpsEnabled(hostActivity, new GpsCheckCallback() {
                        @Override
                        public void next() {
                            RequestBindBase request = new RequestBindBase(0, 0);
                            BizActivityUtil.startBindManual(hostActivity, request, new ActivityResultListener() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                    // Only result code 1 closes this screen, and it is passed up
                                    // as 1.
                                    if (resultCode == 1) {
                                        setResult(1);
                                        finish();
                                    }
                                }
                            });
                        }

                        @Override
                        public void cancel() {
                        }
                    });
                    break;
                case 1: // wired
                    // Second number 2 for wired. No GPS check comes before the launch.
                    RequestBindBase wireRequest = new RequestBindBase(bindRequest.deviceType, 2);
                    LogUtils.d("[AddDeviceChoiceWayActivityAdapterBindWay.DataHolderDeviceItem.ID_WIRE, goBindManual");
                    BizActivityUtil.startBindManual(hostActivity, wireRequest, new ActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            // Unlike the other ways, wired reports 101 upward and leaves through
                            // onBackPressed. It does so for result code 2 or 101.
                            switch (resultCode) {
                                case 2:
                                case 101:
                                    setResult(101);
                                    onBackPressed();
                                    break;
                            }
                        }
                    });
                    break;
                case 2: // ap
                    // The request and its listener are built before the GPS check, so the next
                    // callback only has to launch them. Both are captured as effectively final
                    // locals.
                    RequestBindBase request = new RequestBindBase(bindRequest.deviceType, 1);
                    ActivityResultListener resultListener = new ActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == 1) {
                                setResult(1);
                                finish();
                            }
                        }
                    };
                    GpsCheckHelper.checkGpsEnabled(hostActivity, new GpsCheckCallback() {
                        @Override
                        public void next() {
                            LogUtils.d("[AddDeviceChoiceWayActivitycheckGps, goBindManual");
                            BizActivityUtil.startBindManual(hostActivity, request, resultListener);
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                    break;
                case 3: // QR code
                    // Uses device type 0 like the wifi row, with second number 3, and starts
                    // without a GPS check.
                    RequestBindBase reqest = new RequestBindBase(0, 3);
                    LogUtils.d("[AddDeviceChoiceWayActivityDataHolderDeviceItem.ID_QR, goBindManual");
                    BizActivityUtil.startBindManual(hostActivity, reqest, new ActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == 1) {
                                setResult(1);
                                finish();
                            }
                        }
                    });
                    break;
                case 4: // smart ap
                    // Id 4, which comes from the typed row sets, starts directly with second
                    // number 6 and no GPS check.
                    RequestBindBase request2 = new RequestBindBase(bindRequest.deviceType, 6);
                    ActivityResultListener smartApListener = new ActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == 1) {
                                setResult(1);
                                finish();
                            }
                        }
                    };
                    LogUtils.d("[AddDeviceChoiceWayActivityAdapterBindWay.DataHolderDeviceItem.ID_SMART_AP, goBindManual");
                    BizActivityUtil.startBindManual(hostActivity, request2, smartApListener);
                    break;
                case 10: // wifi for a known device type
                    GpsCheckHelper.checkGpsEnabled(hostActivity, new GpsCheckCallback() {
                        @Override
                        public void next() {
                            // Built inside next, so bindRequest.deviceType is read at the moment
                            // the GPS check passes.
                            RequestBindBase request3 = new RequestBindBase(bindRequest.deviceType, 4);
                            LogUtils.d("[AddDeviceChoiceWayActivityBizProcessUtil.checkGps next, goBindManual");
                            BizActivityUtil.startBindManual(hostActivity, request3, new ActivityResultListener() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                    if (resultCode == 1) {
                                        setResult(1);
                                        finish();
                                    }
                                }
                            });
                        }

                        @Override
                        public void cancel() {
                        }
                    });
                    break;
                case 101: // help
                    // Opens the manual screen with the index extra "Add_Device", then applies the
                    // base activity's enter transition.
                    Intent intent = new Intent(hostActivity, ActivityManual.class);
                    intent.putExtra("index", "Add_Device");
                    startActivity(intent);
                    applyEnterTransition();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Renders two row kinds: way rows (type 0, BindWayItem) and help links (type 1, HelpItem).
     * Each view type in onCreateDefViewHolder must match the getItemType of the item class cast in
     * convert, or the casts there throw ClassCastException.
     */
    public static class AdapterBindWay extends AdapterBaseMultiType<MultiItemEntity, BaseViewHolder> {
        public WayClickListener wayClickListener;

        public AdapterBindWay(List<MultiItemEntity> data, WayClickListener wayClickListener) {
            super(data);
            this.wayClickListener = wayClickListener;
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int type) {
            // Any view type other than 0 or 1 yields no holder.
            switch (type) {
                case 0:
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(ViewHolder.LAYOUT, viewGroup, false);
                    view.setTag(0);
                    return new ViewHolder(view);
                case 1:
                    View help = LayoutInflater.from(viewGroup.getContext()).inflate(ViewHolder_Type2.LAYOUT, viewGroup, false);
                    help.setTag(1);
                    return new ViewHolder_Type2(help);
            }
            return null;
        }

        @Override
        public void convert(BaseViewHolder holder, MultiItemEntity item) {
            // Dispatches on the holder's view type and casts both the holder and the item, relying
            // on the type pairing above.
            switch (holder.getItemViewType()) {
                case 0:
                    bindWayItem((ViewHolder) holder, (BindWayItem) item);
                    break;
                case 1:
                    bindHelpItem((ViewHolder_Type2) holder, (HelpItem) item);
                default:
                    break;
            }
        }

        /**
         * Fills the row from the item's resource ids and forwards its wayId on click.
         * wayClickListener is read at click time, so the listener passed to the constructor must
         * not be null by then.
         */
        public final void bindWayItem(ViewHolder holder, final BindWayItem item) {
            ViewHolder.getIconView(holder).setImageResource(item.iconRes);
            ViewHolder.getModeText(holder).setText(item.titleRes);
            ViewHolder.getTipText(holder).setText(item.tipRes);
            ViewHolder.getLegendView(holder).setImageResource(item.illustrationRes);
            ViewHolder.getItemLayout(holder).setOnClickListener(new ClickListener() {
                @Override
                public void onThrottleClick(View v) {
                    wayClickListener.onWayClick(item.wayId);
                }
            });
        }

        public final void bindHelpItem(ViewHolder_Type2 holder, HelpItem item) {
            holder.contentText.setText(item.textRes);
            // Underlines the link text by setting the paint flags.
            holder.contentText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            holder.contentText.setOnClickListener(new ClickListener() {
                @Override
                public void onThrottleClick(View v) {
                    wayClickListener.onWayClick(item.wayId);
                }
            });

        }

        public static class ViewHolder extends BaseViewHolder {
            /**
             * Layout inflated for view type 0. The ids looked up below must exist in it, or
             * findViewById leaves the fields null.
             */
            public static final int LAYOUT = R.layout.item_bind_way;
            public LinearLayout itemLayout;
            public ImageView iconView;
            public TextView modeText;
            public TextView tipText;
            public ImageView legendView;

            public ViewHolder(View itemView) {
                super(itemView);
                this.itemLayout = itemView.findViewById(R.id.vAll);
                this.iconView = itemView.findViewById(R.id.vIron);
                this.modeText = itemView.findViewById(R.id.vMode);
                this.tipText = itemView.findViewById(R.id.vTip);
                this.legendView = itemView.findViewById(R.id.vLegend);
            }

            public static ImageView getIconView(ViewHolder holder) {
                return holder.iconView;
            }

            public static TextView getModeText(ViewHolder holder) {
                return holder.modeText;
            }

            public static TextView getTipText(ViewHolder holder) {
                return holder.tipText;
            }

            public static ImageView getLegendView(ViewHolder holder) {
                return holder.legendView;
            }

            public static LinearLayout getItemLayout(ViewHolder holder) {
                return holder.itemLayout;
            }
        }

        public static class ViewHolder_Type2 extends BaseViewHolder {
            public static final int LAYOUT = R.layout.item_bind_way_help;
            public TextView contentText;

            public ViewHolder_Type2(View root) {
                super(root);
                this.contentText = root.findViewById(R.id.tv_content);
            }
        }

        /**
         * One selectable bind way: the id routed to onWayClick, plus the drawable and string
         * resource ids for its icon, title, tip and illustration.
         */
        public static class BindWayItem implements MultiItemEntity {
            public int wayId;
            public int iconRes;
            public int titleRes;
            public int tipRes;
            public int illustrationRes;

            public BindWayItem(int wayId, int iconRes, int titleRes, int tipRes, int illustrationRes) {
                this.wayId = wayId;
                this.iconRes = iconRes;
                this.titleRes = titleRes;
                this.tipRes = tipRes;
                this.illustrationRes = illustrationRes;
            }

            @Override
            public int getItemType() {
                // Type 0 selects ViewHolder in the adapter.
                return 0;
            }
        }

        /**
         * A text link row. It has no constructor, so callers assign wayId and textRes directly.
         */
        public static class HelpItem implements MultiItemEntity {
            public int wayId;
            public int textRes;

            @Override
            public int getItemType() {
                // Type 1 selects ViewHolder_Type2 in the adapter.
                return 1;
            }
        }

        /**
         * Receives the wayId of the tapped row, and the activity's implementation switches on it.
         */
        public interface WayClickListener {
            void onWayClick(int id);
        }
    }
}
