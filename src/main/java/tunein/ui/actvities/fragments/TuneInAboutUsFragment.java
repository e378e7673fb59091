/*
 * Builds the about-us settings screen from an XML preference resource and connects each entry to
 * an action: web pages, text activities or a browser link. onCreateView supplies a custom layout
 * whose list has no dividers. onActivityCreated loads the preferences, then setUpAboutusScreen
 * looks them up by key and attaches listeners, and setupText fills the version summary. A click
 * counter on the version entry shows a toast on every fifth click and is reset when the fragment
 * stops.
 */
package tunein.ui.actvities.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.ui.actvities.TuneInPrivacyActivity;
import tunein.ui.actvities.TuneInTermsofUseActivity;
import tunein.ui.actvities.TuneInTextActivity;
import tunein.ui.helpers.UIUtils;

import utility.UrlBuilder;
import utility.Utils;

public class TuneInAboutUsFragment extends PreferenceFragment
{
    // Fields
    private Preference version;
    private Preference contactus;
    private Preference twitterHandle;
    private Preference terms;
    private Preference legal;
    private Preference privacy;
    private Preference faq;
    private Preference nielsen;

    private PreferenceScreen aboutUsScreen;
    /**
     * Counts taps on the version entry; it goes back to 0 when it reaches 5 and in onStop.
     */
    private int mVersionClicks = 0;
    private ListView mBoundListView;

    public TuneInAboutUsFragment()
    {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Preferences are loaded before setUpAboutusScreen, because findPreference returns entries
        // only after loading, and setupText relies on the fields that the setup method assigns.
        addPreferencesFromResource(R.xml.tunein_pref_aboutus);

        setUpAboutusScreen();
        setupText();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // PreferenceFragment needs a ListView with id android.R.id.list in the returned layout;
        // this one also gets overlay scrollbars and no dividers.
        View rootView = inflater.inflate(R.layout.fragment_preferences, null);
        mBoundListView = (ListView) rootView.findViewById(android.R.id.list);
        mBoundListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mBoundListView.setDivider(null);
        return rootView;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        mVersionClicks = 0;
    }

    // Private Methods

    private void setUpAboutusScreen()
    {
        aboutUsScreen = (PreferenceScreen) findPreference(getString(R.string.key_settings_aboutscreen));
        version = findPreference(getString(R.string.key_settings_version));
        twitterHandle = findPreference(getString(R.string.key_settings_twitter));

        version.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                mVersionClicks++;
                // Example: the fifth tap shows the toast and resets the count, so ten taps show it
                // twice. Returning false leaves the click unhandled by this listener.
                if (mVersionClicks >= 5)
                {
                    UIUtils.showToast(getActivity(), getString(R.string.toast_devoptions));
                    mVersionClicks = 0;
                }
                return false;
            }
        });

        // The title shows the handle string with a leading "@".
        twitterHandle.setTitle("@" + getString(R.string.twitter_handle));
        twitterHandle.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {

            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Opens the profile page for the handle with an ACTION_VIEW intent, which the
                // system passes to a browser or other app that handles the URL.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + getString(R.string.twitter_handle)));
                startActivity(browserIntent);

                return true;
            }
        });

        contactus = findPreference(getString(R.string.key_settings_contactus));
        contactus.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {

            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Contact and FAQ both build their address from the default protocol plus a page
                // URL and hand it to displayUrlContent.
                String contactProtocol = UrlBuilder.getDefaultProtocol();
                String contactUrl = UrlBuilder.getContactUsUrl();
                Utils.displayUrlContent(getActivity(), contactProtocol, contactUrl, -1);
                return true;
            }
        });

        faq = findPreference(getString(R.string.key_settings_faq));
        faq.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {

            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                String faqProtocol = UrlBuilder.getDefaultProtocol();
                String faqUrl = UrlBuilder.getFaqUrl();
                Utils.displayUrlContent(getActivity(), faqProtocol, faqUrl, -1);
                return true;
            }
        });

        legal = findPreference(getString(R.string.key_settings_legal));
        legal.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {

            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Legal, privacy and terms each start their own in-app activity with no extras.
                Intent contactIntent = new Intent(getActivity(), TuneInTextActivity.class);

                startActivity(contactIntent);
                return true;
            }

        });
        privacy = findPreference(getString(R.string.key_settings_privacy));
        privacy.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent contactIntent = new Intent(getActivity(), TuneInPrivacyActivity.class);
                startActivity(contactIntent);
                return true;
            }
        });

        terms = findPreference(getString(R.string.key_settings_terms));
        terms.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(getActivity(), TuneInTermsofUseActivity.class);
                startActivity(intent);
                return true;
            }
        });

        nielsen = findPreference(getString(R.string.key_settings_nielsen));
        nielsen.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // The link-opening logic is delegated to UIUtils with the current activity.
                UIUtils.launchNielsenLinkInBrowser(getActivity());
                return true;
            }
        });
    }

    // Public Methods
    public void setupText()
    {
        // Public and safe to call early: it does nothing until setUpAboutusScreen has found the
        // screen and the version entry.
        if (aboutUsScreen == null || version == null)
        {
            // fragment not ready yet
            return;
        }

        version.setTitle(R.string.app_name);
        String versionandversioncode = getString(R.string.settings_version_and_code);
        // The local string shadows the version field, hence this.version below. Example: a
        // template "%%(version)%% %%(code)%%" with name 1.2 and code 34 becomes "1.2 (34)".
        String version = versionandversioncode.replace("%%(version)%%", TuneIn.getAppVersionName());
        version = version.replace("%%(code)%%", "(" + TuneIn.getAppVersionCode() + ")");
        this.version.setSummary(version);
    }

}
