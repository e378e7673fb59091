/*
 * Builds the app's settings screen on a PreferenceFragment and connects each entry to the static
 * settings classes and managers it controls. onCreate inflates the settings preferences, plus a
 * developer set when the build is a dev build or developer preferences are enabled. Each onResume
 * runs setup(), which finds entries by key, removes groups that do not apply, and attaches click
 * and change listeners. setup must store preferenceScreen before the other steps, because the
 * schedule, push and premium steps remove groups through that field. The alarm and recording
 * entries are shown only while one is scheduled, and dialog helper callbacks keep their summaries
 * current.
 */
package tunein.ui.actvities.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import audio.library.RecordingLibrary;

import tunein.ads.AdProviderHelper;
import tunein.alarm.AlarmClock;
import tunein.alarm.ScheduledRecording;
import tunein.audio.audioservice.AudioService;
import tunein.audio.audioservice.AudioServiceIntentFactory;
import tunein.controllers.SubscriptionController;
import tunein.controllers.UpsellController;
import tunein.library.R;
import tunein.library.account.SmartLockHelper;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.library.push.PushNotificationUtility;
import tunein.services.DebugService;
import tunein.settings.AutoDownloadSettings;
import tunein.settings.PlayerSettings;
import tunein.settings.OptionsSettings;
import tunein.settings.SubscriptionSettings;
import tunein.ui.actvities.AlarmSettingsDialogHelper;
import tunein.ui.actvities.SettingsPlayback;
import tunein.ui.actvities.SettingsRecordings;
import tunein.ui.actvities.TuneInBaseActivity;

import utility.DeviceId;

/**
 * Entries removed from the hierarchy are no longer returned by findPreference, so once a group is
 * gone, later setup() passes find null for it and skip that step.
 */
public class TuneInSettingsFragment extends PreferenceFragment {

    /**
     * Root screen found by key in setup(); it is null until the first onResume, so the
     * group-removal steps depend on setup having run.
     */
    private PreferenceScreen preferenceScreen;
    /**
     * Category holding the alarm and recording entries; it is removed from the screen when neither
     * an alarm nor a recording is scheduled.
     */
    private PreferenceCategory scheduleGroup;
    private Preference scheduleAlarm;
    private Preference scheduleRecording;
    /**
     * Developer entries whose changes are matched by identity in onPreferenceChanged; they are
     * assigned only when the developer preferences are loaded.
     */
    private Preference defaultOPMLUrl;
    private Preference defaultCastId;
    private SettingsPlayback playback;
    private AlarmSettingsDialogHelper alarm;
    private SettingsRecordings recordings;
    private ListView mBoundListView;
    private SmartLockHelper mSmartLockHelper;

    /**
     * Set in onActivityCreated; showScheduledRecodingDialog does nothing while it is still null.
     */
    private TuneIn tuneinCtx = null;
    private static ProgressDialog sDialog;

