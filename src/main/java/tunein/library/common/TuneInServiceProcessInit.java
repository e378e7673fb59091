package tunein.library.common;

import android.content.Context;

/**
 * Sets up what a service or receiver needs when it may be the first part of the app to run in
 * its process.
 */
public class TuneInServiceProcessInit {

    public static void onServiceCreate(Context context) {
        throw new UnsupportedOperationException("not written yet");
    }
}
