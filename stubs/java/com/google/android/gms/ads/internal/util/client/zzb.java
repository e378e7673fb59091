/** Stand-in for a Google Play services internal ads logger base: zzaz(level) says whether the "Ads" tag logs at that level. */
package com.google.android.gms.ads.internal.util.client;

import android.util.Log;

public class zzb {
    public static boolean zzaz(int level) {
        return Log.isLoggable("Ads", level);
    }
}
