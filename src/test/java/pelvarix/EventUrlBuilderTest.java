/*
 * Fetches the advertising id from the bound service and fixes the build's manufacturer and model.
 * It then builds event URLs with EventUrlBuilder and reads them back parameter by parameter. It
 * also checks that a null cuid leaves that parameter out and that a Persian default locale still
 * yields ASCII digits.
 */
package pelvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class EventUrlBuilderTest
{
    @Test
    public void urlCarriesKeyCuidSessionDeviceAndEvent() throws Exception
    {
        Harness.bindIdentifierService("url-id", true);
        Harness.fetchAdvertisingId();
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("X1");

        Uri uri = Uri.parse(new EventUrlBuilder(RuntimeEnvironment.getApplication(), "key-1", "user-1").addEvent("tap", new JSONObject().put("x", 1)).toString());
        assertEquals("key-1", uri.getQueryParameter("lk"));
        assertEquals("user-1", uri.getQueryParameter("cuid"));
        // The session id is the advertising id with the session start millis appended, so a start
        // of 123 would give url-id123.
        assertEquals("url-id" + SessionTimer.getInstance().getSessionStart(), uri.getQueryParameter("seid"));
        assertEquals("url-id", uri.getQueryParameter("gaid"));
        assertEquals("1", uri.getQueryParameter("atl"));
        // This is the manufacturer and the model joined by an underscore.
        assertEquals("Acme_X1", uri.getQueryParameter("ctd"));
        assertEquals("tap", uri.getQueryParameter("ev"));
        assertEquals("{\"x\":1}", uri.getQueryParameter("pl"));

        assertNull(Uri.parse(new EventUrlBuilder(RuntimeEnvironment.getApplication(), "key-1", null).toString()).getQueryParameter("cuid"));

        // A fa-IR default locale formats numbers with Persian digits, so these checks show that t
        // and atl are still written with ASCII digits.
        Locale.setDefault(new Locale("fa", "IR"));
        uri = Uri.parse(new EventUrlBuilder(RuntimeEnvironment.getApplication(), "key-1", null).toString());
        assertTrue(uri.getQueryParameter("t").matches("[0-9]+"));
        assertEquals("1", uri.getQueryParameter("atl"));
    }
}
