/*
 * Replaces ContextImpl.sendBroadcast in tests that list it in their shadows. Each intent is
 * written to a parcel and read back, and the copy goes to Robolectric's normal delivery.
 */
package app.playback;

import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Test stand-in for the system's broadcast delivery: as on a device, the receivers get a
 * parcelled copy of the intent. Robolectric hands them the sender's own extras objects, so a
 * receiver that empties a list it got would empty the sender's list.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ParcelledBroadcasts extends ShadowContextImpl {

    @Override
    @Implementation
    protected void sendBroadcast(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // Rewinds so createFromParcel reads from the start of what writeToParcel wrote.
            parcel.setDataPosition(0);
            super.sendBroadcast(Intent.CREATOR.createFromParcel(parcel));
        } finally {
            // Recycling sits in finally so the parcel returns to the pool even when reading fails.
            parcel.recycle();
        }
    }
}
