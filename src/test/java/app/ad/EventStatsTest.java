package app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.xm.logger_lib.LogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import app.netconfig.NetConfigManager;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import report.KeyValue;
import report.LogReporter;

/** A reported action is recorded in its statistic and sent as an event to the big-data server. */
@RunWith(RobolectricTestRunner.class)
public class EventStatsTest {

    @Test
    public void finishedActionIsSentToTheServer() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Only one answer is queued, so the event has to go out in a single request.
            server.enqueue(new MockResponse().setBody("{\"code\":0}"));
            server.start();
            Context c = RuntimeEnvironment.getApplication();
            NetConfigManager.getInstance().init(c);
            // commit rather than apply, so the URL is stored before the report reads it.
            NetConfigManager.getSdkPrefs(c).edit()
                    .putString(NetConfigManager.KEY_BIG_DATA_URL, server.url("/event/").toString()).commit();

            LogReporter.begin(LogAction.Login, new KeyValue("username", "ann@example.com"));
            // A successful end sends the event, and the values given at begin go in the same body.
            LogReporter.end(LogAction.Login, true, new KeyValue("userid", "42"));

            // Waits up to 5 s because the event is sent off the test thread. A null request fails
            // at getPath.
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/event/", request.getPath());
            String body = request.getBody().readUtf8();
            // The escaped quotes mean the body holds JSON as a string, with userId carried as the
            // number 42.
            assertTrue(body, body.contains("Login") && body.contains("ann@example.com") && body.contains("\\\"userId\\\":42"));
        }
    }
}
