/** Stand-in for a Google Play services internal flag holder: the flag zzkd reads is off. */
package com.google.android.gms.internal;

import java.util.concurrent.atomic.AtomicReference;

public final class zzdc {
    public static final AtomicReference<Boolean> zzbap = new AtomicReference<>(Boolean.FALSE);
}
