/*
 * Manages registering the device for GCM push messages and turns received push data into a system
 * notification. Registration runs on background threads. registerForGcmPushNotifications first
 * records a progress status in PushSettings, then gets or reuses a GCM token.
 * completePushNotificationRegistration stores the token and app version and passes the token to
 * PushNotificationRegistrationHandler for the platform call. handleStartupRegistration reads the
 * saved status and a retry counter in PushSettings to resume an interrupted registration or
 * unregistration, or to start one on first run or after an app version change. Incoming messages
 * go through notifyPushMessage, which checks the data before building the notification.
 */
package tunein.library.push;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.regex.Pattern;

import tunein.analytics.CrashReporter;
import tunein.library.R;
import tunein.library.common.DeviceManager;
import tunein.library.common.Globals;
import tunein.library.common.Status;
import tunein.library.common.StatusForJB;
import tunein.library.common.StatusForL;
import tunein.library.common.StatusPreJB;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;
import tunein.settings.PushSettings;

import utility.Utils;

public class PushNotificationUtility {

    private static final String LOG_TAG = LogHelper.getTag(PushNotificationUtility.class);

    public static final String GOOGLE_PROVIDER            = "ggl";
    public static final String GOOGLE_GCM                 = "GOOGLE_GCM";

    public static final String EXTRA_ITEM_TOKEN_KEY = "itemToken";

    public static final String PUSH_NOTIFICATIONS_GCM_PROJECT_ID_PROD = "YOUR_GCM_PROJECT_ID_PROD";
    public static final String PUSH_NOTIFICATIONS_GCM_PROJECT_ID_DEV = "YOUR_GCM_PROJECT_ID_DEV";

    /**
     * Both patterns are used with matches() in C2DMData, so the whole guide id must be the letter
     * plus digits. Case is ignored: "S42" matches the station pattern, and "s42x" matches neither.
     */
    public static final Pattern PLAY_STATION_PATTERN = Pattern.compile("^(s\\d+)", Pattern.CASE_INSENSITIVE); // matches s followed by 1 or more digits at the beginning of a string
    public static final Pattern PLAY_PROGRAM_PATTERN = Pattern.compile("^(p\\d+)", Pattern.CASE_INSENSITIVE); // matches p followed by 1 or more digits at the beginning of a string

    /**
     * Reports registered only when PushSettings holds both the registered flag and a non-empty
     * token; either one alone gives false.
     */
    public boolean isRegisteredForPushNotification() {

        boolean isRegistered = false;

        boolean isRegisteredForPush = PushSettings.isPushRegistered();
        String pushToken = PushSettings.getPushNotificationToken(getContext());

        if(isRegisteredForPush && !TextUtils.isEmpty(pushToken))  {
            isRegistered = true;
        }

        return isRegistered;
    }

    /**
     * Returns null unless the carrier provider maps to GCM and the device has GCM enabled, so
     * callers must check for null before use.
     */
    public static PushNotificationUtility createPushNotificationUtility() {
        PushNotificationUtility pushUtility = null;

        String defaultPushProvider = getDefaultPushNotificationProvider();
        if (defaultPushProvider.equalsIgnoreCase(GOOGLE_GCM) && isPushNotificationCapable(GOOGLE_GCM)) {
            pushUtility = new PushNotificationUtility();
        }

        return pushUtility;
    }

    /**
     * Returns true only when the data is non-null, passes isValid and a notification intent can be
     * built. Failures are logged at debug level and give false instead of throwing.
     */
    public boolean notifyPushMessage(IPushNotificationData pushData) {
        boolean success = false;

        if (pushData != null && pushData.isValid()) {
            success = showPushNotification(pushData);
        } else {
            if (pushData == null) {
                LogHelper.d(LOG_TAG,"No push notification data supplied");
            } else {
                LogHelper.d(LOG_TAG,"Push Notification Data Error:" + pushData.getErrorMessage());
            }
        }

        return success;
    }

