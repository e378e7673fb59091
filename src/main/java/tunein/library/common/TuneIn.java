package tunein.library.common;

import android.app.Application;

/**
 * The application: sets going what the rest of the app reads through TuneIn.get().
 */
public class TuneIn extends Application {
    private static TuneIn sInstance;

    public static TuneIn get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        sInstance = this;
        super.onCreate();
    }
}
