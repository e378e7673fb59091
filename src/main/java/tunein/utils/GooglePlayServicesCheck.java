package tunein.utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import tunein.library.common.TuneIn;

/**
 * Tells whether Google Play services can be used on this device.
 */
public class GooglePlayServicesCheck {

    public static boolean checkPlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(TuneIn.get()) == ConnectionResult.SUCCESS;
    }
}
