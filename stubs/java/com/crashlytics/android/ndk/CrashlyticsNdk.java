/** Stand-in for Crashlytics' NDK kit: native crash reporting; there is nothing native to watch. */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
