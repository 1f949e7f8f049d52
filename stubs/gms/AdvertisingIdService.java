/*
 * Stand-in for the device's Google Play services identifier service, which can't be had here.
 * Tests and the example hand it to Robolectric's bindService for the intent action
 * com.google.android.gms.ads.identifier.service.START. It answers code 1 with the id and
 * code 2 with the limit-ad-tracking flag that it is given.
 */
package gms;

import android.os.Binder;
import android.os.Parcel;

public class AdvertisingIdService extends Binder
{
    private final String id;
    private final boolean limitAdTracking;

    public AdvertisingIdService(String id, boolean limitAdTracking)
    {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    {
        data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        reply.writeNoException();
        // Any code but 1 gets the flag here, whereas the real service returns false for codes it
        // doesn't know.
        if (code == 1)
        {
            reply.writeString(id);
        }
        else
        {
            reply.writeInt(limitAdTracking ? 1 : 0);
        }
        return true;
    }
}
