/** Stand-in for the Facebook SDK's AppEventsLogger: sends nothing. */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }
}
