/*
 * Shared helpers for the Robolectric tests. They register a binder for the identifier-service bind
 * intent and run a fetch on a worker thread. Meanwhile they keep the main looper turning so that
 * callbacks posted to it reach their targets.
 */
package pelvarix;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import gms.AdvertisingIdService;

import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

final class Harness
{
    /**
     * Runs the main looper's due tasks, where bindService and the SDK's handlers deliver, until
     * done holds, for at most 20 seconds.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException
    {
        // 2000 rounds with a 10 ms sleep give the 20-second cap. On timeout the loop returns
        // quietly, so the caller's next step is what fails.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++)
        {
            // The worker thread can't run main-looper tasks itself, so unless this thread idles
            // the looper, the bind callback never arrives.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Lets the application's bindService reach the identifier-service stand-in. */
    static void bindIdentifierService(String id, boolean limitAdTracking)
    {
        // The action and package must match the intent AdvertisingIdFallback binds with, or
        // Robolectric won't route the bind to this binder.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new AdvertisingIdService(id, limitAdTracking));
    }

    /** Fetches on a worker thread, as the tracker does, and rethrows what the fetch threw. */
    static void fetchAdvertisingId() throws Exception
    {
        final Context app = RuntimeEnvironment.getApplication();
        FutureTask<Void> fetch = new FutureTask<>(() -> {
            DeviceDataCollector.getInstance().fetchAdvertisingId(app);
            return null;
        });
        new Thread(fetch).start();
        idleUntil(fetch::isDone);
        // get rethrows the fetch's exception wrapped in ExecutionException, which is what
        // DeviceDataCollectorTest expects.
        fetch.get();
    }
}
