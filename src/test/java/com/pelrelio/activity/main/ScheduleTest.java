package com.pelrelio.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSchedule;
import com.nordaren.core.model.XmScheduleDetails;
import com.nordaren.core.sys.XmSysManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.pelrelio.R;
import com.pelrelio.activity.main.schedule.ScheduleActivity;
import com.pelrelio.activity.main.schedule.ScheduleDetailsActivity;
import com.pelrelio.widget.switchbtn.PwSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** A camera's schedule: the list of its periods and editing one. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Test
    public void theScheduleListsItsPeriodsAndAnEditedPeriodIsSavedOnTheCamera() throws Exception {
        XmDevice camera = firstCamera("schedule1");
        XmScheduleDetails period = new XmScheduleDetails();
        period.setStartMinute(8 * 60);
        period.setEndMinute(17 * 60);
        period.setMonday(1);
        List<XmScheduleDetails> items = new ArrayList<>();
        items.add(period);
        ScheduleActivity list = openSchedule(camera, items);
        RecyclerView rows = list.findViewById(R.id.vRecyclerView);
        MainScreenTest.await(() -> rows.getChildCount() == 1);
        assertEquals("08:00-17:00", ((TextView) rows.getChildAt(0).findViewById(R.id.vTime)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.vItemAll).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(ScheduleDetailsActivity.class.getName(), edit.getComponent().getClassName());
        ScheduleDetailsActivity details = Robolectric.buildActivity(ScheduleDetailsActivity.class, edit).setup().get();
        TextView off = details.findViewById(R.id.vOffTime);
        MainScreenTest.await(() -> "17:00".equals(off.getText().toString()));
        details.onSizeChanged(1, 18 * 60);
        details.findViewById(R.id.vMore).performClick();
        MainScreenTest.await(() -> shadowOf(details).getResultCode() == 1001);
        XmSchedule saved = shadowOf(details).getResultIntent().getParcelableExtra("schedule");
        assertEquals(18 * 60, saved.getItems().get(0).getEndMinute());
    }

    @Test
    public void aPeriodAddedWithTheAddButtonShowsInTheList() throws Exception {
        XmDevice camera = firstCamera("schedule2");
        ScheduleActivity list = openSchedule(camera, new ArrayList<>());
        RecyclerView rows = list.findViewById(R.id.vRecyclerView);
        MainScreenTest.await(() -> list.findViewById(R.id.tvAdd).hasOnClickListeners());

        list.findViewById(R.id.tvAdd).performClick();
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        ScheduleDetailsActivity details = Robolectric.buildActivity(ScheduleDetailsActivity.class, add.intent).setup().get();
        MainScreenTest.await(() -> details.findViewById(R.id.vMore).hasOnClickListeners());
        details.findViewById(R.id.vMore).performClick();
        MainScreenTest.await(() -> shadowOf(details).getResultCode() == 1001);
        shadowOf(list).receiveResult(add.intent, 1001, shadowOf(details).getResultIntent());
        MainScreenTest.await(() -> rows.getChildCount() == 1);
        assertEquals("09:00-18:00", ((TextView) rows.getChildAt(0).findViewById(R.id.vTime)).getText().toString());
    }

    @Test
    public void eachPeriodsRowShowsThatPeriodsOnOrOff() throws Exception {
        XmDevice camera = firstCamera("schedule3");
        List<XmScheduleDetails> items = new ArrayList<>();
        for (int hour = 8; hour <= 10; hour++) {
            XmScheduleDetails period = new XmScheduleDetails();
            period.setStartMinute(hour * 60);
            period.setEndMinute(hour * 60 + 30);
            period.setMonday(1);
            period.setActive(hour == 9 ? 0 : 1); // 09:00-09:30 is off, the others on
            items.add(period);
        }
        ScheduleActivity list = openSchedule(camera, items);
        RecyclerView rows = list.findViewById(R.id.vRecyclerView);
        MainScreenTest.await(() -> rows.getChildCount() == 3);
        // the rows again, now bound to the views the first binding made
        list.adapter.notifyDataSetChanged();
        MainScreenTest.await(() -> !rows.isLayoutRequested());
        for (int i = 0; i < 3; i++) {
            TextView time = rows.getChildAt(i).findViewById(R.id.vTime);
            PwSwitch on = rows.getChildAt(i).findViewById(R.id.vSwitch);
            assertEquals(time.getText().toString(), !time.getText().toString().startsWith("09"), on.getState());
        }
    }

    /** Opens the camera's schedule list with these periods. */
    private static ScheduleActivity openSchedule(XmDevice camera, List<XmScheduleDetails> items) {
        XmSchedule schedule = new XmSchedule();
        schedule.setCameraId(camera.getmCameraId());
        schedule.setItems(items);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class).putExtra("schedule", schedule);
        return Robolectric.buildActivity(ScheduleActivity.class, open).setup().get();
    }

    /** Logs the account in and gives the first camera of its list on the server. */
    private static XmDevice firstCamera(String account) throws Exception {
        MainScreenTest.login(account);
        XmDevice[] cam = new XmDevice[1];
        XmSysManager.getInstance().xmGetDeviceListFromServer(XmSysManager.getInstance().xmGetCurAccount().getmUsername(),
                new OnXmListener<List<XmDevice>>() {
                    public void onSuc(List<XmDevice> list) { cam[0] = list.get(0); }
                    public void onErr(XmErrInfo e) { }
                });
        MainScreenTest.await(() -> cam[0] != null);
        return cam[0];
    }
}
