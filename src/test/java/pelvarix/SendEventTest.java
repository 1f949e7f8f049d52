/*
 * Sends events through a real tracker to the local collector, which receives the SDK's HTTPS
 * requests through the configured proxy. Each test checks the decoded query parameters. A new
 * collector is opened before each test and closed after it, so the port and the event list start
 * fresh.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvarix.dmp.PelvarixAnalytics;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import tracking.EventCollector;

@RunWith(RobolectricTestRunner.class)
public class SendEventTest
{
    private EventCollector collector;
    private PelvarixAnalytics.Tracker tracker;

    @Before
    public void setUp() throws Exception
    {
        // The collector is opened before the tracker exists, so the port is already listening when
        // the first request goes out.
        collector = new EventCollector();
        Harness.bindIdentifierService("send-id", true);
        tracker = PelvarixAnalytics.getInstance(RuntimeEnvironment.getApplication(), "key-1").newTracker();
    }

    @After
    public void tearDown() throws Exception
    {
        collector.close();
    }

    private Map<String, String> firstEvent() throws Exception
    {
        Harness.idleUntil(() -> !collector.events.isEmpty());
        // If no event arrives within 20 seconds, get(0) throws and the test fails.
        return collector.events.get(0);
    }

    @Test
    public void launchEventReachesTheBackEnd() throws Exception
    {
        tracker.sendLaunchEvent("user-1");
        Map<String, String> event = firstEvent();
        assertEquals("launch", event.get("ev"));
        assertEquals("en_US", new JSONObject(event.get("pl")).getString("lang"));
        assertEquals("key-1", event.get("lk"));
        assertEquals("user-1", event.get("cuid"));
        assertEquals("send-id", event.get("gaid"));
        assertEquals("1", event.get("atl"));
        // Only the prefix is checked here, because the rest is the session start, as
        // EventUrlBuilderTest shows in full.
        assertTrue(event.get("seid").startsWith("send-id"));
    }

    @Test
    public void customEventReachesTheBackEndWithoutCuid() throws Exception
    {
        tracker.sendEvent("purchase", new JSONObject().put("item", "book"));
        Map<String, String> event = firstEvent();
        assertEquals("purchase", event.get("ev"));
        assertEquals("{\"item\":\"book\"}", event.get("pl"));
        assertFalse(event.containsKey("cuid"));
    }

    @Test
    public void eventWithoutPayloadIsDropped() throws Exception
    {
        tracker.sendEvent("broken", null);
        // A null payload sends nothing. Waiting for the SDK's failure log line gives the send time
        // to happen before the test checks that nothing arrived.
        Harness.idleUntil(() -> ShadowLog.getLogsForTag("PELVARIX-DMP").stream().anyMatch(log -> log.msg.endsWith("sendEvent throw Exception")));
        assertTrue(collector.events.isEmpty());
    }
}