    /**
     * Uses the string as both the clip label and its text.
     */
    private void copyStringToClipboard(Context context, String str) {
        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText(str, str);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * TextUtils.equals treats two nulls as equal, so null and null counts as unedited, while null
     * and "" counts as edited. For example, "abc" against "abc" gives false and "abc" against
     * "abd" gives true.
     */
    private boolean didUserEditTextFieldInput(String oldValue, String newValue) {
        if (!TextUtils.equals(oldValue, newValue)) {
            return true;
        }
        return false;
    }

    /**
     * A new DeviceId is built on every call, so the value reflects whatever DeviceId.set last
     * stored.
     */
    private String getSerial(Context context) {
        return new DeviceId(context).get();
    }

    private void onDefaultCastPreferenceChanged(final String defaultCastId) {
        Globals.setCastDefaultId(defaultCastId);
    }

    private void onOpmlDefaultUrlPreferenceChanged(final String defaultURL) {
        Globals.setOpmlDefaultUrl(defaultURL);
    }

    /**
     * Dispatches by reference equality against the developer fields. Returning true lets the
     * preference persist the new value, and false rejects it. For example, a change to
     * defaultOPMLUrl stores the URL in Globals and returns true, while any other preference
     * returns false. The cast assumes both entries report String values.
     */
    private boolean onPreferenceChanged(final Preference preference,
                                        final Object newValue) {
        if (preference == defaultOPMLUrl) {
            onOpmlDefaultUrlPreferenceChanged((String) newValue);
            return true;

        } else if (preference == defaultCastId) {
            onDefaultCastPreferenceChanged((String) newValue);
            return true;
        }
        return false;
    }

    /**
     * Stores the new serial, then clears the stored app config response and zeroes its last-fetch
     * time and the app create date, so those values are not carried over under the new serial.
     */
    private void overrideSerialKey(Preference preference, String newSerialKey) {
        new DeviceId(preference.getContext());
        DeviceId.set(newSerialKey, preference.getContext());

        OptionsSettings.setAppConfigResponse("");
        OptionsSettings.setLastFetchedRemoteAppConfig(0);
        Globals.setAppCreateDate(0);

        // The audio service is started with the crash intent before the throw, because nothing in
        // this method runs after the exception.
        preference.getContext().startService(AudioServiceIntentFactory.createCrashIntent(preference.getContext()));
        // Throws on the UI thread on purpose: the process ends with the new serial already stored.
        throw new RuntimeException("New serial set. Force app to crash!");
    }

    /**
     * Null-tolerant removal, so callers can pass entries or groups that were never found in the
     * inflated XML.
     */
    private void removePreferenceFromCategory(Preference preference, PreferenceCategory category) {
        if (preference == null || category == null) {
            return;
        }
        category.removePreference(preference);
    }

    /**
     * Runs on every resume, so listeners are attached again and visibility is recomputed from the
     * current state each time.
     */
    private void setup() {
        // Must come first: setupSchedule, setupPushNotifications and setupPremium all remove
        // groups through this field.
        preferenceScreen = (PreferenceScreen) findPreference(getString(R.string.key_settings));
        preferenceScreen.setTitle(getActivity().getString(R.string.settings_title));

        setupSchedule();
        setupPlayback();
        setupAboutus();
        setupLogout();
        setupPushNotifications();
        setupAutoDownloadSettingsIfNecessary();
        setupDevelopmentSettings();
        setupPremium();
    }

    /**
     * The listener returns false, so the click is not consumed and the default handling, such as
     * an intent declared on the entry, still runs.
     */
    private void setupAboutus() {
        PreferenceCategory onexisting = (PreferenceCategory) findPreference(getString(R.string.key_settings_aboutgroup));
        if (onexisting == null) {
            return;
        }

        Preference aboutUs = findPreference(getString(R.string.key_settings_aboutgroup_title));
        aboutUs.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference arg0) {
                        return false;
                    }
                });
    }

    /**
     * Assigns the field read later by setupSchedule and updateAlarmSummry; it stays null when the
     * entry is missing.
     */
    private void setupAlarm() {
        scheduleAlarm = (Preference) findPreference(getString(R.string.key_settings_scheduleAlarmCategory));
        if (scheduleAlarm == null) {
            return;
        }
        scheduleAlarm.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference arg0) {
                        // Returning false after opening the dialog leaves the default click
                        // handling in place.
                        showAlarmDialog();
                        return false;
                    }
                });
    }

    /**
     * When the feature is available, the switches are wired and set from stored values; otherwise
     * the group and both switches are removed from the screen. The early return keeps either
     * branch from running once the group is already gone.
     */
    private void setupAutoDownloadSettingsIfNecessary() {
        boolean autoDownloadFeatureAvailable = AutoDownloadSettings.getAutoDownloadFeatureAvailable();
        PreferenceCategory settingsGroup = (PreferenceCategory) findPreference(getString(R.string.key_settings_autodownloadgroup));
        if (settingsGroup == null) {
            return;
        }

        // Both switches are cast without a null check; the code assumes they exist whenever the
        // group does.
        SwitchPreference autoDownload = (SwitchPreference) findPreference(getString(R.string.key_settings_autodownload_enabled));
        SwitchPreference includeRecents = (SwitchPreference) findPreference(getString(R.string.key_settings_autodownload_includerecents));
        if (autoDownloadFeatureAvailable) {
            autoDownload.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference arg0) {
                            // A SwitchPreference toggles its state before the click listener is
                            // called, so isChecked() already gives the new value.
                            boolean autoDownloadEnabled = ((SwitchPreference)arg0).isChecked();
                            AutoDownloadSettings.setAutoDownloadEnabled(autoDownloadEnabled);
                            // Stores the flag and also tells the download manager singleton, so
                            // the running manager and the stored setting agree.
                            tunein.offline.autodownload.AutoDownloadManager.getInstance().setAutoDownloadEnabled(autoDownloadEnabled);
                            return false;
                        }
                    });

            includeRecents.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference arg0) {
                            boolean autoDownloadIncludeRecents = ((SwitchPreference)arg0).isChecked();
                            AutoDownloadSettings.setAutoDownloadIncludeRecents(autoDownloadIncludeRecents);
                            // Clears the audio service's cached recents snapshot alongside storing
                            // the new include-recents flag.
                            AudioService.clearCachedRecentsSnapshot();
                            return false;
                        }
                    });

            // The checked state is loaded from AutoDownloadSettings on every setup, so the
            // switches show the stored values rather than the ones inflated from XML.
            autoDownload.setChecked(AutoDownloadSettings.getAutoDownloadEnabled());
            includeRecents.setChecked(AutoDownloadSettings.getAutoDownloadIncludeRecents());
        } else {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            preferenceScreen.removePreference(settingsGroup);
            preferenceScreen.removePreference(autoDownload);
            preferenceScreen.removePreference(includeRecents);
        }
    }

    private void setupDevelopmentSettings() {
        // Same condition as the developer resource in onCreate; the entries below are dereferenced
        // without null checks, which relies on that resource having been added.
        if (Globals.isDev() || Globals.getEnableDevPrefs()) {
            // One listener is shared by the OPML URL and cast ID entries, and onPreferenceChanged
            // tells them apart.
            Preference.OnPreferenceChangeListener onPreferenceChangeListener =
                    new Preference.OnPreferenceChangeListener() {
                        public boolean onPreferenceChange(final Preference preference,
                                                          final Object value) {
                            return onPreferenceChanged(preference, value);
                        }
                    };

            defaultOPMLUrl = (Preference) findPreference(getString(R.string.key_settings_dev_default_platform_url));
            defaultOPMLUrl.setOnPreferenceChangeListener(onPreferenceChangeListener);
            defaultOPMLUrl.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference arg0) {
                            return false;
                        }
                    });

            defaultCastId = (Preference) findPreference(getString(R.string.key_settings_cast_platform));
            defaultCastId.setOnPreferenceChangeListener(onPreferenceChangeListener);

            // The A/B test and popup prompt entries replace this fragment in settings_container,
            // and the back stack entry brings it back on Back.
            Preference abTestSettingsPref = (Preference) findPreference(getString(R.string.key_settings_dev_ab_test_settings));
            abTestSettingsPref.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference arg0) {

                            // open new fragment to set ab tests
                            getActivity().getFragmentManager().beginTransaction()
                                    .replace(R.id.settings_container, new ABTestSettingsFragment())
                                    .addToBackStack("") // empty string will add current fragment to back stack
                                    .commit();
                            return false;
                        }
                    });

            Preference popPromptPref = (Preference) findPreference(getString(R.string.key_settings_dev_pop_prompt));
            popPromptPref.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {

                            // open new fragment to edit the popup prompt
                            getActivity().getFragmentManager().beginTransaction()
                                    .replace(R.id.settings_container, new TuneInPopupPromptEditorFragment())
                                    .addToBackStack("") // empty string will add current fragment to back stack
                                    .commit();
                            return false;
                        }
                    });

            // The change value is cast to Boolean, so this entry must be a two-state preference;
            // returning true lets it persist.
            Preference overrideCanSubscribe = findPreference(getString(R.string.key_settings_dev_override_can_subscribe));
            overrideCanSubscribe.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        public boolean onPreferenceChange(final Preference preference,
                                                          final Object value) {
                            Globals.setOverrideCanSubscribe((Boolean) value);
                            return true;
                        }
                    }
            );

            // Click listeners on switches read isChecked(), which already holds the toggled value,
            // and pass it to the matching setting.
            Preference alwaysSendPrerollPref = (Preference) findPreference(getString(R.string.settings_dev_always_send_preroll_request));
            alwaysSendPrerollPref.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference arg0) {
                            final SwitchPreference switchPreference = (SwitchPreference) arg0;
                            Globals.setAlwaysSendPrerollRequest(switchPreference.isChecked());
                            return false;
                        }
                    });

            final SwitchPreference enableAdDebugReporting = (SwitchPreference)
                    findPreference(getString(R.string.settings_dev_enable_ads_debug_reporting));
            // Initialised from AdProviderHelper before the listener is attached, so the displayed
            // state follows the stored flag.
            enableAdDebugReporting.setChecked(AdProviderHelper.shouldEnableDebugReporting());
            enableAdDebugReporting.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {
                            AdProviderHelper.setEnableDebugReporting(((SwitchPreference) preference).isChecked());
                            return false;
                        }
                    });

            Preference useQAGAPref = (Preference) findPreference(getString(R.string.settings_dev_use_qa_ga));
            useQAGAPref.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference arg0) {
                            final SwitchPreference switchPreference = (SwitchPreference) arg0;
                            Globals.setUseQAGA(switchPreference.isChecked());
                            return false;
                        }
                    });

            Preference useExoPlayer = (Preference) findPreference(getString(R.string.settings_dev_use_player_activity_v2));
            useExoPlayer.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference arg0) {
                            final SwitchPreference switchPreference = (SwitchPreference) arg0;
                            PlayerSettings.setUsePlayerActivityV2(switchPreference.isChecked());
                            return false;
                        }
                    });

            // Looked up by a literal key rather than a string resource; a click throws on purpose
            // to end the process.
            Preference forceCrash = (Preference) findPreference("crashlyticsKey");
            if (forceCrash != null) {
                forceCrash.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(final Preference preference) {
                        throw new RuntimeException("Force app to crash!");
                    }
                });
            }

            final SwitchPreference upsellLimit = (SwitchPreference)
                    findPreference(getString(R.string.settings_dev_bypass_upsell_24hr_limit));
            // Loaded from SubscriptionSettings first; the change listener writes the new Boolean
            // back and returns true so the switch persists it.
            upsellLimit.setChecked(SubscriptionSettings.isUpsellLimitBypassEnabled());
            upsellLimit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    SubscriptionSettings.setUpsellLimitBypassEnabled((Boolean)newValue);
                    return true;
                }
            });

            // The summary is filled on setup and again after each change. The new name is stored
            // before updateProviderName runs.
            final Preference providerMode = findPreference("subscription.providerMode");
            if (providerMode != null) {
                updateProviderName(providerMode);
                providerMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        SubscriptionSettings.setSubscriptionProviderModeName((String) newValue);
                        updateProviderName(providerMode);
                        return true;
                    }
                });
            }

            Preference cancelSubscription = (Preference) findPreference("unsubscribeKey");
            if (cancelSubscription != null) {
                cancelSubscription.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(final Preference preference) {
                        return false;
                    }
                });
            }

            // let developers override the device serial key
            final Preference editSerialKey = (Preference) findPreference("editSerialKey");
            if (editSerialKey != null) {
                editSerialKey.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(final Preference preference) {
                        showSerialKeyOverrideDialog(editSerialKey);
                        return false;
                    }
                });
            }

            // Shows the current serial as the summary, and a click copies a freshly read serial to
            // the clipboard.
            final Preference showSerialKey = (Preference) findPreference(getString(R.string.key_settings_dev_show_serial));
            if (showSerialKey != null) {
                showSerialKey.setSummary(getSerial(showSerialKey.getContext()));
                showSerialKey.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(final Preference preference) {
                        copyStringToClipboard(showSerialKey.getContext(), getSerial(showSerialKey.getContext()));
                        return false;
                    }
                });
            }
            final Preference deleteDownloadsPref = (Preference) findPreference(getString(R.string.key_settings_dev_delete_downloads));
            if (deleteDownloadsPref != null) {
                deleteDownloadsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(final Preference preference) {
                        return false;
                    }
                });
            }

            // A click goes through the permission check, which starts DebugService now or after
            // the storage permission is granted.
            final Preference dumpDBFilesPref = (Preference) findPreference(getString(R.string.key_settings_dev_dump_db_files));
            if (dumpDBFilesPref != null) {
                dumpDBFilesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(final Preference preference) {
                        checkAndRequestPermission();
                        return false;
                    }
                });
            }
        }
    }

    private void setupLogout() {
    }

    /**
     * A new SettingsPlayback is created and attached to this fragment on every setup pass.
     */
    private void setupPlayback() {
        playback = new SettingsPlayback();
        playback.attachPref(this);
    }

    /**
     * Order of checks: a missing group ends setup; a device without push support loses the whole
     * group; a missing switch or a null utility leaves the switch with no listener.
     */
    private void setupPushNotifications() {
        boolean pushNotificationCapable = PushNotificationUtility.isPushNotificationCapable();

        PreferenceCategory settingsGroup = (PreferenceCategory) findPreference(getString(R.string.key_settings_pushnotificationgroup));
        if (settingsGroup == null) {
            return;
        }

        Preference pushEnabledPref = findPreference(getString(R.string.key_settings_pushenabled));
        if (!pushNotificationCapable) {
            // Removes through the field set in setup(), not through getPreferenceScreen().
            preferenceScreen.removePreference(settingsGroup);
            return;
        }

        if (pushEnabledPref == null) {
            return;
        }

        SwitchPreference pushNotificationEnabledItem = (SwitchPreference) pushEnabledPref;

        final PushNotificationUtility pushNotificationUtility = PushNotificationUtility.createPushNotificationUtility();
        if (pushNotificationUtility != null) {
            pushNotificationEnabledItem.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference arg0) {
                            SwitchPreference switchPreference = (SwitchPreference) arg0;
                            // The click passes the switch's already-toggled state to the push
                            // utility.
                            pushNotificationUtility.setPushNotificationEnabled(switchPreference.isChecked());
                            return false;
                        }
                    });
        }
    }

    /**
     * Each entry is kept only while its item is scheduled, and the category is removed when
     * neither is scheduled. setupAlarm and setupScheduledRecording run before the checks because
     * they assign the fields those checks use.
     */
    private void setupSchedule() {
        scheduleGroup = (PreferenceCategory) findPreference(getString(R.string.key_settings_scheduleCategory));

        if (scheduleGroup == null) {
            return;
        }

        boolean alarmSet = TuneIn.get().getAlarmClockManager().isScheduled(getActivity());
        setupAlarm();
        // A missing entry or nothing scheduled leads to the removal branch, which tolerates a null
        // entry.
        if (scheduleAlarm != null && alarmSet) {
            scheduleAlarm.setTitle(getActivity().getString(R.string.settings_alarm_title));
            updateAlarmSummry();
        } else {
            removePreferenceFromCategory(scheduleAlarm, scheduleGroup);
        }

        boolean recordingSet = TuneIn.get().getScheduledRecordingManager().isScheduled(getActivity());
        setupScheduledRecording();
        if (scheduleRecording != null && recordingSet) {
            scheduleRecording.setTitle(getActivity().getString(R.string.category_schedule_recording));
            updateScheuleRecordingSummry();
        } else {
            removePreferenceFromCategory(scheduleRecording, scheduleGroup);
        }

        if (!alarmSet && !recordingSet) {
            preferenceScreen.removePreference(scheduleGroup);
        }
    }

    private void setupScheduledRecording() {
        scheduleRecording = (Preference) findPreference(getString(R.string.key_settings_scheduleRecordingCategory));
        if (scheduleRecording == null) {
            return;
        }
        scheduleRecording.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference arg0) {
                        // Storage is refreshed before the dialog opens, the same order as the
                        // permission-granted path for code 202.
                        RecordingLibrary lib = RecordingLibrary.getRecordingLibrary();
                        lib.refreshStorage();
                        showScheduledRecodingDialog();
                        return false;
                    }
                });
    }

    /**
     * The dialog is prefilled with the current serial. OK compares the text against a fresh read
     * of the serial, so leaving it unchanged does nothing. For example, an unchanged "abc" is
     * ignored, while "abd" calls overrideSerialKey, which ends the process.
     */
    private void showSerialKeyOverrideDialog(final Preference preference) {
        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Device Serial Edit");
        alertDialog.setMessage("Edit current serial or leave the for random:");

        final EditText input = new EditText(getActivity());
        alertDialog.setView(input);

        input.setText(getSerial(preference.getContext()));

        alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed before the serial is compared, since the override
                        // path never returns.
                        dialog.cancel();

                        String newSerialString = input.getText().toString();
                        if (didUserEditTextFieldInput(getSerial(preference.getContext()), newSerialString)) {
                            overrideSerialKey(preference, newSerialString);
                        }
                    }
                });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * The controller is built only to read the provider name and is destroyed right after, so none
     * is kept between calls.
     */
    private void updateProviderName(Preference providerMode) {
        SubscriptionController subscriptionController = new SubscriptionController(getActivity());
        providerMode.setSummary(subscriptionController.getSubscriptionProvider());
        subscriptionController.destroy();
    }

    /**
     * Dumps the databases through DebugService when the permission is held; otherwise the request
     * is made, and the dump starts once it is granted. Because the request goes through the
     * activity, the result is delivered to the activity's callback, which hands it on here.
     */
    protected void checkAndRequestPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Request code 0 is the value matched by case 0 in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(getActivity(), permissions, 0);
            return;
        }
        getActivity().startService(new Intent(getActivity(), DebugService.class));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the application object to be the TuneIn subclass, and it enables
        // showScheduledRecodingDialog.
        tuneinCtx = (TuneIn)getActivity().getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // settings preference screen
        addPreferencesFromResource(2131230728);

        // Uses the same test as setupDevelopmentSettings, so the developer keys can be found
        // whenever that method looks them up.
        if (Globals.isDev() || Globals.getEnableDevPrefs()) {
            // developer preference screen
            addPreferencesFromResource(2131230726);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_preferences, container, false);
        // PreferenceFragment binds its preferences to the view with android.R.id.list, so the
        // inflated layout must contain a ListView with that id.
        mBoundListView = (ListView) v.findViewById(android.R.id.list);

        mBoundListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // A null divider removes the separators between rows.
        mBoundListView.setDivider(null);

        return v;
    }

    @Override
    public void onDestroy() {
        if (mSmartLockHelper != null) {
            mSmartLockHelper.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // sDialog is static, so it is dismissed and cleared on pause to avoid keeping a dialog
        // tied to a paused screen.
        if (sDialog != null && sDialog.isShowing())
            sDialog.dismiss();
        sDialog = null;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length == 0) {
            return;
        }

        // Code 0 retries the database dump. Code 202 opens the scheduled recording dialog when
        // granted, and on denial may ask the base activity to explain the permission.
        switch (requestCode) {
            case 0:
                // Granted, the dump asked for starts.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkAndRequestPermission();
                }
                break;
            case 202:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    RecordingLibrary lib = RecordingLibrary.getRecordingLibrary();
                    lib.refreshStorage();
                    showScheduledRecodingDialog();
                } else {
                    Activity activity = getActivity();

                    if (activity instanceof TuneInBaseActivity) {
                        // After a denial, a false rationale flag usually means the user chose not
                        // to be asked again, so the activity shows its own explanation instead.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                            ((TuneInBaseActivity) activity).showPermissionExplanation(permissions[0], requestCode, true);
                        }
                    }
                }
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on each resume picks up changes made while the screen was hidden, such as an
        // alarm scheduled or removed elsewhere.
        setup();
    }

    /**
     * Public so it can be called again from outside. It returns early until setup() has set
     * preferenceScreen, or when the group or button is missing.
     */
    public void setupPremium() {
        PreferenceCategory settingsGroup = (PreferenceCategory)findPreference(getString(R.string.key_settings_premiumCategory));
        Preference settingsSubscribeBtn = (Preference) findPreference(getString(R.string.key_settings_subscribe));
        if (settingsGroup == null || settingsSubscribeBtn == null || preferenceScreen == null) {
            return;
        }
        // The premium group is removed when subscribing is not possible or the user is already
        // subscribed. The button's listener is still attached below, but it no longer shows.
        if (!SubscriptionSettings.canSubscribe() || SubscriptionSettings.isSubscribed()) {
            preferenceScreen.removePreference(settingsGroup);
        }
        final UpsellController upsellController = new UpsellController(getActivity());
        settingsSubscribeBtn.setOnPreferenceClickListener(
            new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference arg0) {
                    upsellController.startUpsell();
                    return false;
                }
            });
    }

    /**
     * The helper is created once and reused, and each of its callbacks refreshes the alarm
     * summary. With no scheduled alarm, alarmExist is false, the strings are empty, and the
     * numeric fields are -1.
     */
    protected void showAlarmDialog() {
        if (alarm == null) {
            alarm = new AlarmSettingsDialogHelper() {
                public void onAlarmCreated(String stationId, int repeatType, long startUtc, long duration, int volume) {
                    updateAlarmSummry();
                }

                public void onAlarmSettingDialogHidden() {
                }

                protected void onAlarmDeleted() {
                    updateAlarmSummry();
                }

                protected void onChanged() {
                    updateAlarmSummry();
                }
            };
        }

        final AlarmClock alarmClock = TuneIn.get().getAlarmClockManager().getNextScheduledAlarmClock(getActivity());
        final boolean alarmExist = alarmClock != null;
        final String stationId = alarmClock == null ? "" : alarmClock.getStationId();
        final String name = alarmClock == null ? "" : alarmClock.getStationName();

        final int repeat = alarmClock == null ? -1 : alarmClock.getRepeat();
        final long startTime = alarmClock == null ? -1 : alarmClock.getStartUTC();
        final long duration = alarmClock == null ? -1 : alarmClock.getDuration();
        final int volume = alarmClock == null ? -1 : alarmClock.getVolume();

        alarm.chooseAlarm(getActivity(), alarmExist, stationId, name, repeat, startTime, duration, volume);
    }

    /**
     * Does nothing until onActivityCreated has set tuneinCtx. The recordings helper is created
     * once, and every callback refreshes the recording summary.
     */
    void showScheduledRecodingDialog() {
        if (tuneinCtx != null) {
            if (recordings == null) {
                recordings = new SettingsRecordings() {
                    public void onRecordingCreated(String stationId, int repeatWeekDay, long startTimeUtc, long durationMillisec) {
                        updateScheuleRecordingSummry();
                    }

                    public void onRecordingDeleted() {
                        updateScheuleRecordingSummry();
                    }

                    public void onChanged() {
                        updateScheuleRecordingSummry();
                    }
                };
            }

            // With no scheduled recording, exists is false, the strings are empty, and repeat,
            // start and duration are -1.
            final ScheduledRecording currentRecording = TuneIn.get().getScheduledRecordingManager().getNextScheduledRecording(getActivity());
            final boolean exists = currentRecording != null;
            final String stationId = currentRecording == null ? "" : currentRecording.getStationId();
            final String stationName = currentRecording == null ? "" : currentRecording.getStationName();
            final int repeat =  currentRecording == null ? -1 : currentRecording.getRepeat();
            final long startTime =  currentRecording == null ? -1 : currentRecording.getStartUTC();
            final long duration =  currentRecording == null ? -1 : currentRecording.getDuration();
            recordings.scheduleRecording(getActivity(), exists, stationId, stationName, repeat, startTime, duration, true);
        }
    }

    /**
     * While an alarm is scheduled, the summary changes only when the station name is non-empty,
     * otherwise the old summary stays. When none is scheduled, the entry is removed, and the whole
     * category goes too if no recording is scheduled.
     */
    public void updateAlarmSummry() {
        if (scheduleAlarm == null) {
            return;
        }
        if (TuneIn.get().getAlarmClockManager().isScheduled(getActivity())) {
            String stationName = TuneIn.get().getAlarmClockManager().getNextScheduledStationName(getActivity());
            if (!TextUtils.isEmpty(stationName)) {
                scheduleAlarm.setSummary(stationName);
            }
        } else {
            removePreferenceFromCategory(scheduleAlarm, scheduleGroup);
            if (!TuneIn.get().getScheduledRecordingManager().isScheduled(getActivity())) {
                preferenceScreen.removePreference(scheduleGroup);
            }
        }
    }

    /**
     * Mirrors updateAlarmSummry with the roles swapped: the recording entry is removed when
     * nothing is recorded, and the category goes too once no alarm remains.
     */
    public void updateScheuleRecordingSummry() {
        if (scheduleRecording == null) {
            return;
        }
        if (TuneIn.get().getScheduledRecordingManager().isScheduled(getActivity())) {
            String stationName = TuneIn.get().getScheduledRecordingManager().getNextScheduledStationName(getActivity());
            if (!TextUtils.isEmpty(stationName)) {
                scheduleRecording.setSummary(stationName);
            }
        } else {
            removePreferenceFromCategory(scheduleRecording, scheduleGroup);
            if (!TuneIn.get().getAlarmClockManager().isScheduled(getActivity())) {
                preferenceScreen.removePreference(scheduleGroup);
            }
        }
    }
}
