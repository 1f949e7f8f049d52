/*
 * Gives the host app a shared entry point that keeps a context and license key in static fields
 * and hands out Tracker objects bound to them. Each Tracker send call first starts a worker thread
 * that refreshes the advertising id in DeviceDataCollector. It then posts the real work to the
 * main looper, where an EventUrlBuilder assembles a GET URL and a SendEventAsyncTask sends it. The
 * launch event also resets SessionTimer before building its URL, so its session id starts fresh. A
 * license key must be set through getInstance or setLicenseKey before newTracker is called, or no
 * tracker is made.
 */
package com.pelvarix.dmp;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;

import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pelvarix.DeviceDataCollector;
import pelvarix.EventUrlBuilder;
import pelvarix.SendEventAsyncTask;
import pelvarix.SessionTimer;
import pelvarix.PelvarixLogger;

public class PelvarixAnalytics
{
    /**
     * Static state shared by every caller: the last getInstance or setter call wins, and trackers
     * made earlier keep the values they copied.
     */
    private static Context appContext = null;
    private static String licenseKey = null;
    /**
     * Created eagerly when the class loads, so every getInstance overload returns this same
     * object.
     */
    private static PelvarixAnalytics instance = new PelvarixAnalytics();

    private PelvarixAnalytics() {
        PelvarixLogger.logDebug("PelvarixAnalytics", "new PelvarixAnalytics");
    }

    public static PelvarixAnalytics getInstance(Context ctx, String licenseKey) {
        PelvarixAnalytics.appContext = ctx;
        PelvarixAnalytics.licenseKey = licenseKey;
        return instance;
    }

    /**
     * Leaves any previously stored license key in place, so newTracker only succeeds after a key
     * was set elsewhere.
     */
    public static PelvarixAnalytics getInstance(Context ctx) {
        PelvarixAnalytics.appContext = ctx;
        return instance;
    }

    public void setLicenseKey(String licenseKey) {
        PelvarixAnalytics.licenseKey = licenseKey;
    }

    public void setContext(Context ctx) {
        PelvarixAnalytics.appContext = ctx;
    }

    public Tracker newTracker() {
        PelvarixLogger.logDebug("PelvarixAnalytics", "call  newTracker()");

        // Returns null rather than a tracker when no key has been set, so callers must check the
        // result; the context is not checked and reaches Tracker as it is.
        if (PelvarixAnalytics.licenseKey == null) {
            PelvarixLogger.logError("PelvarixAnalytics", "PelvarixAnalytics.licenseKey == null");
            return null;
        }

        // Copies the current static context and key into the tracker, so later setter calls do not
        // affect trackers already made.
        return new Tracker(PelvarixAnalytics.appContext, PelvarixAnalytics.licenseKey);
    }

    /**
     * Non-static inner class, so each instance also holds a reference to the enclosing singleton.
     */
    public class Tracker {
        private Context trackerContext = null;
        private String licenseKey = null;

        private Tracker(Context ctx, String licenseKey) {
            this.trackerContext = ctx;
            this.licenseKey = licenseKey;
        }

        /**
         * Picks the language tag from the configuration's locale: Taiwan or traditional Chinese
         * give zh_TW, simplified Chinese gives zh_CN, and any other locale, e.g. French, falls
         * back to en_US.
         */
        public JSONObject getLaunchEventPayLoad() {
            JSONObject ret = new JSONObject();
            try
            {
                Resources res = this.trackerContext.getResources();
                Configuration config = res.getConfiguration();
                if ((config.locale.equals(Locale.TAIWAN)) || (config.locale.equals(Locale.TRADITIONAL_CHINESE)))
                {
                    ret.put("lang", "zh_TW");
                }
                else if (config.locale.equals(Locale.SIMPLIFIED_CHINESE))
                {
                    ret.put("lang", "zh_CN");
                }
                else
                {
                    ret.put("lang", "en_US");
                }
            } catch (JSONException e)
            {
                // On a JSON failure the object built so far is still returned, possibly with no
                // lang entry.
                PelvarixLogger.logException("PelvarixAnalytics.Tracker", "getLaunchEventPayLoad throw Exception", e);
            }
            return ret;
        }

        public void sendLaunchEvent(final String cuid) {
            runInBackgroundThread(new Runnable() { public void run() {
                try {
                    // The reset runs before the URL is built, so the seid uses a new session start
                    // rather than one carried over from earlier events.
                    SessionTimer.getInstance().resetSession();

                    String url = new EventUrlBuilder(PelvarixAnalytics.Tracker.this.trackerContext, PelvarixAnalytics.Tracker.this.licenseKey, cuid).addEvent("launch", getLaunchEventPayLoad()).toString();
                    PelvarixLogger.logDebug("PelvarixAnalytics.Tracker", "sendLaunchEvent URL:" + url);

                    // A malformed URL string or any builder failure is caught below and only
                    // logged, so the event is dropped without telling the caller.
                    new SendEventAsyncTask().execute(new URL(url));

                } catch (Exception e)
                {
                    PelvarixLogger.logException("PelvarixAnalytics.Tracker", "sendLaunchEvent throw Exception", e);
                }
            }});
        }

        public void sendLaunchEvent() {
            // A null cuid makes EventUrlBuilder leave out the cuid parameter.
            sendLaunchEvent(null);
        }

        public void sendEvent(final String eventName, final JSONObject payload, final String cuid) {
            runInBackgroundThread(new Runnable() { public void run() {
                try {
                    // Unlike the launch event, this does not reset the session, so SessionTimer
                    // decides from the time since the last event whether the session continues.
                    String url = new EventUrlBuilder(PelvarixAnalytics.Tracker.this.trackerContext, PelvarixAnalytics.Tracker.this.licenseKey, cuid).addEvent(eventName, payload).toString();
                    PelvarixLogger.logDebug("PelvarixAnalytics.Tracker", "sendEvent URL:" + url);

                    new SendEventAsyncTask().execute(new URL(url));
                } catch (Exception e) {
                    PelvarixLogger.logException("PelvarixAnalytics.Tracker", "sendEvent throw Exception", e);
                }
            }});
        }

        public void sendEvent(String eventName, JSONObject payload) {
            sendEvent(eventName, payload, null);
        }

        // Fetches the advertising id on a worker thread, then runs the task on the main thread
        private void runInBackgroundThread(final Runnable task) {
            new Thread(new Runnable() {
                public void run() {
                    try
                    {
                        // The fetch blocks this worker thread; if it fails, the failure is logged
                        // and the task still runs with whatever id was stored before.
                        DeviceDataCollector.getInstance().fetchAdvertisingId(PelvarixAnalytics.Tracker.this.trackerContext);
                    } catch (Exception e)
                    {
                        PelvarixLogger.logException("PelvarixAnalytics.Tracker", "DeviceDataCollector.getInstance().fetchAdvertisingId(ctx); return Exception", e);
                    }

                    try
                    {
                        // Posting to the main looper makes the task, including its
                        // SendEventAsyncTask.execute call, run on the main thread, and only after
                        // the id fetch has finished.
                        new Handler(PelvarixAnalytics.Tracker.this.trackerContext.getMainLooper()).post(task);
                    }
                    catch (Exception e) {
                    PelvarixLogger.logException("PelvarixAnalytics.Tracker", "go back main thread throw Exception", e);
                }}
            }).start();
        }
    }
}
