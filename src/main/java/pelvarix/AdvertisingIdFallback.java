/*
 * Binds to the Play services identifier service by intent and waits on a latch for the connection
 * callback to hand over its binder. It then makes two raw binder transactions, one for the id and
 * one for the limit-ad-tracking flag, and unbinds whatever happens once the bind succeeds. The
 * connection callback arrives on the main thread, so a caller blocking that thread would always
 * hit the ten-second timeout.
 */
package pelvarix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id without the Play services library, by asking the device's identifier
 * service itself. Blocks while waiting for the service, so it must not be called on the main thread.
 */
public class AdvertisingIdFallback
{
    private static final String TOKEN = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static class Info
    {
        private final String id;
        private final boolean limitAdTracking;

        private Info(String id, boolean limitAdTracking)
        {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId()
        {
            return id;
        }

        public boolean isLimitAdTrackingEnabled()
        {
            return limitAdTracking;
        }
    }

    /**
     * Throws when the service can't be bound or gives no binder within 10 seconds.
     */
    public static Info getInfo(Context ctx) throws Exception
    {
        // A one-element array lets the anonymous callback hand the binder back to this method, and
        // the latch's countDown makes that write visible to the waiting thread.
        final IBinder[] binder = new IBinder[1];
        final CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
                connected.countDown();
            }
            public void onServiceDisconnected(ComponentName name) {}
        };

        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE))
        {
            throw new IllegalStateException("identifier service can't be bound");
        }

        try
        {
            // A timeout and a null binder both end here, and the finally block still unbinds
            // because the bind itself succeeded.
            if (!connected.await(10, TimeUnit.SECONDS) || binder[0] == null)
            {
                throw new IllegalStateException("identifier service gave no binder");
            }
            String id = call(binder[0], 1).readString();
            // The flag comes back as an int, so any non-zero reply counts as true.
            boolean limitAdTracking = call(binder[0], 2).readInt() != 0;
            PelvarixLogger.logDebug("AdvertisingIdFallback", "id:" + id + " limitAdTracking:" + limitAdTracking);
            return new Info(id, limitAdTracking);
        }
        finally
        {
            ctx.unbindService(connection);
        }
    }

    // Code 1 asks for the id; code 2, sent with the int 1, asks for the limit-ad-tracking flag.
    private static Parcel call(IBinder binder, int code) throws Exception
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(TOKEN);
            if (code == 2)
            {
                data.writeInt(1);
            }
            binder.transact(code, data, reply, 0);
            // readException rethrows any exception the service wrote at the head of the reply, and
            // otherwise leaves the read position at the result that the caller reads next.
            reply.readException();
            return reply;
        }
        finally
        {
            data.recycle();
        }
    }
}
