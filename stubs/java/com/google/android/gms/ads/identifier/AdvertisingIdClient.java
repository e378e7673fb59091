/**
 * Stand-in for Google Play services' AdvertisingIdClient: one random advertising id per device,
 * kept in the device's storage, with limit ad tracking off. Like Play services it refuses the main
 * thread.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        SharedPreferences store = context.getSharedPreferences("com.google.android.gms.ads.identifier", Context.MODE_PRIVATE);
        if (!store.contains("adid")) {
            store.edit().putString("adid", UUID.randomUUID().toString()).commit();
        }
        return new Info(store.getString("adid", null), false);
    }

    public static final class Info {
        private final String mId;
        private final boolean mLimitAdTrackingEnabled;

        public Info(String advertisingId, boolean limitAdTrackingEnabled) {
            mId = advertisingId;
            mLimitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return mLimitAdTrackingEnabled;
        }
    }
}
