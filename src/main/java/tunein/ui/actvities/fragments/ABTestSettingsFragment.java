/*
 * Shows a preference screen for inspecting and overriding A/B test settings: an override list of
 * test IDs, a first-visit date, trace IDs, partner settings, cookies, a computed bucket ID and a
 * reset action. onResume runs the setup methods, which look up each preference, set its title from
 * the values now stored in ABTestSettingsController and attach its click listener. Edits go
 * through dialogs that write to the controller, update the clicked preference's title in place and
 * call onSettingsChanged so the host activity's modified-settings border is toggled. Three entries
 * open subscreen fragments in R.id.settings_container and push them on the back stack.
 */
package tunein.ui.actvities.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import tunein.base.views.ThemedAlertDialog;
import tunein.library.R;
import tunein.utils.ABTestSettingsController;

import utility.DeviceId;

public class ABTestSettingsFragment extends PreferenceFragment {

    /**
     * Bound to the android.R.id.list view of the custom layout in onCreateView and used there only
     * to set its scrollbar style and remove dividers.
     */
    private ListView mBoundListView;

    /**
     * Runs from onStart, so the permission prompt comes back on each start until write access is
     * granted; request code 0 is passed to the activity.
     */
    protected void checkAndRequestPermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, 0);
        }
    }

    /**
     * Shows the bucket number as the preference's title; nothing happens if the preference is not
     * in the loaded hierarchy.
     */
    private void setupBucket() {
        Preference buckedIdPref = findPreference(getString(R.string.key_settings_ab_test_view_bucket_id));
        if (buckedIdPref != null) {
            buckedIdPref.setTitle(calculateBucketId());
        }
    }

    /**
     * Hashes the device ID with MD5, hex-encodes the digest and reads its last four hex digits as
     * a number, so the result is always in 0..65535. It returns "Unknown" only when MD5 is
     * unavailable.
     */
    private String calculateBucketId() {
        final DeviceId deviceId = new DeviceId(getActivity());
        String id = "Unknown";
        try {
            final MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            // String.getBytes() uses the platform default charset, so the bucket depends on that
            // encoding of the device ID.
            md.update(deviceId.get().getBytes());
            final byte[] digest = md.digest();
            final int l = digest.length;
            // Each digest byte becomes two hex characters, so capacity is length times two (l <<
            // 1); a 16-byte MD5 digest gives 32 characters.
            final StringBuilder sb = new StringBuilder(l << 1);
            for (int i = 0; i < l; ++i) {
                // High nibble first, then low nibble; Character.forDigit yields lowercase digits,
                // so byte 0x3c appends "3c".
                sb.append(Character.forDigit((digest[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit((digest[i] & 0x0f), 16));
            }
            // Example: a hex string ending in "1a2f" parses to 1*4096 + 10*256 + 2*16 + 15 = 6703.
            int abTestBucketId = Integer.parseInt(sb.substring(sb.length() - 4), 16);
            id = abTestBucketId + "";
        } catch (NoSuchAlgorithmException e) {
            // Don't crash here
        }
        return id;
    }

    /**
     * Also called again after a reset, so all three titles here are rebuilt from whatever the
     * controller now returns. An empty override string is shown as "none".
     */
    private void setupConfig() {
        final Preference abTestIdsOverridePref = findPreference(getString(R.string.key_settings_ab_test_ids));
        String abTestIdsOverrideString = ABTestSettingsController.getAbTestIdsOverride();
        abTestIdsOverridePref.setTitle("AB Test IDs override: " + (TextUtils.isEmpty(abTestIdsOverrideString) ? "none" : abTestIdsOverrideString));
        if (abTestIdsOverridePref != null) {
            abTestIdsOverridePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showAbTestIdDialog(abTestIdsOverridePref);
                    // Returning false leaves the click unconsumed, so the preference's default
                    // click handling still runs after the dialog opens.
                    return false;
                }
            });
        }

        final Preference testIdsPref = findPreference(getString(R.string.key_settings_ab_test_trace_ids));
        if (testIdsPref != null) {
            testIdsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Subscreens replace this screen in the settings container and go on the back stack, so
                    // Back returns to this screen.
                    Fragment fragment = new ABTestTraceIdsFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.settings_container, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    return false;
                }
            });
        }

        // A null override date is shown as "none"; otherwise the controller's dateToString formats
        // it.
        final Preference firstVisitPref = findPreference(getString(R.string.key_settings_ab_test_first_visit));
        Date firstVisitDateOverride = ABTestSettingsController.getFirstVisitDateOverride();
        String firstVisitDateString = firstVisitDateOverride == null ? "none" : ABTestSettingsController.dateToString(firstVisitDateOverride);
        firstVisitPref.setTitle("First Visit Date override: " + firstVisitDateString);
        if (firstVisitPref != null) {
            firstVisitPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showFirstVisitDialog(firstVisitPref);
                    return false;
                }
            });
        }
    }

    /**
     * Opens the partner-settings subscreen with the same replace-and-back-stack pattern as the
     * trace IDs entry.
     */
    private void setupPartnerSettings() {
        Preference editPartnersPref = findPreference(getString(R.string.key_settings_ab_test_edit_partner_settings));
        if (editPartnersPref != null) {
            editPartnersPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Fragment fragment = new ABTestPartnerSettingsFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.settings_container, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    return false;
                }
            });
        }
    }

    /**
     * Opens the cookies subscreen the same way, so Back returns here.
     */
    private void setupCookies() {
        Preference cookiesPref = findPreference(getString(R.string.key_settings_ab_test_view_cookies));
        if (cookiesPref != null) {
            cookiesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Fragment fragment = new ABTestCookiesFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.settings_container, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    return false;
                }
            });
        }
    }

    /**
     * Wires the reset entry to a confirmation dialog; nothing is removed until the user confirms.
     */
    private void setupNuke() {
        Preference preference = findPreference(getString(R.string.key_settings_ab_test_remove_overrides));
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showNukeDialog(preference);
                    return false;
                }
            });
        }
    }

    /**
     * The text field starts with the current override, or "" when none is stored, so saving
     * without edits keeps the value.
     */
    private void showAbTestIdDialog(final Preference abTestIdsOverridePref) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup myView = (ViewGroup) inflater.inflate(R.layout.dialog_view_with_textview_edittext, null);
        TextView textView = (TextView) myView.findViewById(R.id.textview);
        final EditText editText = (EditText) myView.findViewById(R.id.edittext);

        final ThemedAlertDialog dialog = new ThemedAlertDialog(getActivity());
        dialog.setView(myView);
        dialog.setTitle("Override AB Test IDs");
        textView.setText("Enter comma separated test IDs");
        editText.setText(ABTestSettingsController.getAbTestIdsOverride(""));

        dialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String testIds = editText.getText().toString();
                // Spaces are stripped before saving, e.g. "12, 34" becomes "12,34", which the
                // trace list later splits on commas. An empty entry is still saved, and the title
                // then reads "none".
                if (!TextUtils.isEmpty(testIds)) {
                    testIds = testIds.replace(" ", "");
                }
                ABTestSettingsController.setAbTestIdsOverride(testIds);
                abTestIdsOverridePref.setTitle("AB Test IDs override: " + (TextUtils.isEmpty(testIds) ? "none" : testIds));
                onSettingsChanged();
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        dialog.show();
    }

    /**
     * If no override exists the picker keeps its own default date; otherwise it starts on the
     * stored date.
     */
    private void showFirstVisitDialog(final Preference firstVisitPref) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup myView = (ViewGroup) inflater.inflate(R.layout.dialog_view_with_datepicker, null);
        final DatePicker datePicker = (DatePicker) myView.findViewById(R.id.datepicker);

        Date firstVisitDateOverride = ABTestSettingsController.getFirstVisitDateOverride();
        // Date.getYear counts from 1900, hence the +1900; Date and DatePicker both use 0-based
        // months, so the month passes through unchanged.
        if (firstVisitDateOverride != null) {
            //noinspection deprecation
            datePicker.init(1900 + firstVisitDateOverride.getYear(), firstVisitDateOverride.getMonth(), firstVisitDateOverride.getDate(), null);
        }

        final ThemedAlertDialog dialog = new ThemedAlertDialog(getActivity());
        dialog.setView(myView);
        dialog.setTitle("Override First Visit Date");

        // The saved date is the chosen day at 23:59:59 local time, built with the inverse -1900
        // year offset. The stored value and the title are updated together.
        dialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //noinspection deprecation
                Date date = new Date(datePicker.getYear() - 1900, datePicker.getMonth(), datePicker.getDayOfMonth(), 23, 59, 59);
                ABTestSettingsController.setFirstVisitDateOverride(date);
                firstVisitPref.setTitle("First Visit Date override: " + ABTestSettingsController.dateToString(date));
                onSettingsChanged();
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        dialog.show();
    }

    /**
     * After the controller removes all overrides, setupConfig runs again so the titles drop the
     * old values without waiting for the next resume.
     */
    private void showNukeDialog(final Preference preference) {
        final ThemedAlertDialog dialog = new ThemedAlertDialog(getActivity());
        dialog.setTitle("Nuke 'Em!");
        dialog.setMessage("Are you sure you want to remove all overridden AB test settings? This will restore them to their original values.");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface diaalog, int whichButton) {
                ABTestSettingsController.removeAllOverriddenAbTestSettings();
                onSettingsChanged();
                setupConfig();
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface diaalog, int whichButton) {
                // Canceled.
            }
        });
        dialog.show();
    }

    /**
     * getActivity is null once the fragment is detached, which can happen while a dialog is still
     * open; the border toggle is skipped then.
     */
    private void onSettingsChanged() {
        Activity activity = getActivity();
        if (activity != null) {
            ABTestSettingsController.toggleSettingsModifiedBorder(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the setup methods in onResume, because findPreference only sees
        // preferences loaded into this hierarchy.
        addPreferencesFromResource(2131230720);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // PreferenceFragment binds its preferences to the view with id android.R.id.list, so the
        // custom layout must contain one.
        View rootView = inflater.inflate(R.layout.fragment_preferences, null);
        mBoundListView = (ListView) rootView.findViewById(android.R.id.list);
        mBoundListView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
        mBoundListView.setDivider(null);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume so titles reflect changes made in the subscreens or elsewhere while
        // this screen was hidden.
        setupConfig();
        setupPartnerSettings();
        setupCookies();
        setupBucket();
        setupNuke();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The permission check happens on each start, after the view exists and while an activity
        // is attached.
        checkAndRequestPermission();
    }
}
