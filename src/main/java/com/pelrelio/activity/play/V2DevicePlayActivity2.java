/*
 * Deprecated test screen that fetches the XmSysManager singleton with its PTZ play controller and
 * extra binder manager, then wires buttons over two text fields and a status label. The next
 * button fills the fields from the devices list in rotation. The clear button empties the status
 * label, the disable button turns itself off, and messageHandler4 writes status text for three
 * message codes.
 */
package com.pelrelio.activity.play;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;
import com.nordaren.core.sysInterface.IXmSystem;

import java.util.List;

@Deprecated
public class V2DevicePlayActivity2 extends BaseActivity {

    Button connectButton;
    Button nextButton;
    Button clearButton;
    TextView statusText;
    EditText ipEdit;
    EditText portEdit;
    IXmSystem xmSystem5;
    Context context = this;
    Button disableButton;
    /**
     * While this is null the next button does nothing; once set, the list must not be empty,
     * because the index is taken modulo its size.
     */
    List<XmDevice> devices;
    /**
     * Counts presses of the next button that found a list; it only grows, and the modulo maps it
     * onto the list.
     */
    int deviceIndex=0;
    IXmPTZPlayCtrl ptzController;
    IXmExtraBinderManager extraBinderManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play2);
        xmSystem5=XmSysManager.getInstance();
        ptzController=xmSystem5.xmGetPTZPlayController();
        extraBinderManager=xmSystem5.xmGetExtraBinderManager();
        statusText=(TextView)this.findViewById(R.id.tv_show);
        ipEdit=(EditText)this.findViewById(R.id.ip);
        portEdit=(EditText)this.findViewById(R.id.port);
        nextButton=(Button)this.findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(devices!=null){
                // Wraps around the list: with 3 devices, the fourth press (deviceIndex 3) goes
                // back to index 0.
                int index=deviceIndex%devices.size();
                // The ip field receives the device name and the port field receives its server
                // code.
                ipEdit.setText(devices.get(index).getmName());
                portEdit.setText(devices.get(index).getmServerCode());
                deviceIndex++;
            }

            }
        });
        connectButton=(Button)this.findViewById(R.id.connect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XmDevice device=new XmDevice();
                device.setmName(ipEdit.getText().toString());
                device.setmServerCode(portEdit.getText().toString());
            }
        });
        clearButton=(Button)this.findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusText.setText("");
            }
        });
        disableButton=(Button)this.findViewById(R.id.button);
        disableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables only this button, and nothing in this class enables it again.
                disableButton.setEnabled(false);
            }
        });

    }



    /**
     * Built with the no-argument constructor while the activity is being constructed, so it binds
     * to that thread's Looper and handles messages there.
     */
    Handler messageHandler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            {
                if (msg.what == 291) {
                    // Codes 291 and 292 both expect a String in obj; any other type makes this
                    // cast throw.
                    statusText.setText((String)msg.obj);
                }
                if (msg.what == 292) {
                    statusText.setText((String)msg.obj);
                }

                if (msg.what == 293) {
                    statusText.setText("Serching...");
                }

            }

        }
    };



}
