package shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import app.handler.HandlerThreadHelper;
import app.handler.Liveness;
import app.timer.CountTimer;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import task.TaskExecutor;

/** Background work: tasks run off the main thread, timers tick until stopped, messages reach live targets only. */
@RunWith(RobolectricTestRunner.class)
public class TaskAndTimerTest {

    @Test
    public void submittedTaskRunsOffTheMainThread() throws Exception {
        AtomicReference<Thread> ran = new AtomicReference<>();
        TaskExecutor.TaskFuture f = TaskExecutor.submit(() -> ran.set(Thread.currentThread()));
        f.get(5, TimeUnit.SECONDS);
        assertTrue(f.isDone());
        assertNotSame(Looper.getMainLooper().getThread(), ran.get());
    }

    @Test
    public void repeatingTimerTicksUntilStopped() {
        int[] ticks = {0};
        CountTimer timer = new CountTimer(false, "test") {
            @Override
            public void onTick() {
                ticks[0]++;
            }
        };
        timer.start(1000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(3, ticks[0]);
        timer.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(3, ticks[0]);
    }

    @Test
    public void cancelledTimerTicksNoMoreAndKeepsNoThreadOfItsOwn() {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        int[] ticks = {0};
        CountTimer timer = new CountTimer(false, "test") {
            @Override
            public void onTick() {
                ticks[0]++;
            }
        };
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertFalse(t.getName(), t.getName().startsWith("Timer-") && !before.contains(t));
        }
        timer.start(1000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        timer.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, ticks[0]);
    }

    static class Target implements Liveness {
        volatile boolean active = true;

        @Override
        public boolean isActive() {
            return active;
        }
    }

    @Test
    public void messagesReachTheCallbackOnlyWhileTheTargetIsActive() throws Exception {
        Target target = new Target();
        AtomicReference<Object> got = new AtomicReference<>();
        CountDownLatch handled = new CountDownLatch(1);
        HandlerThreadHelper<Target> h = HandlerThreadHelper.create(target, new HandlerThreadHelper.HandlerCallback<Target>() {
            @Override
            public boolean handleMessage(Target t, Message msg) {
                got.set(t);
                handled.countDown();
                return true;
            }
        });
        h.sendEmptyMessage(1);
        assertTrue(handled.await(5, TimeUnit.SECONDS));
        assertSame(target, got.get());

        target.active = false;
        got.set(null);
        CountDownLatch after = new CountDownLatch(1);
        h.sendEmptyMessage(2);
        h.post(after::countDown);
        assertFalse(after.await(300, TimeUnit.MILLISECONDS));
        assertNull(got.get());
        h.getLooper().quit();
    }
}
