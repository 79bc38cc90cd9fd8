package shared;

import static org.junit.Assert.assertEquals;

import bus.EventBus;
import bus.EventSubscriber;
import events.AlarmSwitchEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Posted events reach every registered subscriber, anonymous ones too, until it unregisters. */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    @Test
    public void anonymousSubscriberGetsEventsUntilUnregistered() {
        int[] got = {0};
        EventSubscriber subscriber = new EventSubscriber() {
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void onMessageEvent(AlarmSwitchEvent event) {
                got[0] = event.getCameraId();
            }
        };
        EventBus.getInstance().register(subscriber);
        AlarmSwitchEvent event = new AlarmSwitchEvent();
        event.setCameraId(42);
        EventBus.getDefault().post(event);
        assertEquals(42, got[0]);

        EventBus.getInstance().unregister(subscriber);
        event.setCameraId(7);
        EventBus.getInstance().post(event);
        assertEquals(42, got[0]);
    }
}
