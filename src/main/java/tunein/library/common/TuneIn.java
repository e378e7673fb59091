/*
 * Starts the app's process-wide services in a fixed order when the system creates the application,
 * then serves as a static hub. get() returns the one instance stored at attach time, the
 * readPreference and writePreference overloads wrap the default shared preferences, and
 * synchronized lazy getters build managers and ad objects on first request. The alarm,
 * scheduled-recording and sleep-timer managers share the single TaskManager that getTaskManager
 * creates.
 */
package tunein.library.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.accessibility.AccessibilityManager;

import audio.library.RecordingLibrary;

import com.beltadex.tuneinadsdkv2.AdContext;
import com.beltadex.tuneinadsdkv2.AdParamProvider;
import com.beltadex.tuneinadsdkv2.AdProvider;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import tunein.ads.AdProviderHelper;
import tunein.alarm.AlarmClockManager;
import tunein.alarm.ScheduledRecordingManager;
import tunein.alarm.SleepTimerManager;
import tunein.alarm.TaskManager;
import tunein.analytics.GATracker;
import tunein.audio.audiosession.AudioSessionController;
import tunein.base.featureprovider.CompositeFeatureProvider;
import tunein.log.LogHelper;
import tunein.network.cookies.ContentProviderCookieStore;
import tunein.nowplaying.NowPlayingAppContext;
import tunein.services.featureprovider.providers.ResourceUtilsFeatureProvider;
import tunein.services.featureprovider.providers.TuneInFreeFeatureProvider;

import utility.DeviceId;

/**
 * The application: sets going what the rest of the app reads through TuneIn.get(), and holds the
 * app-wide objects it hands out. Those are created on first use.
 */
public class TuneIn extends Application {
    private static final String LOG_TAG = LogHelper.getTag(TuneIn.class);
    private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";
    private static final String GA_TRACKING_ID_QA = "YOUR_GA_QA_TRACKING_ID";

    /**
     * Set in attachBaseContext and read by get() and by each static helper below, directly or
     * through getPreferences; until then it is null and those helpers fail.
     */
    private static TuneIn sInstance;

    /**
     * Written by the background thread started in onCreate and read from any thread through
     * getAdId; volatile makes that write visible to readers without locking.
     */
    private volatile String mAdId;
    /**
     * Holds whatever setCurrentActivity last stored, including null; nothing in this class clears
     * it.
     */
    private Activity mCurrentActivity;
    private NowPlayingAppContext mNowPlayingAppContext;
    private TaskManager mTaskManager;
    private AlarmClockManager mAlarmClockManager;
    private ScheduledRecordingManager mScheduledRecordingManager;
    private SleepTimerManager mSleepTimerManager;
    private AdProvider mAdProvider;
    private AdProviderHelper mAdProviderHelper;
    private AdContext mInterstitialAdContext;
    private CompositeFeatureProvider mDefaultFeatureProvider;
    private TextToSpeech mTextToSpeech;
    private boolean mMobileCarMode;
    private Intent mPendingIntent;

    public static TuneIn get() {
        return sInstance;
    }