    private boolean showPushNotification(IPushNotificationData pushData) {
        boolean success = false;
        int androidVersion = Build.VERSION.SDK_INT;
        TuneIn tuneIn = getContext();

        // Build status for correct version of android
        Status status;
        // SDK 16 to 20 gets the JB status and 21 and above gets the L status. Anything below 16
        // gets the pre-JB status, which uses jb_icon for both icon arguments.
        if(androidVersion >= 16 && androidVersion < 21) {
            status = new StatusForJB(false, true, R.drawable.jb_icon, R.drawable.ic_notification, tuneIn, 99);
        } else if(androidVersion >= 21) {
            status = new StatusForL(false, true, R.drawable.jb_icon, R.drawable.ic_notification, tuneIn, 99);
        } else {
            status = new StatusPreJB(false, true, R.drawable.jb_icon, R.drawable.jb_icon, tuneIn, 99);
        }

        // set the intent
        PushNotificationIntentBuilder pushIntentBuilder = new PushNotificationIntentBuilder();
        // A null intent from the builder means no notification is shown and the method reports
        // failure.
        Intent pushIntent = pushIntentBuilder.buildIntentFromNotification(tuneIn, pushData);

        if(pushIntent != null) {
            success = true;
            String id = "";
            String title = "";
            String description = "";

            // Incorporate the available data if we have it
            if(pushData != null) {
                id = pushData.getID();
                title = pushData.getTitle();
                description = pushData.getDescription();

                // The push id is always attached, but the item token extra is added only when
                // non-empty, so whatever reads the intent must treat itemToken as optional.
                pushIntent.putExtra( "id", id );
                if(!TextUtils.isEmpty(pushData.getItemToken())) {
                    pushIntent.putExtra(EXTRA_ITEM_TOKEN_KEY, pushData.getItemToken());
                }
            }

            status.showBasic(pushIntent, title, description);
        }

        return success;
    }

    /**
     * Registers the device for push messages, or removes it.
     */
    public void setPushNotificationEnabled(boolean enabled) {
        registerForPushNotificationsWithProvider(enabled ? PushRegistrationType.Register : PushRegistrationType.Unregister);
    }

    /**
     * Each call starts its own thread and returns at once, so the outcome can only be seen through
     * PushSettings, not through a return value.
     */
    public void registerForPushNotificationsWithProvider(final PushRegistrationType registrationType) {
        new Thread()
        {
            public void run() {
                handleRegisterForPushNotificationsWithProvider(registrationType, false);
            }
        }.start();
    }

    /**
     * A first attempt resets the retry counter to 7. Retries from retryInBackground pass isRetry
     * true, so the counter already decremented at startup is kept. Without GCM support the stored
     * push state is cleared instead.
     */
    private void handleRegisterForPushNotificationsWithProvider(PushRegistrationType registrationType, boolean isRetry) {
        if(isPushNotificationCapable(GOOGLE_GCM)) {
            if(!isRetry) {
                PushSettings.setPushNotificationRetries(7);
            }
            registerForGcmPushNotifications(getContext(), registrationType);
        } else {
            LogHelper.d(LOG_TAG, "Push not supported");
            PushSettings.clearPushNotificationsState(getContext());
        }
    }

    /**
     * Runs the startup checks in order: capability, a usable utility, pending retries, current
     * status, then opt-in and version. Any exception resets the status to 0 so the next startup
     * evaluates again from the start.
     */
    public static void handleStartupRegistration() {

        try {
            if(!isPushNotificationCapable()) {
                return;
            }

            PushNotificationUtility pushUtility = PushNotificationUtility.createPushNotificationUtility();
            if(pushUtility == null) {
                return;
            }

            int remainingRetries = PushSettings.getPushNotificationRetries();

            // Handle a failed registration
            // First check for any required retries
            if(remainingRetries > 0) {
                LogHelper.d(LOG_TAG, "Recover from previous push registration failure");

                //The previous attempt didn't complete, we can reduce the number of retries
                --remainingRetries;
                // The decrement is stored before retrying, so a retry that is itself interrupted
                // still uses up one attempt. Example: the counter is set to 7 when a registration
                // starts. Startups that find 7 down to 2 each retry, leaving 6 down to 1. The
                // startup that finds 1 reaches 0 and records status 5 without retrying.
                PushSettings.setPushNotificationRetries(remainingRetries);

                // no more retries left, mark it as failed so we can handle re-initialization
                if(remainingRetries == 0) {
                    LogHelper.d(LOG_TAG, "Retries exceeded, giving up");
                    PushSettings.setPushNotificationStatus(5);
                } else {
                    int status = PushSettings.getPushNotificationStatus();
                    retryInBackground(pushUtility, status);
                }

                return;
            }

            // Check to see if already registered
            int pushStatus = PushSettings.getPushNotificationStatus();
            // Only status 0 goes on to the opt-in check; any other stored status stops here.
            if (pushStatus != 0) {
                return;
            }

            boolean isInitialOptIn = PushSettings.getPushNotificationInitialOptIn();
            // Once the initial opt-in is recorded, registration is repeated only when the device
            // is registered and the app version differs from the one stored when the token was
            // last saved.
            if(isInitialOptIn && !pushUtility.isReRegisterNeeded()) {
                LogHelper.d(LOG_TAG, "No need for push registration");
                return;
            }

            if (!isInitialOptIn) {
                LogHelper.d(LOG_TAG, "Attempt initial push registration");
                // The opt-in flag is set before registration starts, so later startups take the
                // version-change path instead of this one.
                PushSettings.setPushNotificationInitialOptIn();
            } else {
                LogHelper.d(LOG_TAG, "Attempt upgrade push registration");

            }

            pushUtility.registerForPushNotificationsWithProvider(PushRegistrationType.Register);

        } catch(Exception ex) {
            PushSettings.setPushNotificationStatus(0);
            LogHelper.e(LOG_TAG, "Failed handling push registration", ex);
        }
    }

