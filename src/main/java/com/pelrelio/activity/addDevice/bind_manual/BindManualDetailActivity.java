/*
 * Shows a screen of manual pairing instructions chosen by the deviceType and bindWay carried in
 * the launching intent's extras. onCreate reads those values into a RequestBindBase, inflates the
 * layout and fills the header through TitleViews. buildSteps then turns the pair into a list of
 * StepItem rows, plus an optional ButtonItem, which the nested AdapterManualDetail renders in the
 * steps RecyclerView. Pressing the button row calls nextListener, which returns the
 * RESULT_BIND_MANUAL_NEXT code and closes the screen, while the header's left button closes it
 * without setting a result. The header title comes from BindModeUtil.getTitleResId.
 */
package com.pelrelio.activity.addDevice.bind_manual;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.pelrelio.activity.interaction.BizActivityUtil;
import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.activity.interaction.result.EnumResult;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.common.button.CommonButton;
import com.pelrelio.widget.quick_recycle_adapter.AdapterBaseMultiType;
import drawables.DrawableUtil;
import listener.ClickListener;
import recycler.AdapterBinder;

import java.util.ArrayList;
import java.util.List;

public class BindManualDetailActivity extends BaseActivity {

    /**
     * Built once in onCreate from the intent extras. The header code and buildSteps read its
     * deviceType, bindWay and needNext fields, so it has to be set before either of them runs.
     */
    public RequestBindBase bindRequest;
    /**
     * Cached view lookups for the inflated layout, used by onCreate, initView and setupListeners.
     */
    public TitleViews titleViews;

