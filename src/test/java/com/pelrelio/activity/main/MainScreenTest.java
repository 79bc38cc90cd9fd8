package com.pelrelio.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.nordaren.core.sys.XmSysApi;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.pelrelio.R;
import com.pelrelio.activity.device.Sdk;
import com.pelrelio.activity.main.device.FragmentDeviceListV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AppTypeUtil;

/** The main screen after login: its tabs, the device list and the user centre. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** A new account on the stand-in server (it comes with two cameras), logged in. */
    static XmAccount login(String user) throws Exception {
        XmSysManager sys = XmSysManager.getInstance();
        XmSysManager.init(RuntimeEnvironment.getApplication());
        Sdk.await(sys::isInited);
        String name = AppTypeUtil.toPlatformUsername(user);
        XmSysApi api = XmSysApi.getInstance();
        api.native_xmGetVerifyCode(name, 0, 0);
        api.native_xmRegisterAccount(name, "secret1", String.valueOf(ShadowXmSysApi.verifyCodeOf(name)), 0);
        final Object[] box = new Object[1];
        sys.xmLogin(user, "secret1", new OnXmListener<XmAccount>() {
            public void onSuc(XmAccount a) { box[0] = a; }
            public void onErr(XmErrInfo e) { box[0] = e; }
        });
        Sdk.await(() -> box[0] != null);
        return (XmAccount) box[0];
    }

    static Fragment tab(V2MainActivity main, int index) throws Exception {
        main.tabHost.setCurrentTab(index);
        Sdk.await(() -> main.tabHost.getFragmentByTag(main.tabIds[index]) != null);
        return main.tabHost.getFragmentByTag(main.tabIds[index]);
    }

    static String shownNames(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.dev_name);
            if (name != null) sb.append(name.getText()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void afterLoginTheMainScreenShowsItsTabsAndTheAccountsCameras() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        login("mainuser1");
        V2MainActivity main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        assertTrue(tab(main, 3) instanceof V3UserCenterFragment);
        assertTrue(tab(main, 2) instanceof FragmentAlarmV3);
        assertTrue(tab(main, 1) instanceof V3PhotoFragment);
        FragmentDeviceListV3 devices = (FragmentDeviceListV3) tab(main, 0);
        RecyclerView list = devices.getView().findViewById(R.id.vDeviceList);
        try { Sdk.await(() -> shownNames(list).contains("Living room") && shownNames(list).contains("Front door")); } finally {
        System.out.println("DBG devices=" + devices.devices + " adapter=" + (devices.deviceAdapter == null ? null : devices.deviceAdapter.getItemCount()) + " children=" + list.getChildCount() + " mgr=" + devices.deviceManager + " names=" + shownNames(list) + " lm=" + list.getLayoutManager() + " h=" + list.getHeight()); }
    }
}
