/*
 * Holds the device's advertising id and limit-ad-tracking flag in a process-wide singleton that
 * fetchAdvertisingId refreshes and EventUrlBuilder reads for every URL. The id comes from Google
 * Play services' AdvertisingIdClient when its classes are present, otherwise from
 * AdvertisingIdFallback. Getters and setters are synchronized so that a fetch on a worker thread
 * and URL building on the main thread see consistent values.
 */
package pelvarix;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class DeviceDataCollector
{

    private static DeviceDataCollector instance = new DeviceDataCollector();

    private DeviceDataCollector() {}

    public static DeviceDataCollector getInstance() {
        return instance;
    }

    /**
     * Initial value, returned by getAdvertisingId until a fetch stores an id.
     */
    private String advertisingId = "00000000-0000-0000-0000-000000000000";
    private boolean limitAdTracking = false;

    public synchronized String getAdvertisingId()
    {
        return advertisingId;
    }

    private synchronized void setAdvertisingId(String s)
    {
        PelvarixLogger.logDebug("DeviceDataCollector", "set advertisingId:" + s);

        advertisingId = s;
    }

    private synchronized void enableLimitAdTracking()
    {
        limitAdTracking = true;
    }

    private synchronized void disableLimitAdTracking() {
        limitAdTracking = false;
    }

    public synchronized boolean isLimitAdTrackingEnabled() {
        return limitAdTracking;
    }

    /**
     * Checks only that the Play services library is on the classpath, not that the services are
     * installed or usable on the device.
     */
    public boolean isGooglePlayServicesClassPresent()
    {
        try
        {
            Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * getAdvertisingIdInfo must not be called on the main thread, which is why Tracker calls this
     * method from a worker thread.
     */
    public void fetchAdvertisingId(final Context ctx) throws Exception
    {
        PelvarixLogger.logDebug("DeviceDataCollector", "fetchAdvertisingId");

        if (isGooglePlayServicesClassPresent())
        {
            PelvarixLogger.logDebug("DeviceDataCollector", "isGooglePlayServicesClassPresent return true");

            // The availability result is only logged; the code asks for the id whatever it says.
            PelvarixLogger.logDebug("DeviceDataCollector", "isGooglePlayServicesAvailable return:"+GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx));


            AdvertisingIdClient.Info adInfo = null;
            try
            {
                // Any Exception is logged and leaves adInfo null, so the stored id and flag stay
                // unchanged.
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);

            } catch (Exception exception)
            {
                PelvarixLogger.logException("DeviceDataCollector", "com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo return Exception", exception);
            } catch (NoClassDefFoundError exception)
            {
                //java.lang.NoClassDefFoundError: com.google.android.gms.ads.identifier.AdvertisingIdClient

                PelvarixLogger.logException("DeviceDataCollector", "com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo return NoClassDefFoundError", exception);

                AdvertisingIdFallback.Info fallbackInfo = AdvertisingIdFallback.getInfo(ctx);
                setAdvertisingId(fallbackInfo.getId());
                if (fallbackInfo.isLimitAdTrackingEnabled())
                {
                    enableLimitAdTracking();
                } else
                {
                    disableLimitAdTracking();
                }

                // Returns here because the fallback has already stored the id and flag.
                return;
            }

            if (adInfo != null)
            {
                setAdvertisingId(adInfo.getId());
                if (adInfo.isLimitAdTrackingEnabled())
                {
                    enableLimitAdTracking();
                } else
                {
                    disableLimitAdTracking();
                }
            }

        }
        else
        {
        	PelvarixLogger.logDebug("DeviceDataCollector", "isGooglePlayServicesClassPresent return false");

        	AdvertisingIdFallback.Info adInfo = AdvertisingIdFallback.getInfo(ctx);
            setAdvertisingId(adInfo.getId());
            if (adInfo.isLimitAdTrackingEnabled())
            {
                enableLimitAdTracking();
            } else
            {
                disableLimitAdTracking();
            }
        }
    }

    public static String getDeviceInfo()
    {
        String manufacturer = Build.MANUFACTURER;

        String model = Build.MODEL;
        // Joins maker and model with an underscore, e.g. "Maker" and "M1" give "Maker_M1".
        return manufacturer + "_" + model;
    }
}
