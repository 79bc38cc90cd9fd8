package shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.netconfig.CloudConfigManager;
import app.netconfig.NetConfigManager;
import app.settings.CloudGuidePrefs;
import app.settings.SharedPrefs;
import config.SdkLogger;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's settings: what is stored is read back, what was never stored reads as unset. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bindTimeIsKeptPerDeviceUntilRemoved() {
        CloudGuidePrefs.setBindDeviceTime2(7, 1, 1234L);
        assertEquals(1234L, CloudGuidePrefs.getBindDeviceTime(7, 1));
        assertEquals(0L, CloudGuidePrefs.getBindDeviceTime(7, 2));
        CloudGuidePrefs.remove(7, 1);
        assertEquals(0L, CloudGuidePrefs.getBindDeviceTime(7, 1));
    }

    @Test
    public void privacyAgreementIsUnsetUntilStored() {
        assertFalse(SharedPrefs.getBool2(context, "AgreePrivacyAndAgreement"));
        SharedPrefs.setBool(context, "AgreePrivacyAndAgreement", true);
        assertTrue(SharedPrefs.getBool2(context, "AgreePrivacyAndAgreement"));
    }

    @Test
    public void savedNetConfigGivesServerCodesAndDeviceTypes() {
        CloudConfigManager cloud = NetConfigManager.getInstance().cloud;
        cloud.setLogger(new SdkLogger());
        cloud.saveConfig("{\"domain\":\"S7\",\"camera_type\":[{\"type\":1,\"model\":[\"ptz\"]}]}", "de");
        NetConfigManager net = NetConfigManager.getInstance();
        assertEquals("S7", NetConfigManager.getServerCodeForCountry("DE"));
        assertEquals("DE", net.getCountryByServerCode("S7"));
        assertEquals("", net.getCountryByServerCode("S9"));
        JSONArray types = net.getConfig();
        assertEquals(1, NetConfigManager.getDevTypeId(types, "PTZ100-RW_1"));
        assertEquals(-1, NetConfigManager.getDevTypeId(types, "BOX1-R"));
        assertEquals(0, NetConfigManager.getDevTypeId(null, "BOX1-R"));
        assertEquals("3", NetConfigManager.extractSeriesCode("0000000003abcd"));
        assertEquals("1", NetConfigManager.extractSeriesCode("short"));
    }
}
