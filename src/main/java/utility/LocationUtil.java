/*
 * Lazily created singleton that turns the device's last known network location into a "lat,lon"
 * string and caches it. A call reads the location again only after the refresh deadline has
 * passed; otherwise, or on any failure, it returns the cached string.
 */
package utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.Locale;

public class LocationUtil {
    private static final Object LOCK = new Object();
    private static LocationUtil sInstance = null;

    protected Location currentLocation = null;
    protected String lastLocation = "";
    protected long nextUpdateTime = 0;
    protected static long updateTimeout = 3600000; // 1hr

    private LocationUtil() {
    }

    public static LocationUtil getInstance() {
        LocationUtil locationUtil;
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new LocationUtil();
            }
            locationUtil = sInstance;
        }
        return locationUtil;
    }

    public String getLocation(Context context) {
        synchronized (this) {
            if (context != null) {
                long now = System.currentTimeMillis();
                // The deadline moves forward only on a successful fix, so a null location or an
                // exception means the next call tries again; until the first fix the result is an
                // empty string.
                if (this.nextUpdateTime <= now) {
                    LocationManager locationManager = (LocationManager) context.getSystemService("location");
                    if (locationManager != null) {
                        try {
                            Location location = locationManager.getLastKnownLocation("network");
                            if (location != null) {
                                this.currentLocation = location;
                                double latitude = this.currentLocation.getLatitude();
                                double longitude = this.currentLocation.getLongitude();
                                // Locale.US keeps the decimal separator a period; e.g. 51.5 and
                                // -0.12 become "51.500000,-0.120000".
                                this.lastLocation = String.format(Locale.US, "%.6f,%.6f", Double.valueOf(latitude), Double.valueOf(longitude));
                                this.nextUpdateTime = updateTimeout + now;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
            return this.lastLocation;
        }
    }
}