    /**
     * Picks the retry from the status saved when the interrupted attempt began. Status 1 repeats
     * the full flow, including the token request. Status 2 sends an unregistration with the stored
     * token. Any other status sends a registration with the stored token.
     */
    private static void retryInBackground(final PushNotificationUtility pushUtility, final int lastStatus) {
        Thread retryThread = new Thread() {
            @Override
            public void run() {
                if(lastStatus == 1) {
                    // The token request itself did not complete, so start over
                    pushUtility.handleRegisterForPushNotificationsWithProvider(PushRegistrationType.Register, true);
                } else {
                    // Otherwise, we already have a token for this user, we just need to register it with the platform, or unregister it for status 2
                    pushUtility.setDevicePushNotificationRegistration(lastStatus != 2, PushSettings.getPushNotificationToken(getContext()));
                }
            }
        };

        retryThread.start();
    }

    private boolean isReRegisterNeeded() {
        boolean isReRegisterNeeded = false;

        boolean isRegisteredForPush = isRegisteredForPushNotification();
        boolean isVersionChanged = isAppVersionChanged();
        if(isRegisteredForPush && isVersionChanged) {
            isReRegisterNeeded = true;
        }

        return isReRegisterNeeded;
    }

    /**
     * A missing stored version counts as changed, so a device that has never saved a version is
     * treated as needing a new token.
     */
    private boolean isAppVersionChanged() {
        final String prevRegVer = PushSettings.getPushNotificationRegistrationVersion();
        final String curVer = TuneIn.getAppVersionName();
        boolean isVersionChanged = true;

        if (prevRegVer != null && prevRegVer.equals(curVer)) {
            isVersionChanged = false;
        }

        return isVersionChanged;
    }



    /**
     * Only the carrier provider "ggl", ignoring case, maps to GOOGLE_GCM. Anything else, including
     * null, gives an empty string, which isPushNotificationCapable treats as unsupported.
     */
    private static String getDefaultPushNotificationProvider() {
    	String defaultProvider = "";

    	String carrierProvider = Utils.emptyIfNull(Utils.getProvider());

    	if(carrierProvider.equalsIgnoreCase(GOOGLE_PROVIDER)) {
    		defaultProvider = GOOGLE_GCM;
    	}

        return defaultProvider;
    }

    private static boolean isPushNotificationCapable(String providerName) {
    	boolean pushCapable = false;

    	if(GOOGLE_GCM.equals(providerName)) {
    		pushCapable = DeviceManager.isGoogleGCMEnabled(getContext());
    	}

    	return pushCapable;
    }

    /**
     * Exceptions from the provider lookup or the device check are logged and turned into false, so
     * this method does not throw.
     */
    public static boolean isPushNotificationCapable() {
        boolean pushCapable = false;
        try {
            String defaultPushProvider = getDefaultPushNotificationProvider();
            pushCapable = isPushNotificationCapable(defaultPushProvider);
        }
        catch(Exception ex) {
            pushCapable = false;
            LogHelper.d(LOG_TAG, "isPushNotificationCapable() - defaulting to false" , ex);
        }

        return pushCapable;
    }


    private static TuneIn getContext() {
        return TuneIn.get();
    }


    /**
     * For Register, a new token is requested when none is stored or the app version changed.
     * Otherwise the stored token is passed on with a null old token, which forces the platform
     * call. For Unregister with no stored token there is nothing to remove on the platform, so
     * only the local state is cleared.
     */
    private void registerForGcmPushNotifications(final Context context, final PushRegistrationType registrationType ) {
        if(registrationType == PushRegistrationType.Register) {
            // We want to set this first so that if an error occurs during registration, we can recover.
            PushSettings.setPushNotificationStatus(1);

            final String pushToken = PushSettings.getPushNotificationToken(getContext());
            if(TextUtils.isEmpty(pushToken) || isAppVersionChanged()) {
                // get gcm push token
                register(pushToken);
            } else {
                // register token with platform
                Bundle extras = new Bundle();
                extras.putString(getContext().getString(R.string.c2dm_registrationid_extrakey), pushToken);
                completePushNotificationRegistration(context, extras, null);
            }
        } else if(registrationType == PushRegistrationType.Unregister) {
            String pushToken = PushSettings.getPushNotificationToken(getContext());
            if(!TextUtils.isEmpty(pushToken)) {
                // We want to set this first so that if an error occurs during registration, we can recover.
                PushSettings.setPushNotificationStatus(2);

                // Status 2 was stored just above, so if this call is interrupted the startup retry
                // sends the unregistration again.
                setDevicePushNotificationRegistration(false, pushToken);
            } else {
                PushSettings.clearPushNotificationsState(getContext());
            }
        }
    }

