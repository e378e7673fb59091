/*
 * Each static method wraps its arguments in a numbered zzkf$ subclass, casts it to zzkc, calls
 * zzpy and returns that result as a Future. zzn opens the "admob" shared preferences file.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Future;

@zzin
public final class zzkf {
    /**
     * Overloads with the same name differ only in argument types and in the subclass they build;
     * zzf, for example, uses zzkf$4, zzkf$9 or zzkf$11.
     */
    public static Future zza(Context context, zzkf$zzb prefCallback) {
        // The cast to Future is unchecked, so a different zzpy result type throws
        // ClassCastException.
        return (Future) ((zzkc) new zzkf$5(context, prefCallback)).zzpy();
    }

    public static Future zza(Context context, String prefName, long initialDelay) {
        return (Future) ((zzkc) new zzkf$3(context, prefName, initialDelay)).zzpy();
    }

    public static Future zzb(Context context, zzkf$zzb prefCallback) {
        return (Future) ((zzkc) new zzkf$6(context, prefCallback)).zzpy();
    }

    public static Future zzc(Context context, zzkf$zzb prefCallback) {
        return (Future) ((zzkc) new zzkf$8(context, prefCallback)).zzpy();
    }

    public static Future zzc(Context context, boolean flag) {
        return (Future) ((zzkc) new zzkf$1(context, flag)).zzpy();
    }

    public static Future zzd(Context context, zzkf$zzb prefCallback) {
        return (Future) ((zzkc) new zzkf$10(context, prefCallback)).zzpy();
    }

    public static Future zze(Context context, zzkf$zzb prefCallback) {
        return (Future) ((zzkc) new zzkf$2(context, prefCallback)).zzpy();
    }

    public static Future zze(Context context, boolean backoff) {
        return (Future) ((zzkc) new zzkf$7(context, backoff)).zzpy();
    }

    public static Future zzf(Context context, zzkf$zzb prefCallback) {
        return (Future) ((zzkc) new zzkf$4(context, prefCallback)).zzpy();
    }

    public static Future zzf(Context context, String key) {
        return (Future) ((zzkc) new zzkf$9(context, key)).zzpy();
    }

    public static Future zzf(Context context, boolean flag) {
        return (Future) ((zzkc) new zzkf$11(context, flag)).zzpy();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    public static SharedPreferences zzn(Context context) {
        return context.getSharedPreferences("admob", 0);
    }
}