    /**
     * Passed into the adapter and called by the Next button row. It reports the code from
     * BizActivityUtil.ordinalOf(RESULT_BIND_MANUAL_NEXT) to the activity that started this one for
     * a result, then finishes, so that caller decides what comes next.
     */
    public AdapterManualDetail.OnNextClickListener nextListener = new AdapterManualDetail.OnNextClickListener() {
        @Override
        public void onClick() {
            setResult(BizActivityUtil.ordinalOf(EnumResult.RESULT_BIND_MANUAL_NEXT));
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view work, because every later branch in onCreate and buildSteps depends
        // on deviceType and bindWay.
        bindRequest = new RequestBindBase(getIntent().getExtras());
        setContentView(TitleViews.LAYOUT_RES);
        // Looks views up in the window's decor view, which only holds the layout once the
        // setContentView call above has run. If these two lines were swapped, every TitleViews
        // field would be null.
        titleViews = new TitleViews(getWindow().getDecorView());

        // getTitleResId looks only at bindWay and returns 0 for a bind way it does not map. For
        // example, bindWay 6 gives R.string.smart_ap, while bindWay 8 gives 0.
        int titleResId = BindModeUtil.getTitleResId(bindRequest.deviceType,bindRequest.bindWay);
        if (titleResId > 0) {
            TitleViews.getTitleView(titleViews).setText(titleResId);
        } else {
            // A 0 id is not passed to setText(int), which would fail to resolve it as a resource,
            // so the title is cleared instead.
            TitleViews.getTitleView(titleViews).setText("");
        }

        // The subtitle is shown only for deviceType 0 with bindWay 1 or 6, and both show the same
        // AP subtitle string. Every other combination, including every other deviceType, sets it
        // to GONE.
        if(bindRequest.deviceType==0){
            if(bindRequest.bindWay==0){
                TitleViews.getSumView(titleViews).setVisibility(View.GONE);
            }
            else if(bindRequest.bindWay==1){
                TitleViews.getSumView(titleViews).setText(R.string.ipc_manual_detail_ap_title);
                TitleViews.getSumView(titleViews).setVisibility(View.VISIBLE);
            }
            else if(bindRequest.bindWay==6){
                TitleViews.getSumView(titleViews).setText(R.string.ipc_manual_detail_ap_title);
                TitleViews.getSumView(titleViews).setVisibility(View.VISIBLE);
            }
            else {
                TitleViews.getSumView(titleViews).setVisibility(View.GONE);
            }
        }
        else if(bindRequest.deviceType==2){
            TitleViews.getSumView(titleViews).setVisibility(View.GONE);
        }
        else if(bindRequest.deviceType==5){
            TitleViews.getSumView(titleViews).setVisibility(View.GONE);
        }
        else {
            TitleViews.getSumView(titleViews).setVisibility(View.GONE);
        }
        // The rows are bound after titleViews exists because initView needs its steps
        // RecyclerView; the click listener is attached last.
        initView();
        setupListeners();
    }

    /**
     * Builds the rows and passes them, wrapped in an adapter that holds nextListener, to
     * AdapterBinder.bind together with the steps RecyclerView taken from TitleViews.
     */
    private void initView(){
        List<MultiItemEntity> list = buildSteps();
        AdapterManualDetail adapterManualDetail = new AdapterManualDetail(list, nextListener);
        AdapterBinder.bind(hostActivity,TitleViews.getStepsView(titleViews),adapterManualDetail);
    }

    /**
     * Returns rows in display order: the step rows for the deviceType/bindWay pair, then a Next
     * button row when needNext is set. A numbered label is the localized step word with a digit
     * appended, such as stepStr + "2", and an empty label hides the number badge in convertStep. A
     * pair no branch matches, such as deviceType 2 with bindWay 0, gets no step rows, which leaves
     * at most the button.
     */
    private List<MultiItemEntity> buildSteps(){
        List<MultiItemEntity> list = new ArrayList<>();

        Resources res = getResources();

        // Resolved once and reused as the prefix of every numbered label below.
        String stepStr = res.getString(R.string.step);

        if(bindRequest.deviceType == 0){
            // bindWay 0 and 3 share these four rows. The first row is labelled with R.string.ready
            // instead of a number, so numbering starts at 1 on the second row.
            if(bindRequest.bindWay == 0 ||bindRequest.bindWay == 3 ) {
                AdapterManualDetail.StepItem step1 = new AdapterManualDetail.StepItem(res.getString(R.string.ready), res.getString(R.string.ipc_manual_detail_step1));

                AdapterManualDetail.StepItem step2 = new AdapterManualDetail.StepItem(stepStr + "1", res.getString(R.string.ipc_manual_detail_step2),
                    DrawableUtil.getAnimationDrawable(hostActivity,new int[]{R.drawable.camera_reset_3,R.drawable.camera_reset_3_off},1500));

                AdapterManualDetail.StepItem step3 = new AdapterManualDetail.StepItem(stepStr + "2", res.getString(R.string.ipc_manual_detail_step3),
                    DrawableUtil.getDrawable(hostActivity,R.drawable.camera_reset_2));

                AdapterManualDetail.StepItem step4 = new AdapterManualDetail.StepItem(stepStr + "3", res.getString(R.string.ipc_manual_detail_step4),
                    DrawableUtil.getAnimationDrawable(hostActivity,new int[]{R.drawable.camera_reset_3,R.drawable.camera_reset_3_off},1500));

                list.add(step1);
                list.add(step2);
                list.add(step3);
                list.add(step4);
            }
            else if(bindRequest.bindWay == 2 ) {
                AdapterManualDetail.StepItem step1 = new AdapterManualDetail.StepItem(stepStr + "1", res.getString(R.string.lan_adddevice_step1),
                    DrawableUtil.getDrawable(hostActivity,R.drawable.wired_tip1));
                AdapterManualDetail.StepItem step2 = new AdapterManualDetail.StepItem(stepStr + "2", res.getString(R.string.lan_adddevice_step2),
                    DrawableUtil.getDrawable(hostActivity,R.drawable.wired_tip2));
                // The label is empty and there is no drawable, so this reminder row shows only its
                // text, with no number and no image.
                AdapterManualDetail.StepItem step3 = new AdapterManualDetail.StepItem("", res.getString(R.string.make_sure_dev_phone_same_wifi));
                list.add(step1);
                list.add(step2);
                list.add(step3);
            }
            else if(bindRequest.bindWay == 1 || bindRequest.bindWay == 6 ) {
                // Uses the same two frames as the bindWay 0 rows but passes 250 instead of 1500 as
                // the last argument. Both labels are empty, so neither row shows a number.
                AdapterManualDetail.StepItem step1 = new AdapterManualDetail.StepItem("", res.getString(R.string.ipc_manual_detail_step5),
                    DrawableUtil.getAnimationDrawable(hostActivity,new int[]{R.drawable.camera_reset_3,R.drawable.camera_reset_3_off},250));

                AdapterManualDetail.StepItem step2 = new AdapterManualDetail.StepItem("", res.getString(R.string.iot_manual_switch_step),
                    DrawableUtil.getDrawable(hostActivity,R.drawable.ipc_bind_manual_switch));

                list.add(step1);
                list.add(step2);
            }
        }
        else if(bindRequest.deviceType == 2){
            AdapterManualDetail.StepItem step1 = new AdapterManualDetail.StepItem(stepStr + "1", res.getString(R.string.iot_socket_bind_step1),
                DrawableUtil.getDrawable(hostActivity,R.drawable.socket_reset_1));
            AdapterManualDetail.StepItem step2 = new AdapterManualDetail.StepItem(stepStr + "2",
                res.getString(R.string.iot_socket_bind_step2), DrawableUtil.getDrawable(hostActivity,R.drawable.socket_reset_2));
            AdapterManualDetail.StepItem step3 = new AdapterManualDetail.StepItem(stepStr + "3",
                res.getString(R.string.iot_socket_bind_step3),
                DrawableUtil.getAnimationDrawable(hostActivity,new int[]{R.drawable.socket_reset_3,R.drawable.socket_reset_3_off},1500));
            // Reuses step 3's frames and differs from it only in passing 250 instead of 1500.
            AdapterManualDetail.StepItem step4 = new AdapterManualDetail.StepItem(stepStr + "4",
                res.getString(R.string.iot_socket_bind_step4),
                DrawableUtil.getAnimationDrawable(hostActivity,new int[]{R.drawable.socket_reset_3,R.drawable.socket_reset_3_off},250));
            // The smart-AP rows reuse the labels "1" and "2" and the images of steps 1 and 2,
            // differing only in their text.
            AdapterManualDetail.StepItem step1_5 = new AdapterManualDetail.StepItem(stepStr + "1", res.getString(R.string.iot_bind_step1_smartap),
                DrawableUtil.getDrawable(hostActivity,R.drawable.socket_reset_1));
            AdapterManualDetail.StepItem step2_5 = new AdapterManualDetail.StepItem(stepStr + "2",
                res.getString(R.string.iot_socket_bind_step2_smartap), DrawableUtil.getDrawable(hostActivity,R.drawable.socket_reset_2));
            if(bindRequest.bindWay == 4){
                list.add(step1);
                list.add(step2);
                list.add(step3);
            }else if(bindRequest.bindWay == 1){
                list.add(step1);
                list.add(step2);
                list.add(step3);
                list.add(step4);
            }else if(bindRequest.bindWay == 6){
                list.add(step1_5);
                list.add(step2_5);
            }
        }
        else if(bindRequest.deviceType == 1){
            AdapterManualDetail.StepItem step1 = new AdapterManualDetail.StepItem(stepStr + "1", res.getString(R.string.iot_bind_step1),
                DrawableUtil.getDrawable(hostActivity,R.drawable.iot_bind_manual_step1));
            AdapterManualDetail.StepItem step2 = new AdapterManualDetail.StepItem(stepStr + "2", res.getString(R.string.iot_bind_step2),
                DrawableUtil.getDrawable(hostActivity,R.drawable.iot_bind_manual_step2));
            AdapterManualDetail.StepItem step3 = new AdapterManualDetail.StepItem(stepStr + "3", res.getString(R.string.iot_smart_bind_step3),
                DrawableUtil.getAnimationDrawable(hostActivity,new int[]{R.drawable.iot_bind_manual_step3,R.drawable.lamp_reset_3_off},1500));
            AdapterManualDetail.StepItem step4 = new AdapterManualDetail.StepItem(stepStr + "4", res.getString(R.string.iot_ap_bind_step4),
                DrawableUtil.getAnimationDrawable(hostActivity,new int[]{R.drawable.iot_bind_manual_step3,R.drawable.lamp_reset_3_off},250));

            AdapterManualDetail.StepItem step1_2 = new AdapterManualDetail.StepItem(stepStr + "1", res.getString(R.string.iot_bind_step1_smartap),
                DrawableUtil.getDrawable(hostActivity,R.drawable.iot_bind_manual_step1));
            AdapterManualDetail.StepItem step2_2 = new AdapterManualDetail.StepItem(stepStr + "2", res.getString(R.string.iot_bind_step2_smartap),
                DrawableUtil.getDrawable(hostActivity,R.drawable.iot_bind_manual_step2));

            if(bindRequest.bindWay == 4){
                list.add(step1);
                list.add(step2);
                list.add(step3);
            }else if(bindRequest.bindWay == 1){
                list.add(step1);
                list.add(step2);
                list.add(step3);
                list.add(step4);
            }else if(bindRequest.bindWay == 6){
                list.add(step1_2);
                list.add(step2_2);
            }
        }
        else if(bindRequest.deviceType == 4){
            AdapterManualDetail.StepItem step1 = new AdapterManualDetail.StepItem(stepStr + "1", res.getString(R.string.battery_bind_step1),
                DrawableUtil.getAnimationDrawable(hostActivity,new int[]{R.drawable.pair_maual_1, R.drawable.pair_maual_1_off},250));
            AdapterManualDetail.StepItem step2 = new AdapterManualDetail.StepItem(stepStr + "2",
                res.getString(R.string.battery_bind_step2), DrawableUtil.getDrawable(hostActivity,R.drawable.pair_maual_2));
            AdapterManualDetail.StepItem step3 = new AdapterManualDetail.StepItem(stepStr + "3",
                res.getString(R.string.battery_bind_step3), DrawableUtil.getDrawable(hostActivity,R.drawable.pair_maual_3));

            list.add(step1);
            list.add(step2);
            list.add(step3);
        }
        else if(bindRequest.deviceType == 3){
            if(bindRequest.bindWay == 6) {
                AdapterManualDetail.StepItem step1 = new AdapterManualDetail.StepItem(stepStr + "1", res.getString(R.string.bs_bind_step1),
                    DrawableUtil.getDrawable(hostActivity,R.drawable.base_station_back));
                AdapterManualDetail.StepItem step2 = new AdapterManualDetail.StepItem(stepStr + "2", res.getString(R.string.bs_bind_step2),
                    DrawableUtil.getAnimationDrawable(hostActivity,new int[]{R.drawable.bs_reset_2, R.drawable.bs_reset_2_red},250));
                list.add(step1);
                list.add(step2);
            }
            else if(bindRequest.bindWay == 2) {
                AdapterManualDetail.StepItem step1 = new AdapterManualDetail.StepItem(stepStr + "1", res.getString(R.string.bs_bind_step1),
                    DrawableUtil.getDrawable(hostActivity,R.drawable.bs_reset_1));
                AdapterManualDetail.StepItem step2 = new AdapterManualDetail.StepItem(stepStr + "2", res.getString(R.string.bs_bind_step2),
                    DrawableUtil.getAnimationDrawable(hostActivity,new int[]{R.drawable.bs_reset_2, R.drawable.bs_reset_2_red},1500));
                list.add(step1);
                list.add(step2);
            }
        }
        else if(bindRequest.deviceType == 5){
            AdapterManualDetail.StepItem step1 = new AdapterManualDetail.StepItem(stepStr + "1", res.getString(R.string.lan_adddevice_step1),
                DrawableUtil.getDrawable(hostActivity,R.drawable.wired_tip1));
            AdapterManualDetail.StepItem step2 = new AdapterManualDetail.StepItem(stepStr + "2", res.getString(R.string.lan_adddevice_step2),
                DrawableUtil.getDrawable(hostActivity,R.drawable.network_4g_connect));
            AdapterManualDetail.StepItem step3 = new AdapterManualDetail.StepItem("", res.getString(R.string.make_sure_dev_phone_same_wifi));
            list.add(step1);
            list.add(step2);
            list.add(step3);
        }

        // Appended last so the button renders below every step. Its getItemType value of 1 routes
        // it to the button layout.
        if(bindRequest.needNext){
            AdapterManualDetail.ButtonItem button = new AdapterManualDetail.ButtonItem(res.getString(R.string.next));
            list.add(button);
        }

        return list;
    }

    /**
     * The back button finishes without calling setResult, so the caller receives RESULT_CANCELED
     * rather than the Next code.
     */
    private void setupListeners(){
        TitleViews.getLeftButton(titleViews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Renders two row kinds from one list: StepItem as type 0 and ButtonItem as type 1.
     * onCreateDefViewHolder creates a holder per type, and convert dispatches on the same numbers,
     * so a new row kind would have to be handled in both switches.
     */
    public static class AdapterManualDetail extends AdapterBaseMultiType<MultiItemEntity, BaseViewHolder> {

        /**
         * Called by the button row; the activity supplies its nextListener here.
         */
        public OnNextClickListener listener;
        public AdapterManualDetail(List<MultiItemEntity> data, OnNextClickListener listener) {
            super(data);
            this.listener = listener;
        }

        @Override
        public void convert(BaseViewHolder helper, MultiItemEntity item) {
            int type = helper.getItemViewType();
            // The casts rely on type 0 always pairing a ViewHolder with a StepItem, and type 1 a
            // ViewHolderButton with a ButtonItem, as the getItemType values and
            // onCreateDefViewHolder arrange.
            switch (type) {
                case 0:
                    convertStep((AdapterManualDetail.ViewHolder) helper, (AdapterManualDetail.StepItem) item);
                    break;
                case 1:
                    convertButton((AdapterManualDetail.ViewHolderButton) helper, (AdapterManualDetail.ButtonItem) item);
                    break;
                // Other types are ignored, and onCreateDefViewHolder creates no holder for them
                // either.
                default:
                    break;
            }
        }

        /**
         * Each view is set both ways, shown or hidden, because RecyclerView reuses holders: a row
         * without an image can land in a holder whose image was visible for an earlier row. For
         * example, StepItem("", text) hides the number and the image and shows only the text.
         */
        public final void convertStep(AdapterManualDetail.ViewHolder holder, AdapterManualDetail.StepItem item) {
            if (TextUtils.isEmpty(item.title)) {
                ViewHolder.getStepNumView(holder).setVisibility(View.GONE);
            } else {
                ViewHolder.getStepNumView(holder).setVisibility(View.VISIBLE);
                ViewHolder.getStepNumView(holder).setText(item.title);
            }
            if (TextUtils.isEmpty(item.description)) {
                ViewHolder.getTextView(holder).setVisibility(View.GONE);
            } else {
                ViewHolder.getTextView(holder).setVisibility(View.VISIBLE);
                ViewHolder.getTextView(holder).setText(item.description);
            }
            if (item.drawable == null) {
                ViewHolder.getImageView(holder).setVisibility(View.GONE);
            } else {
                ViewHolder.getImageView(holder).setVisibility(View.VISIBLE);
                ViewHolder.getImageView(holder).setImageDrawable(item.drawable);
                // AnimationDrawable frames do not advance until start() is called, so the
                // animation is started on every bind; still drawables are only displayed.
                if (item.drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable)item.drawable).start();
                }
            }
        }

        /**
         * The label and click handler are set again on every bind. The handler reads the adapter's
         * listener at click time, which forwards to the activity's nextListener.
         */
        public final void convertButton(AdapterManualDetail.ViewHolderButton holder, AdapterManualDetail.ButtonItem item) {
            ViewHolderButton.getButton(holder).setText(item.text);
            ViewHolderButton.getButton(holder).setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    listener.onClick();
                }
            });
        }

        /**
         * A callback with no arguments, fired by the button row; the activity's implementation
         * sets the result and finishes.
         */
        public interface OnNextClickListener {
            void onClick();
        }

        /**
         * Creates the holder for a view type: 0 inflates the step layout into ViewHolder, and 1
         * inflates the button layout into ViewHolderButton. Any other value returns null.
         * Inflating with the parent and false applies the parent's layout params without attaching
         * the view, since RecyclerView attaches it itself.
         */
        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            switch (viewType) {
                case 0:
                    View view = LayoutInflater.from(parent.getContext()).inflate(AdapterManualDetail.ViewHolder.LAYOUT_RES, parent, false);
                    holder = new AdapterManualDetail.ViewHolder(view);
                    break;
                case 1:
                    View viewButton = LayoutInflater.from(parent.getContext()).inflate(AdapterManualDetail.ViewHolderButton.LAYOUT_RES, parent, false);
                    holder = new AdapterManualDetail.ViewHolderButton(viewButton);
                    break;
            }
            return holder;
        }

        /**
         * Holder for the Next row; it caches the CommonButton found by R.id.vButton.
         */
        public static class ViewHolderButton extends BaseViewHolder {
            public static final int LAYOUT_RES = R.layout.layout_item_button;

            public CommonButton button;
            public ViewHolderButton(View v) {
                super(v);
                button = (CommonButton)v.findViewById(R.id.vButton);
            }

            public static CommonButton getButton(AdapterManualDetail.ViewHolderButton holder) {
                return holder.button;
            }
        }

        /**
         * Caches the step row's views once per inflation, so binding does not repeat findViewById.
         * convertStep reaches the views through the static getters.
         */
        public static class ViewHolder extends BaseViewHolder {
            public static final int LAYOUT_RES = R.layout.layout_item_bind_manual;

            public LinearLayout itemLayout;
            public TextView stepNumView;
            public TextView textView;
            public ImageView imageView;

            public ViewHolder(View v) {
                super(v);
                itemLayout = (LinearLayout) v.findViewById(R.id.vItemAll);
                stepNumView = (TextView) v.findViewById(R.id.vStepNum);
                textView = (TextView) v.findViewById(R.id.vText);
                imageView = (ImageView) v.findViewById(R.id.vImg);
            }

            public static TextView getStepNumView(ViewHolder holder) {
                return holder.stepNumView;
            }

            public static TextView getTextView(ViewHolder holder) {
                return holder.textView;
            }

            public static ImageView getImageView(ViewHolder holder) {
                return holder.imageView;
            }
        }

        /**
         * One instruction row. title fills the number badge, description fills the text, and
         * drawable is the optional image. The two-argument constructor leaves drawable null, which
         * hides the image.
         */
        public static class StepItem implements MultiItemEntity {
            public String title;
            public String description;
            public Drawable drawable;

            public StepItem(String title, String description){
                this.title = title;
                this.description = description;
            }

            public StepItem(String title, String description, Drawable drawable) {
                this.title = title;
                this.description = description;
                this.drawable = drawable;
            }

            @Override
            public int getItemType() {
                // Has to stay 0 to match the step cases in convert and onCreateDefViewHolder.
                return 0;
            }
        }

        /**
         * The Next row; text becomes the button label.
         */
        public static class ButtonItem implements MultiItemEntity {
            public String text;

            public ButtonItem(String text) {
                this.text = text;
            }

            @Override
            public int getItemType() {
                // Has to stay 1 to match the button cases in convert and onCreateDefViewHolder.
                return 1;
            }
        }
    }

    /**
     * Looks up the screen's views once from the iot_bind_manual_detail layout; onCreate, initView
     * and setupListeners read them through the static getters.
     */
    public static class TitleViews {
        public static final int LAYOUT_RES = R.layout.iot_bind_manual_detail;
        public RelativeLayout titleLayout;
        public ImageButton leftButton;
        public ImageView ironView;
        public AutoFitTextView titleView;
        public TextView rightView;
        public TextView sumView;
        public RecyclerView stepsView;

        /**
         * contentView must already contain the inflated layout, which is why onCreate builds this
         * only after setContentView.
         */
        public TitleViews(View contentView) {
            titleLayout = (RelativeLayout) contentView.findViewById(R.id.vTitleAll);
            leftButton = (ImageButton) contentView.findViewById(R.id.vLeft);
            ironView = (ImageView) contentView.findViewById(R.id.vTitleIron);
            titleView = (AutoFitTextView) contentView.findViewById(R.id.vTitle);
            rightView = (TextView) contentView.findViewById(R.id.vRight);
            sumView = (TextView) contentView.findViewById(R.id.vSum);
            stepsView = (RecyclerView)contentView.findViewById(R.id.vSteps);
        }

        public static AutoFitTextView getTitleView(TitleViews views) {
            return views.titleView;
        }

        public static TextView getSumView(TitleViews views) {
            return views.sumView;
        }

        public static ImageButton getLeftButton(TitleViews views) {
            return views.leftButton;
        }

        public static RecyclerView getStepsView(TitleViews views) {
            return views.stepsView;
        }
    }
}