    /**
     * cloudMessaging.register blocks on the network, and within this class it is reached only from
     * the threads started by registerForPushNotificationsWithProvider and retryInBackground. On an
     * IOException nothing is stored and the status stays at 1, so the startup retry path requests
     * a token again. Other exceptions go to the crash reporter.
     */
    private void register(final String oldPushToken) {
        String registrationId;

        try {
            LogHelper.d(LOG_TAG, "Getting GCM");
            Context context =  getContext();
            GoogleCloudMessaging cloudMessaging = GoogleCloudMessaging.getInstance(context);

            if(cloudMessaging == null) {
                // unsupported, just return
                LogHelper.d(LOG_TAG, "GCM not available");
                return;
            }

            registrationId = cloudMessaging.register(getGcmProjectId());
            LogHelper.d(LOG_TAG, "Registered GCM");
            Bundle extras = new Bundle();
            extras.putString(getContext().getString(R.string.c2dm_registrationid_extrakey), registrationId);
            // The previous token is passed along so completePushNotificationRegistration can skip
            // the platform call when GCM returns the same token.
            completePushNotificationRegistration(context, extras, oldPushToken);
        } catch(IOException ioException) {
            LogHelper.d(LOG_TAG, "Error registering for push", ioException);
        } catch(Exception ex) {
            CrashReporter.logException(ex);
        }
    }

    private static String getGcmProjectId() {
        final String opmlUrl = Globals.getOpmlUrlFromPreferenceKey();
        return getGcmProjectId(opmlUrl);
    }

    /**
     * Only a URL starting with the development or stage resource value selects the development id.
     * An empty URL, or one matching neither prefix, falls back to the production id.
     */
    static String getGcmProjectId(String opmlUrl) {
        Resources resources = getContext().getResources();
        final String developmentUrl = resources.getString(R.string.value_opml_url_dev);
        final String stageUrl = resources.getString(R.string.value_opml_url_stage);

        String projectId = PUSH_NOTIFICATIONS_GCM_PROJECT_ID_PROD;

        if (!TextUtils.isEmpty(opmlUrl) &&
            (opmlUrl.startsWith(developmentUrl) || opmlUrl.startsWith(stageUrl))) {
            projectId = PUSH_NOTIFICATIONS_GCM_PROJECT_ID_DEV;
        }

        return projectId;
    }

    /**
     * Stores the token and the current app version, which isAppVersionChanged later compares
     * against. If the bundle has no token, nothing is stored and the status stays as it was.
     * Example: old token "a" and new token "a" marks the flow complete without a platform call,
     * while old null or "a" with new "b" registers "b" with the platform.
     */
    private void completePushNotificationRegistration(final Context context, final Bundle extras, final String oldPushToken) {
        String message;
        String registrationid;

        if(extras == null) {
            message =  "Missing values for push notification registration";
            LogHelper.e(LOG_TAG, message);
            return;
        }

        registrationid = extras.getString(getContext().getString(R.string.c2dm_registrationid_extrakey));

        if(registrationid != null) {
            // Retrieved registration id so store it
            PushSettings.setPushNotificationToken(context, registrationid);
            PushSettings.setPushNotificationRegistrationVersion(TuneIn.getAppVersionName());

            if(oldPushToken != null && oldPushToken.equals(registrationid)) {
                LogHelper.d(LOG_TAG, "Refreshed token was the same, skipping platform");
                PushSettings.markFlowComplete();
            } else {
                LogHelper.d(LOG_TAG, "Platform registration");
                setDevicePushNotificationRegistration(true, registrationid);
            }
        }
    }

    /**
     * A new handler is created for each call with the GCM provider name and processed straight
     * away.
     */
    private void setDevicePushNotificationRegistration(boolean registerForPush, String pushToken) {
        PushNotificationRegistrationHandler handler = new PushNotificationRegistrationHandler(registerForPush, pushToken, GOOGLE_GCM);
        handler.process();
    }
}