    /**
     * Content providers are created before onCreate and read TuneIn.get() in their static
     * initialisers, so the instance is set as soon as the base context is attached.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // What the services of this process need too: settings, network, crash and comScore.
        TuneInServiceProcessInit.onServiceCreate(this);
        DeviceId.setAllowGenerate();
        // Builds the analytics tracker with GA_TRACKING_ID_QA when Globals.isUseQAGA() is true and
        // with GA_TRACKING_ID otherwise, and hands it to GATracker.
        GATracker.init(GoogleAnalytics.getInstance(this).newTracker(Globals.isUseQAGA() ? GA_TRACKING_ID_QA : GA_TRACKING_ID));
        // Makes java.net connections that use the default CookieHandler keep their cookies in
        // ContentProviderCookieStore, accepting cookies from any server.
        CookieHandler.setDefault(new CookieManager(new ContentProviderCookieStore(this), CookiePolicy.ACCEPT_ALL));
        AudioSessionController.init(this);
        RecordingLibrary.getRecordingLibrary().startWatchingStorage();
        // The first call creates both the AdProvider and its helper through the lazy getters
        // below, then initialises the helper.
        getAdProviderHelper().init();
        // Play services refuses to read the advertising id on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(TuneIn.this);
                    // When the user limits ad tracking the id becomes null; if the lookup throws,
                    // mAdId keeps its earlier value, which is null at start.
                    mAdId = info.isLimitAdTrackingEnabled() ? null : info.getId();
                } catch (Exception e) {
                    LogHelper.e(LOG_TAG, "Advertising id not read", e);
                }
            }
        }).start();
    }

    /**
     * All overloads below share this one file, so a key must be read with the type it was written
     * with; SharedPreferences throws ClassCastException otherwise.
     */
    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(sInstance);
    }

    private static String getKey(int keyResId) {
        // Turns a string resource id into its text, which then serves as the preference key; an
        // unknown id throws Resources.NotFoundException.
        return sInstance.getString(keyResId);
    }

    public static String readPreference(String key) {
        return readPreference(key, (String) null);
    }

    public static String readPreference(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static boolean readPreference(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static int readPreference(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static long readPreference(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    /**
     * A string resource id as key reads the preference named by that string.
     */
    public static boolean readPreference(int keyResId, boolean defaultValue) {
        return readPreference(getKey(keyResId), defaultValue);
    }

    public static int readPreference(int keyResId, int defaultValue) {
        return readPreference(getKey(keyResId), defaultValue);
    }

    public static void writePreference(String key, String value) {
        // apply updates the in-memory copy at once, so a following read sees the value, and writes
        // to disk in the background without reporting failure.
        getPreferences().edit().putString(key, value).apply();
    }

    public static void writePreference(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void writePreference(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void writePreference(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    /**
     * The int-keyed forms resolve the key with getKey and pass on to the String-keyed writers.
     */
    public static void writePreference(int keyResId, String value) {
        writePreference(getKey(keyResId), value);
    }

    public static void writePreference(int keyResId, boolean value) {
        writePreference(getKey(keyResId), value);
    }

    public static void writePreference(int keyResId, int value) {
        writePreference(getKey(keyResId), value);
    }

    private static PackageInfo getPackageInfo() {
        try {
            return sInstance.getPackageManager().getPackageInfo(sInstance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Logged and turned into null; the two version getters below map null to an empty name
            // or to 0.
            LogHelper.e(LOG_TAG, "Own package not found", e);
            return null;
        }
    }

    /**
     * Empty when the version can't be read.
     */
    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The advertising id read at start, or null until it is read or while the user limits ad
     * tracking.
     */
    public static String getAdId() {
        // Does not wait: a call right after start can see null just because the background read
        // has not finished.
        return sInstance.mAdId;
    }

    /**
     * This build is the free edition.
     */
    public boolean isProVersion() {
        return false;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    /**
     * Synchronized, so two threads asking at once still get one shared instance; each lazy getter
     * below follows the same pattern on this object's lock.
     */
    public synchronized NowPlayingAppContext getNowPlayingAppContext() {
        if (mNowPlayingAppContext == null) {
            mNowPlayingAppContext = new NowPlayingAppContext(this);
        }
        return mNowPlayingAppContext;
    }

    public synchronized TaskManager getTaskManager() {
        if (mTaskManager == null) {
            mTaskManager = new TaskManager();
        }
        return mTaskManager;
    }

    public synchronized AlarmClockManager getAlarmClockManager() {
        if (mAlarmClockManager == null) {
            // Calls the synchronized getTaskManager while already holding the same lock, which
            // works because Java monitors are reentrant.
            mAlarmClockManager = new AlarmClockManager(getTaskManager());
        }
        return mAlarmClockManager;
    }

    public synchronized ScheduledRecordingManager getScheduledRecordingManager() {
        if (mScheduledRecordingManager == null) {
            mScheduledRecordingManager = new ScheduledRecordingManager(getTaskManager());
        }
        return mScheduledRecordingManager;
    }

    public synchronized SleepTimerManager getSleepTimerManager() {
        if (mSleepTimerManager == null) {
            mSleepTimerManager = new SleepTimerManager(getTaskManager());
        }
        return mSleepTimerManager;
    }

    /**
     * Alarms registered with the system are lost on reboot; the next scheduled task is
     * registered again.
     */
    public void scheduleAlarmsAndRecordings() {
        getTaskManager().onBoot(this);
    }

    public synchronized AdProvider getAdProvider() {
        if (mAdProvider == null) {
            mAdProvider = new AdProvider(this);
        }
        return mAdProvider;
    }

    public synchronized AdProviderHelper getAdProviderHelper() {
        if (mAdProviderHelper == null) {
            // Creating the helper also creates the AdProvider if nothing has asked for it yet.
            mAdProviderHelper = new AdProviderHelper(getAdProvider());
        }
        return mAdProviderHelper;
    }

    public AdParamProvider getAdParamProvider() {
        return getAdProviderHelper().getAdParamProvider();
    }

    public AdContext getInterstitialAdContext() {
        // Null until set and again after clearInterstitialAdContext; the field has no
        // synchronization.
        return mInterstitialAdContext;
    }

    public void setInterstitialAdContext(AdContext adContext) {
        mInterstitialAdContext = adContext;
    }

    public void clearInterstitialAdContext() {
        mInterstitialAdContext = null;
    }

    /**
     * The app's features: the free edition's player buttons and the theme's resources.
     */
    public synchronized CompositeFeatureProvider getDefaultFeatureProvider() {
        if (mDefaultFeatureProvider == null) {
            mDefaultFeatureProvider = new CompositeFeatureProvider();
            mDefaultFeatureProvider.registerFeatureProvider(new TuneInFreeFeatureProvider());
            mDefaultFeatureProvider.registerFeatureProvider(new ResourceUtilsFeatureProvider());
        }
        return mDefaultFeatureProvider;
    }

    public boolean isMobileCarMode() {
        return mMobileCarMode;
    }

    public void setMobileCarMode(boolean mobileCarMode) {
        mMobileCarMode = mobileCarMode;
    }

    public Intent getPendingIntent() {
        return mPendingIntent;
    }

    public void setPendingIntent(Intent intent) {
        mPendingIntent = intent;
    }

    public void initTextToSpeech() {
        if (mTextToSpeech == null) {
            // Creates the engine at most once and without an init listener, so nothing here learns
            // when the engine is ready or whether it failed.
            mTextToSpeech = new TextToSpeech(this, null);
        }
    }

    /**
     * True when the system's own spoken feedback is off, so the app may speak for itself.
     */
    public boolean isTalkBackNotAvil() {
        AccessibilityManager manager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        // A missing AccessibilityManager counts as touch exploration being off, so the method
        // returns true.
        return manager == null || !manager.isTouchExplorationEnabled();
    }

    /**
     * Speaks the text when talk back is on and text to speech has been set up.
     */
    public void sayHello(String text) {
        if (mTextToSpeech == null || !Globals.isTalkBack()) {
            return;
        }
        // QUEUE_FLUSH drops whatever is still queued or being spoken before this text starts.
        mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }
}
