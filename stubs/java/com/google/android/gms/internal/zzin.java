/** Stand-in for a Google Play services internal marker annotation that the first commit's internal classes carry. */
package com.google.android.gms.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface zzin {
}
