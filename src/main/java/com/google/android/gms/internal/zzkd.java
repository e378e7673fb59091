/*
 * Writes verbose log messages under the "Ads" tag, only when a log-level check and a runtime flag
 * both allow it.
 */
package com.google.android.gms.internal;

import android.util.Log;

import com.google.android.gms.ads.internal.util.client.zzb;

@zzin
public final class zzkd extends zzb {
    public static void v(String msg) {
        if (zztb()) {
            Log.v("Ads", msg);
        }
    }

    public static boolean zzta() {
        return zzdc.zzbap.get().booleanValue();
    }

    /**
     * Both checks must pass, and the && skips reading the flag when zzaz(2) is false.
     */
    private static boolean zztb() {
        return zzb.zzaz(2) && zzta();
    }
}
