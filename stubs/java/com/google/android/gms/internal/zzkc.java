/** Stand-in for a Google Play services internal background task: zzpy() runs it on a background thread and returns its Future. */
package com.google.android.gms.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class zzkc implements Runnable {
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void run() {
    }

    public final Future<?> zzpy() {
        return sExecutor.submit(this);
    }
}
