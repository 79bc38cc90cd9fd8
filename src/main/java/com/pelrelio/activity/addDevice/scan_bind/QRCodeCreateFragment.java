package com.pelrelio.activity.addDevice.scan_bind;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.BindState;
import com.pelrelio.activity.addDevice.WizardStep;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.QrCodeUtils;
import com.pelrelio.myview.AutoFitTextView;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmQRCodeBindInfo;

import logging.Logger2;

/**
 * Builds and displays the QR code a device scans during setup. It reads the bind data from the
 * host, packs domain, language, BSSID, user id and gateway IP into a QR bind-info object, then
 * asks the binder manager to combine that with the SSID and password into one string. That string
 * is rendered as a 400×400 bitmap. The back and next buttons hand control to the host's navigator.
 * bindHost and navigator are set in onAttach(Activity) and must be present by onViewCreated.
 */
public class QRCodeCreateFragment extends BaseFragment {
    public BindState bindHost;
    public WizardStep navigator;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bind_scan_qr, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bind data must already be filled in by the host, because the whole QR payload is
        // built from it.
        Logger2.log("QRCodeCreateFragmentTAG", "mIBindData:" + bindHost.getData().toString());
        XmBindInfo info = bindHost.getData();
        XmQRCodeBindInfo qrCodeBindInfo = new XmQRCodeBindInfo(info.getDomain(),
                info.getLanguage(), info.getBssid(), info.getUserId(), info.getGateWayIp());
        String qrCodeStr = system.xmGetBinderManager().createQRCodeStr(
                info.getSsid(), info.getPassword(), qrCodeBindInfo);
        // A fixed 400×400 pixel bitmap. The ImageView decides how it is scaled on screen.
        Bitmap bitmap = QrCodeUtils.encodeQrCode(qrCodeStr, 400, 400);
        ((ImageView) view.findViewById(R.id.img_qr)).setImageBitmap(bitmap);

        ((ImageButton) view.findViewById(R.id.btn_bar_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.last();
            }
        });

        AutoFitTextView tvTitle = (AutoFitTextView) view.findViewById(R.id.tv_bar_title);
        tvTitle.setText(R.string.add_scan_qr);

        view.findViewById(R.id.vNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.next();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the host does not implement BindState, the cast throws before navigator is set, so
        // both fields stay null and onViewCreated fails on first use.
        try {
            bindHost = (BindState) activity;
            navigator = (WizardStep) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
