package com.google.android.gms.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Future;

@zzin
public final class zzkf {
    public static Future zza(Context context, zzb prefCallback) {
        // The cast is checked at run time, so a non-Future result throws ClassCastException here.
        return (Future) ((zzkc) new zzkf$5(context, prefCallback)).zzpy();
    }

    public static Future zza(Context context, String prefName, long initialDelay) {
        return (Future) ((zzkc) new zzkf$3(context, prefName, initialDelay)).zzpy();
    }

    public static Future zzb(Context context, zzb prefCallback) {
        return (Future) ((zzkc) new zzkf$6(context, prefCallback)).zzpy();
    }

    public static Future zzc(Context context, zzb prefCallback) {
        return (Future) ((zzkc) new zzkf$8(context, prefCallback)).zzpy();
    }

    public static Future zzc(Context context, boolean flag) {
        return (Future) ((zzkc) new zzkf$1(context, flag)).zzpy();
    }

    public static Future zzd(Context context, zzb prefCallback) {
        return (Future) ((zzkc) new zzkf$10(context, prefCallback)).zzpy();
    }

    public static Future zze(Context context, zzb prefCallback) {
        return (Future) ((zzkc) new zzkf$2(context, prefCallback)).zzpy();
    }

    public static Future zze(Context context, boolean backoff) {
        return (Future) ((zzkc) new zzkf$7(context, backoff)).zzpy();
    }

    public static Future zzf(Context context, zzb prefCallback) {
        return (Future) ((zzkc) new zzkf$4(context, prefCallback)).zzpy();
    }

    /**
     * Calling zzf(context, null) will not compile: it matches both this and the zzkf$zzb overload.
     */
    public static Future zzf(Context context, String key) {
        return (Future) ((zzkc) new zzkf$9(context, key)).zzpy();
    }

    public static Future zzf(Context context, boolean flag) {
        return (Future) ((zzkc) new zzkf$11(context, flag)).zzpy();
    }

    public static SharedPreferences zzn(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences("admob", 0);
    }

    /** The callback the preference tasks take. */
    public interface zzb {
    }

    /*
     * The tasks the calls above create. They were anonymous classes, so they keep the names the
     * calls give them. Each runs on zzkc's background thread and does nothing more.
     */

    static final class zzkf$1 extends zzkc {
        zzkf$1(Context context, boolean flag) {
        }
    }

    static final class zzkf$2 extends zzkc {
        zzkf$2(Context context, zzb prefCallback) {
        }
    }

    static final class zzkf$3 extends zzkc {
        zzkf$3(Context context, String prefName, long initialDelay) {
        }
    }

    static final class zzkf$4 extends zzkc {
        zzkf$4(Context context, zzb prefCallback) {
        }
    }

    static final class zzkf$5 extends zzkc {
        zzkf$5(Context context, zzb prefCallback) {
        }
    }

    static final class zzkf$6 extends zzkc {
        zzkf$6(Context context, zzb prefCallback) {
        }
    }

    static final class zzkf$7 extends zzkc {
        zzkf$7(Context context, boolean backoff) {
        }
    }

    static final class zzkf$8 extends zzkc {
        zzkf$8(Context context, zzb prefCallback) {
        }
    }

    static final class zzkf$9 extends zzkc {
        zzkf$9(Context context, String key) {
        }
    }

    static final class zzkf$10 extends zzkc {
        zzkf$10(Context context, zzb prefCallback) {
        }
    }

    static final class zzkf$11 extends zzkc {
        zzkf$11(Context context, boolean flag) {
        }
    }
}
