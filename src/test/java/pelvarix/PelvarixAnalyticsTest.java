/*
 * Checks that the analytics singleton gives a tracker only once a licence key is set. It also
 * checks that the launch payload's lang is zh_TW or zh_CN for those exact locales, while zh-HK
 * falls back to en_US.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.pelvarix.dmp.PelvarixAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PelvarixAnalyticsTest
{
    @Test
    public void newTrackerNeedsALicenseKey()
    {
        PelvarixAnalytics analytics = PelvarixAnalytics.getInstance(RuntimeEnvironment.getApplication());
        analytics.setLicenseKey(null);
        assertNull(analytics.newTracker());
        analytics.setLicenseKey("key-1");
        assertNotNull(analytics.newTracker());
    }

    @Test
    public void launchPayloadNamesOnlyTheExactChineseLocales() throws Exception
    {
        // Each row holds a Robolectric qualifier and the expected lang. The qualifier doubles as
        // the assertion message, so a failure names the locale that broke.
        String[][] cases = { { "zh-rTW", "zh_TW" }, { "zh-rCN", "zh_CN" }, { "zh-rHK", "en_US" } };
        for (String[] c : cases)
        {
            RuntimeEnvironment.setQualifiers(c[0]);
            PelvarixAnalytics.Tracker tracker = PelvarixAnalytics.getInstance(RuntimeEnvironment.getApplication(), "key-1").newTracker();
            assertEquals(c[0], c[1], tracker.getLaunchEventPayLoad().getString("lang"));
        }
    }
}
