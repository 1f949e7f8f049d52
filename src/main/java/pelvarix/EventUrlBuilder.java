/*
 * Builds the HTTPS GET URL for one event. The constructor appends fixed SDK parameters, the
 * license key, an optional cuid, a millisecond timestamp, and device and session data read from
 * DeviceDataCollector and SessionTimer. addEvent then appends the event name and JSON payload, and
 * toString returns the encoded URL.
 */
package pelvarix;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import java.util.Locale;

public class EventUrlBuilder
{
    private Context context;
    private Uri.Builder uriBuilder;
    private String licenseKey;

    public EventUrlBuilder(Context ctx, String key, String cuid)
    {
        this.uriBuilder = new Uri.Builder().scheme("https").authority("events.tracking.example").path("et/").appendQueryParameter("sdkn", "a").appendQueryParameter("sdkv", "1.0.0").appendQueryParameter("en", "UTF-8");

        this.context = ctx;
        this.licenseKey = key;
        this.uriBuilder.appendQueryParameter("lk", this.licenseKey);

        if (cuid != null) {
            this.uriBuilder.appendQueryParameter("cuid", cuid);
        }

	    // Locale.US keeps the digits plain ASCII whatever the device locale.
	    this.uriBuilder.appendQueryParameter("t", String.format(Locale.US, "%d", System.currentTimeMillis()));

	    // The session id is the advertising id followed by the session start in milliseconds, e.g.
	    // id "abc" and start 5000 give "abc5000". Calling getSessionStart here also updates the
	    // timer's last-activity time.
	    String seid = DeviceDataCollector.getInstance().getAdvertisingId() + SessionTimer.getInstance().getSessionStart();
	    this.uriBuilder.appendQueryParameter("seid", seid);

	    this.uriBuilder.appendQueryParameter("gaid", DeviceDataCollector.getInstance().getAdvertisingId());

	    // The flag is sent as 1 or 0.
	    this.uriBuilder.appendQueryParameter("atl", String.format(Locale.US, "%d", DeviceDataCollector.getInstance().isLimitAdTrackingEnabled() ? 1 : 0));
	    this.uriBuilder.appendQueryParameter("ctd", DeviceDataCollector.getDeviceInfo());
    }

    public EventUrlBuilder addEvent(String eventKey, JSONObject payLoad)
    {
        this.uriBuilder.appendQueryParameter("ev", eventKey);
        // payLoad must not be null; its JSON text is URI-encoded by the builder.
        this.uriBuilder.appendQueryParameter("pl", payLoad.toString());
        return this;
    }

    @Override
    public String toString()
    {
        return this.uriBuilder.build().toString();
    }
}
