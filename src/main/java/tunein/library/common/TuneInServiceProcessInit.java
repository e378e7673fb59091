package tunein.library.common;

import android.content.Context;

import tunein.analytics.ComscoreTracker;
import tunein.analytics.CrashReporter;
import tunein.authentication.AccountSettings;
import tunein.base.network.util.VolleyFactory;
import tunein.settings.SettingsFactory;

/**
 * Sets up what a service or receiver needs when it may be the first part of the app to run in
 * its process: the settings, the network queues, crash reporting and comScore. It runs once per
 * application instance; the application runs it first.
 */
public class TuneInServiceProcessInit {
    private static final String PROCESS_KEY = "main";
    /** The application this process was set up for. */
    private static Context sInitializedFor;

    public static synchronized void onServiceCreate(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == sInitializedFor) {
            return;
        }
        sInitializedFor = appContext;
        SettingsFactory.init(appContext);
        VolleyFactory.init(PROCESS_KEY);
        CrashReporter.init(appContext, AccountSettings.getGuideId());
        ComscoreTracker.init(appContext);
    }
}
