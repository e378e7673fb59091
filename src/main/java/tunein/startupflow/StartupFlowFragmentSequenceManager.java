package tunein.startupflow;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tunein.fragments.browse.ViewModelFragment;
import tunein.fragments.home.HomeFragment;
import tunein.settings.Settings;
import tunein.settings.SettingsFactory;

/**
 * Manages Startup flow. It defines an ordered set of user facing screens that the user will be
 * taken to after launching the app or after switching from background to foreground. These are
 * stored in Settings.
 */

public class StartupFlowFragmentSequenceManager {

    public static final String DEBUG_TAG = StartupFlowFragmentSequenceManager.class.getSimpleName();

    private final String SEPARATOR = ",";
    private Settings mSettings;
    private Map<String, String> mFragmentMap;
    /**
     * Created lazily on the first getInstance call and kept afterwards.
     */
    private static StartupFlowFragmentSequenceManager sInstance;

    public static StartupFlowFragmentSequenceManager getInstance() {
        if (null == sInstance) {
            sInstance = new StartupFlowFragmentSequenceManager();
        }
        return sInstance;
    }

    /**
     * Constructor.
     */
    StartupFlowFragmentSequenceManager() {
        this(SettingsFactory.getMainSettings());
    }

    /**
     * Constructor using the given settings.
     */
    StartupFlowFragmentSequenceManager(final Settings settings) {
        mSettings = settings;
        mFragmentMap = new HashMap<String, String>();
        // "H" and "B" are the only recognized screen codes.
        mFragmentMap.put("H", HomeFragment.class.getName());
        mFragmentMap.put("B", ViewModelFragment.class.getName());
    }

    /**
     * Takes a "comma separated" string of screens and converts to an array of 0 or more fragment
     * names. If empty or null string, a null array is returned. If an un-recognized screen is
     * encountered, a null array is returned. Any "LS" entries are stripped off and not included
     * in output array.
     *
     * @param sequenceList comma separated string
     * @return array of fragment names
     */
    private String[] buildFragmentSequence(final String sequenceList) {
        String[] fragments = null;
        if (!TextUtils.isEmpty(sequenceList)) {
            // E.g. "LS,B,H" becomes ["B","H"], then the ViewModelFragment and HomeFragment class
            // names.
            String[] screens = removeFromArray(sequenceList.split(SEPARATOR), "LS");
            // A sequence of only "LS" yields null, the same as an empty input.
            if (screens.length == 0) {
                return null;
            }
            fragments = new String[screens.length];
            for (int i = 0; i < screens.length; i++) {
                String fragmentName = mFragmentMap.get(screens[i].trim());
                if (null == fragmentName) {
                    Log.e(DEBUG_TAG,
                          "Error in buildFragmentSequence: unrecognized screen: "
                                  + screens[i]);
                    // One unknown code voids the whole sequence, not just that entry.
                    return null;
                }
                fragments[i] = fragmentName;
            }
        }
        return fragments;
    }

    /**
     * Removes every entry equal to keyword from the array.
     *
     * @param src array to be processed
     * @param keyword string to be removed
     * @return array free of keyword
     */
    private String[] removeFromArray(String[] src, final String keyword) {
        ArrayList<String> scrubbed = new ArrayList<String>();
        for (String word : src) {
            if (!word.trim().equals(keyword)) {
                scrubbed.add(word);
            }
        }
        String[] array = scrubbed.toArray(new String[scrubbed.size()]);
        return array;
    }

    /**
     * Returns name of the fragment that the user should be navigated to when Main activity is
     * launched.
     *
     * @return fragment name
     */
    public String getLandingFragment() {
        String sequence = null;
        // The first-launch sequence is also used when no subsequent sequence is stored.
        if (isFirstLaunchOfHomeActivity() || null == getSubsequentStartupFlowFragmentSequence()) {
            sequence = getStartupFlowFragmentSequence();
        } else {
            sequence = getSubsequentStartupFlowFragmentSequence();
        }
        String[] fragments = buildFragmentSequence(sequence);
        if ((null == fragments) || (0 == fragments.length)) {
            return null;
        }
        // The landing screen is the last entry, e.g. "B,H" lands on HomeFragment.
        int index = fragments.length - 1;
        return fragments[index];
    }

    /**
     * Returns the scheduled screen sequence for after first time launch of Main Activity in a
     * "comma separated" string. This is read from a Preference. A null string is returned if
     * none is stored.
     *
     * @return screen sequence in comma separated form
     */
    public String getStartupFlowFragmentSequence() {
        return mSettings.readPreference("startupFlow", null);
    }

    /**
     * Returns the scheduled screen sequence for subsequent launches of Main Activity in a
     * "comma separated" string. This is read from a Preference. A null string is returned if
     * none is stored.
     *
     * @return screen sequence in comma separated form
     */
    public String getSubsequentStartupFlowFragmentSequence() {
        return mSettings.readPreference("subsequentStartupFlow", null);
    }

    /**
     * Setter.
     */
    public void setStartupFlowFragmentSequence(final String sequence) {
        mSettings.writePreference("startupFlow", sequence);
    }

    /**
     * Setter.
     *
     * @param sequence string list of screens
     */
    public void setSubsequentStartupFlowFragmentSequence(final String sequence) {
        mSettings.writePreference("subsequentStartupFlow", sequence);
    }

    public boolean isSubsequentStartupFlowFragmentSequenceDefined() {
        boolean isDefined = false;
        // A stored sequence that does not parse counts as undefined.
        String[] fragments = buildFragmentSequence(getSubsequentStartupFlowFragmentSequence());
        if (null != fragments) {
            isDefined = true;
        }
        return isDefined;
    }

    /**
     * Is this is the first time the Main Activity launched.
     *
     * @return true if first time launch, else false
     */
    public boolean isFirstLaunchOfHomeActivity() {
        // Defaults to true until something is written.
        return mSettings.readPreference("isFirstLaunchOfHomeActivity", true);
    }

    /**
     * Sets first time launch flag.
     *
     * @param isFirst set this flag to true is first time launch
     */
    public void setFirstLaunchOfHomeActivity(final boolean isFirst) {
        mSettings.writePreference("isFirstLaunchOfHomeActivity", isFirst);
    }

}
