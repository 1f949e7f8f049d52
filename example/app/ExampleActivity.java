/*
 * Everything runs once in onCreate after the superclass call: the licence-keyed singleton builds a
 * tracker, which sends the launch event and then the custom event. RunExample drives this activity
 * and waits for exactly these two events at the collector.
 */
package app;

import android.app.Activity;
import android.os.Bundle;

import com.pelvarix.dmp.PelvarixAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's part, as an app that embeds the SDK does it: a tracker with a licence key, a launch
 * event with a cuid and one custom event with a JSON payload.
 */
public class ExampleActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PelvarixAnalytics.Tracker tracker = PelvarixAnalytics.getInstance(getApplicationContext(), "example-licence-key").newTracker();
        tracker.sendLaunchEvent("example-user");
        try
        {
            tracker.sendEvent("purchase", new JSONObject().put("item", "book").put("price", 12), "example-user");
        }
        catch (JSONException e)
        {
            // onCreate can't declare the checked JSONException that JSONObject.put names, so it is
            // rethrown wrapped in an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
