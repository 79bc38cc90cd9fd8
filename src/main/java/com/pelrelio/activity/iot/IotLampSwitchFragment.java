/*
 * Shows a lamp switch screen inflated from iot_lamp_switch and keeps its lamp, halo and switch
 * label in a LampViews holder once the view exists. Each tap on the lamp image goes to the
 * attached activity's CurveListener through onCleared. onAttach must run first so the listener is
 * set. onViewCreated builds the holder before binding the click listener, because
 * bindClickListener reads the lamp from that holder.
 */
package com.pelrelio.activity.iot;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.base.BaseFragment;

public class IotLampSwitchFragment extends BaseFragment {
    public LampViews lampViews;
    public CurveListener lampListener;

    public static IotLampSwitchFragment newInstance() {
        IotLampSwitchFragment f=new IotLampSwitchFragment();
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement CurveListener, the cast exception is caught and
            // lampListener stays null.
            lampListener = ((CurveListener)activity);
        }catch (Exception ignore){}
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.iot_lamp_switch, container,
                false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lampViews=new LampViews();
        lampViews.bindViews(view);
        // This call must follow bindViews, since the lamp reference is null until then.
        bindClickListener();
    }

    public void bindClickListener(){
        LampViews.getLamp(lampViews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lampListener.onCleared();
            }
        });
    }

    /**
     * Holds references looked up from the inflated layout; state starts at 0 and is not changed by
     * the code here.
     */
    public static class LampViews {
        public static final int[] lampColors = new int[]{0xffffffff, 0x00ffffff};
        public ImageView lamp,halo;
        public TextView switchText;
        public int state = 0;

        /**
         * Static accessor that takes the holder as an argument; bindClickListener uses it to reach
         * the lamp image.
         */
        public static ImageView getLamp(LampViews v){
            return v.lamp;
        }
        public void bindViews(View v){
            lamp = (ImageView) v.findViewById(R.id.vLamp);
            halo = (ImageView) v.findViewById(R.id.vHalo);
            switchText = (TextView) v.findViewById(R.id.tvSwitch);
        }
    }
}
