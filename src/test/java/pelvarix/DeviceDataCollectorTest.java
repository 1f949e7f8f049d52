/*
 * Under Robolectric, checks that fetching the advertising id from the bound identifier service
 * stores that service's id and flag in the DeviceDataCollector singleton. It also checks that a
 * fetch with nothing bound fails and leaves the stored id unchanged.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceDataCollectorTest
{
    private final DeviceDataCollector collector = DeviceDataCollector.getInstance();

    @Test
    public void fetchWithoutPlayServicesStoresTheServicesIdAndFlag() throws Exception
    {
        Harness.bindIdentifierService("fallback-id", true);
        Harness.fetchAdvertisingId();
        assertEquals("fallback-id", collector.getAdvertisingId());
        assertTrue(collector.isLimitAdTrackingEnabled());

        // A second bind with other values shows that a fetch overwrites both stored values,
        // including switching the flag back to false.
        Harness.bindIdentifierService("fallback-id-2", false);
        Harness.fetchAdvertisingId();
        assertEquals("fallback-id-2", collector.getAdvertisingId());
        assertFalse(collector.isLimitAdTrackingEnabled());
    }

    @Test
    public void fetchWithoutServiceThrowsAndKeepsTheStoredId() throws Exception
    {
        // This is read before the fetch because the singleton may still hold an id from an earlier
        // test in the same JVM.
        String stored = collector.getAdvertisingId();
        try
        {
            Harness.fetchAdvertisingId();
            fail("fetch without an identifier service returned");
        }
        catch (ExecutionException expected)
        {
            assertEquals(stored, collector.getAdvertisingId());
        }
    }
}
