package app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelrelio.entity.web.LogEventEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import app.eventreport.BigDataEventReporter;
import app.eventreport.CommonParamsBuilder;
import app.eventreport.PwEventStatistic;
import app.netconfig.NetConfigManager;
import app.stats.LoginAction;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import report.KeyValue;

/** A recorded statistic is built into an event and sent by the reporter to the big-data server. */
@RunWith(RobolectricTestRunner.class)
public class EventStatsTest {

    @Test
    public void recordedActionIsSentToTheServer() throws Exception {
        LoginAction login = new LoginAction();
        login.begin(new KeyValue("username", "ann@example.com"), new KeyValue("log", "begin"));
        assertTrue(login.finish(false, new KeyValue("userid", "42")));
        assertEquals(42, login.userId);

        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"code\":0}"));
            server.start();
            Context c = RuntimeEnvironment.getApplication();
            NetConfigManager.getSdkPrefs(c).edit()
                    .putString(NetConfigManager.KEY_BIG_DATA_URL, server.url("/event/").toString()).commit();

            PwEventStatistic statistic = new PwEventStatistic();
            statistic.registerReporter2("BigDataEventReporter", new BigDataEventReporter());
            LogEventEntity event = new CommonParamsBuilder(c).putString("username", login.username)
                    .putString("log", login.getLog()).buildEvent("Login", System.currentTimeMillis());
            assertEquals("1", statistic.reportEvent2("Login", event));

            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/event/", request.getPath());
            assertTrue(request.getBody().readUtf8().contains("ann@example.com"));
        }
    }
}
