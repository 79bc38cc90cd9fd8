package com.pelrelio.activity.addDevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.addbywired.AddDeviceByWiredTipActivity;
import com.pelrelio.activity.addDevice.bind_manual.BindManualActivity;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.CountryPrefs;
import com.pelrelio.activity.main.MainScreenTest;
import com.pelrelio.activity.main.V2MainActivity;
import com.pelrelio.activity.main.device.FragmentDeviceListV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Device type, then the way to add it, then the guide for that way opens the flow that adds it. */
@RunWith(RobolectricTestRunner.class)
public class ChooseTypeAndWayTest {

    /**
     * Clicks the vAll view of the given row. The RecyclerView only creates view holders after it
     * is measured and laid out, so without a layout the holder lookup returns null.
     */
    static void clickRow(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.vList);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Runs the binds posted by the layout before the row is looked up.
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.vAll).performClick();
    }

    /**
     * Takes and removes the next started intent, checks its target, then builds the activity with
     * that intent so its extras arrive.
     */
    static Activity next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The raw Class cast lets buildActivity accept a Class<?>.
        return (Activity) Robolectric.buildActivity((Class) expected, intent).setup().get();
    }

    @Test
    public void theAddButtonAsksTheBindCountryAndChinaGetsThe4GRow() throws Exception {
        Bind.login();
        CountryPrefs.setCurrentCountry("CN");
        boolean[] done = new boolean[1];
        // Only onSuc ends the wait, so a failed relocation shows up as a timeout in await.
        XmSysManager.getInstance().xmReLocateCountry(new OnXmListener<String>() { // the account's server: China's
            @Override public void onSuc(String code) { done[0] = true; }
            @Override public void onErr(XmErrInfo info) { }
        });
        MainScreenTest.await(() -> done[0]);
        V2MainActivity main = Robolectric.buildActivity(V2MainActivity.class).setup().get();
        // The add button is looked up only after the main screen has loaded its layout.
        MainScreenTest.await(() -> main.findViewById(R.id.v2_tv_addlayout) != null);
        main.findViewById(R.id.v2_tv_addlayout).performClick();
        // The dialog asks about the bind country; OK accepts it and opens the type list.
        MainScreenTest.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        RecyclerView typeList = next(main, AddDevice_ChoiceTypeActivity.class).findViewById(R.id.vList);
        assertEquals(3, typeList.getAdapter().getItemCount()); // camera, 4G camera, help
    }

    @Test
    public void cameraThenWiredOpensTheLanSearch() throws Exception {
        Bind.login();
        // Set directly instead of through the main screen, so the type list gets the same three
        // rows as in the China test.
        FragmentDeviceListV3.currentDeviceUid = "CN";
        Activity types = Robolectric.buildActivity(AddDevice_ChoiceTypeActivity.class).setup().get();
        RecyclerView typeList = types.findViewById(R.id.vList);
        assertEquals(3, typeList.getAdapter().getItemCount()); // camera, 4G camera, help

        clickRow(types, 0);
        Activity ways = next(types, AddDeviceChoiceWayActivity.class);
        RecyclerView wayList = ways.findViewById(R.id.vList);
        assertEquals(4, wayList.getAdapter().getItemCount()); // Wi-Fi, hot spot, wired, QR code

        // Row 2 is wired, in the order of the four rows above.
        clickRow(ways, 2);
        Activity guide = next(ways, BindManualActivity.class);
        assertEquals(guide.getString(R.string.add_wired), ((TextView) guide.findViewById(R.id.vTitle)).getText().toString());
        guide.findViewById(R.id.vNext).performClick();
        next(guide, AddDeviceByWiredTipActivity.class);
    }
}
