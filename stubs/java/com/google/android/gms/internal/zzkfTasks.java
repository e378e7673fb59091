/*
 * Stand-in for Google Play services internals: the preference tasks that com.google.android.gms.internal.zzkf
 * creates (zzkf$1 ... zzkf$11) and the callback type they take (zzkf$zzb). Each task runs on zzkc's background
 * thread and does nothing more.
 */
package com.google.android.gms.internal;

import android.content.Context;

interface zzkf$zzb {
}

class zzkf$1 extends zzkc {
    zzkf$1(Context context, boolean flag) {
    }
}

class zzkf$2 extends zzkc {
    zzkf$2(Context context, zzkf$zzb prefCallback) {
    }
}

class zzkf$3 extends zzkc {
    zzkf$3(Context context, String prefName, long initialDelay) {
    }
}

class zzkf$4 extends zzkc {
    zzkf$4(Context context, zzkf$zzb prefCallback) {
    }
}

class zzkf$5 extends zzkc {
    zzkf$5(Context context, zzkf$zzb prefCallback) {
    }
}

class zzkf$6 extends zzkc {
    zzkf$6(Context context, zzkf$zzb prefCallback) {
    }
}

class zzkf$7 extends zzkc {
    zzkf$7(Context context, boolean backoff) {
    }
}

class zzkf$8 extends zzkc {
    zzkf$8(Context context, zzkf$zzb prefCallback) {
    }
}

class zzkf$9 extends zzkc {
    zzkf$9(Context context, String key) {
    }
}

class zzkf$10 extends zzkc {
    zzkf$10(Context context, zzkf$zzb prefCallback) {
    }
}

class zzkf$11 extends zzkc {
    zzkf$11(Context context, boolean flag) {
    }
}
