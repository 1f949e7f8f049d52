/*
 * Takes ExampleActivity through its lifecycle with the identifier service bound, then turns the
 * main looper until the collector has recorded the launch and purchase events, and requires
 * exactly two.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;

import app.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tracking.EventCollector;

/**
 * Runs the example under Robolectric with both stand-ins; the collector prints what it receives.
 * Not a test of its own: run it with mvn -q test -Dtest=RunExample.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample
{
    @Test
    public void run() throws Exception
    {
        // try-with-resources closes the listening socket even when the assertion fails, which
        // frees the proxy port for later tests.
        try (EventCollector collector = new EventCollector())
        {
            Harness.bindIdentifierService("example-advertising-id", false);
            Robolectric.buildActivity(ExampleActivity.class).setup();
            Harness.idleUntil(() -> collector.events.size() == 2);
            assertEquals(2, collector.events.size());
        }
    }
}
