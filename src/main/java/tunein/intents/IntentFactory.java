/*
 * Builds the Android intents that open the app's screens, and sorts incoming intents so callers
 * can route them. Most builders set a target activity class, an action string and extras keyed by
 * the shared string constants. The is-methods recognise an intent by its action, by the host of
 * its data URI, by a substring of a browse URI's path, or by a boolean query parameter. Overloads
 * pass their defaults on to one full builder. The class keeps no instance state, and each builder
 * returns a new intent.
 */
package tunein.intents;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Map;

import tunein.activities.EchoActivity;
import tunein.activities.ProfileActivity;
import tunein.activities.RecentsActivity;
import tunein.library.common.Globals;
import tunein.model.viewmodels.ViewModelUrlGenerator;
import tunein.player.EchoInfo;
import tunein.settings.PlayerSettings;
import tunein.ui.actvities.AlarmClockActivity;
import tunein.ui.actvities.HomeActivity;
import tunein.ui.actvities.OpmlActivity;
import tunein.ui.actvities.PlayerActivity;
import tunein.ui.actvities.PlayerActivityV2;
import tunein.ui.actvities.RegWallActivity;
import tunein.ui.actvities.TuneInCarModeActivity;
import tunein.ui.actvities.TuneInSearchActivity;
import tunein.ui.actvities.TuneInSettings;
import tunein.ui.actvities.ViewModelActivity;
import tunein.utils.ParcelableUtil;

public class IntentFactory {

    /**
     * Name of the query parameter that isAd reads from the data URI.
     */
    private static final String AD = "ad";
    public static final String ANDROID = "android";
    public static final String AUTO_FOLLOW = "autoFollow";
    public static final String AUTO_PLAY = "autoPlay";
    public static final String BROWSE = "browse";
    public static final String BROWSE_CATEGORY_ACTION = "browse_category";
    /**
     * Path fragment that isBrowseProgramIntent looks for inside a browse URI's path.
     */
    private static final String BROWSE_PROGRAM = "program";
    public static final String BROWSE_PROGRAM_ACTION = "browse_program";
    public static final String CAR_MODE = "carmode";
    public static final String DIRECT_UPSELL = "directsubscribe";
    public static final String DIRECT_UPSELL_SECONDARY = "directsubscribesecondary";
    public static final String ECHO = "echoes";
    public static final String EXIT_APP = "exit_app";
    public static final String FEED = "feed";
    public static final String HOME = "home";
    public static final String IS_AUTO_RESTARTED = "is_auto_restarted";
    public static final String KEY_STATION = "key_station";
    public static final String KEY_FROM_CAR_MODE = "from_car_mode";
    public static final String KEY_FROM_SPLASH_SCREEN = "from_splash_screen";
    public static final String KEY_GUIDE_ID = "guide_id";
    public static final String KEY_GUIDE_LEVEL_OFFSET = "guide_level_offset";
    public static final String KEY_GUIDE_TITLE = "guide_title";
    public static final String KEY_GUIDE_URL = "guide_URL";
    /**
     * Boolean extra that buildWelcomeDestinationIntent sets and isWelcomeDestinationIntent reads.
     */
    public static final String KEY_IS_DESTINATION = "welcome_destination_key";
    public static final String KEY_LANDING_FRAGMENT = "key_landing_fragment";
    public static final String KEY_OPEN_ECHO = "open_echo_key";
    public static final String KEY_LANDING_DESTINATION = "key_landing_value";
    public static final String KEY_TOKEN = "token";
    public static final String LANDING_FRAGMENT_ACTION = "landing_fragment";
    public static final String LIVE = "live";
    public static final String NAVIGATE_FEED_ACTION = "navigate_home_feed";
    public static final String OPEN_ECHO_ACTION = "open_echo";
    public static final String OPEN_PROFILE_ACTION = "open_profile";
    public static final String OPEN_REGWALL_ACTION = "open_regwall";
    private static final String PLAYER = "player";
    public static final String PREMIUM_UPSELL = "subscribe";
    public static final String PROFILE = "profile";
    /**
     * Extra that carries a push notification id. isPushNotificationIntent checks it before it
     * falls back to the "pushId" query parameter.
     */
    public static final String PUSH_ID_KEY = "id";
    public static final String RECORDINGS = "recordings";
    public static final String REGWALL = "signup";
    public static final String RETURN_HOME_ON_CLOSE = "return_home_on_close";
    private static final String SEARCH = "search";
    /**
     * Same value as the private SEARCH constant. The checks in this class use SEARCH.
     */
    public static final String SEARCH_HOST = "search";
    private static final String SETTINGS = "settings";
    public static final String SKIP_TO_HOME = "skiptohome";
    public static final String STOP = "stop";
    private static final String TRUE = "true";
    public static final String TUNE = "tune";
    /**
     * Same value as TUNE. TUNE is compared against the URI host, and TUNE_ACTION against the
     * intent action.
     */
    public static final String TUNE_ACTION = "tune";
    public static final String VIEW_MODEL_BROWSE_ACTION = "view_model_browse";
    public static final String WELCOME = "welcome";

    /**
     * Compares the whole host ignoring case, so "CarMode" matches "carmode". Returns false for a
     * null intent, a missing data URI or an empty host.
     */
    private boolean hostMatches(Intent intent, String expectedHost) {
        if (intent != null && intent.getData() != null) {
            String host = intent.getData().getHost();
            if (!TextUtils.isEmpty(host) && host.equalsIgnoreCase(expectedHost)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The host must be exactly "browse", and unlike hostMatches this comparison is case-sensitive.
     * The path only has to contain pathPart somewhere. For example, path "/search/jazz" matches
     * "search", and so does any longer segment that contains it.
     */
    private boolean isBrowseIntentWithPath(Intent intent, String pathPart) {
        boolean result = false;
        Uri data = intent != null ? intent.getData() : null;
        boolean isBrowseHost = data != null && "browse".equals(data.getHost());
        if (!isBrowseHost) {
            return false;
        }
        String path = data.getPath();
        if (path != null && path.contains(pathPart)) {
            result = true;
        }
        return result;
    }

    /**
     * True only when the parameter's value equals "true" ignoring case. So "?ad=TRUE" gives true,
     * while "?ad=1", "?ad=" or a missing parameter give false.
     */
    private boolean queryParameterBoolean(Intent intent, String parameterName) {
        if (intent != null && intent.getData() != null) {
            String queryParameter = intent.getData().getQueryParameter(parameterName);
            return (TextUtils.isEmpty(queryParameter) || !queryParameter.equalsIgnoreCase("true")) ? false : true;
        }
        return false;
    }

    public Intent buildAlarmClockActivityIntent(Context context, long alarmClockId) {
        Intent intent = new Intent(context, AlarmClockActivity.class);
        // The id is stored under a literal key that none of the class constants covers, so the
        // reading side must use the same string.
        intent.putExtra("ALARM_CLOCK_ID", alarmClockId);
        intent.addFlags(268435456);
        return intent;
    }

    /**
     * The title may be null, since buildBrowseIntentFromCustomScheme passes none.
     */
    public Intent buildBrowseCategoryIntent(Context context, String guideId, String title) {
        Intent intent = new Intent(context, ViewModelActivity.class);
        intent.setAction(BROWSE_CATEGORY_ACTION);
        intent.putExtra("guide_id", guideId);
        intent.putExtra(KEY_GUIDE_TITLE, title);
        return intent;
    }

    /**
     * Returns null when guideId is null or empty. Otherwise the push id is attached to whichever
     * intent the first character selected.
     */
    public Intent buildBrowseIntentFromCustomScheme(Context context, String guideId, String id) {
        Intent intent = null;
        if (!TextUtils.isEmpty(guideId)) {
            // The first character of the guide id selects the destination screen
            switch (guideId.charAt(0)) {
                case 'a':
                case 'c':
                case 'g':
                case 'r':
                    intent = buildBrowseCategoryIntent(context, guideId, null);
                    break;
                case 'p':
                    intent = buildProfileIntent(context, guideId);
                    break;
                // Any other leading character, a digit for example, opens the home activity on its
                // browse landing fragment.
                default:
                    intent = buildLandingFragmentIntent(context, BROWSE);
                    break;
            }
        }
        // Attaching the id only to a built intent lets an empty guideId produce null instead of a
        // failed call.
        if (!(intent == null)) {
            intent.putExtra(PUSH_ID_KEY, id);
        }
        return intent;
    }

    public Intent buildBrowseViewModelIntent(Context context, String title, String guideUrl) {
        Intent intent = new Intent(context, ViewModelActivity.class);
        intent.setAction(VIEW_MODEL_BROWSE_ACTION);
        intent.putExtra(KEY_GUIDE_URL, guideUrl);
        intent.putExtra(KEY_GUIDE_TITLE, title);
        return intent;
    }

    public Intent buildCarModeIntent(Context context) {
        Intent intent = new Intent(context, TuneInCarModeActivity.class);
        intent.addFlags(268435456);
        return intent;
    }

    public Intent buildCarModeSearchIntent(Context context, String query) {
        Intent buildSearchIntent = buildSearchIntent(context, query);
        // The literal key has the same value as KEY_FROM_CAR_MODE.
        buildSearchIntent.putExtra("from_car_mode", true);
        return buildSearchIntent;
    }

    public Intent buildEchoThreadIntent(Context context, String guideId, EchoInfo echoInfo) {
        Intent intent = new Intent(context, EchoActivity.class);
        intent.setAction(OPEN_ECHO_ACTION);
        // These extras use "key_guide_id", not KEY_GUIDE_ID ("guide_id"), so EchoActivity must
        // read these exact names.
        intent.putExtra("key_guide_id", guideId);
        intent.putExtra("key_echo_info", echoInfo);
        return intent;
    }

    public Intent buildEchoTuneIntent(Context context, String guideId) {
        Intent buildTuneIntent = buildTuneIntent(context, guideId);
        // isEchoTuneIntent detects this combination: the TUNE_ACTION from buildTuneIntent plus
        // this extra.
        buildTuneIntent.putExtra(KEY_OPEN_ECHO, true);
        return buildTuneIntent;
    }

    public Intent buildHomeIntent(Context context, boolean clearTop) {
        // Passes no data URI.
        return buildHomeIntent(context, clearTop, null);
    }

    public Intent buildHomeIntent(Context context, boolean clearTop, Uri data) {
        Intent intent = new Intent(context, HomeActivity.class);
        // This flag is always added. The second flag is added only when clearTop is set.
        intent.addFlags(131072);
        if (clearTop) {
            intent.addFlags(67108864);
        }
        // Called even with null, so the home intent has no data unless a URI was supplied.
        intent.setData(data);
        return intent;
    }

    /**
     * Reduces the requested fragment name to one of three landing values. "browse" and "profile"
     * keep their own value. "android", "feed", "live", "home", null and any unknown name all
     * become "home". For example, "feed" lands on "home" and "profile" on "profile".
     */
    public Intent buildLandingFragmentIntent(Context context, String fragment) {
        String landingFragment;
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction(LANDING_FRAGMENT_ACTION);
        if (BROWSE.equals(fragment)) {
            landingFragment = BROWSE;
        } else if ("android".equals(fragment)) {
            landingFragment = "home";
        } else if ("feed".equals(fragment)) {
            landingFragment = "home";
        } else if ("home".equals(fragment)) {
            landingFragment = "home";
        } else if ("live".equals(fragment)) {
            landingFragment = "home";
        } else if ("profile".equals(fragment)) {
            landingFragment = "profile";
        } else {
            landingFragment = "home";
        }

        intent.putExtra(KEY_LANDING_FRAGMENT, landingFragment);
        return intent;
    }

    public Intent buildLegacyRecentsIntent(Context context, String title) {
        Intent intent = new Intent(context, RecentsActivity.class);
        intent.putExtra(KEY_GUIDE_TITLE, title);
        return intent;
    }

    /**
     * requestType must not be null, because it is compared with equals. The comparison is
     * case-sensitive. "Browse", "ShowFollowers" and "Search" open the view-model list at guideUrl,
     * "Profile" opens the profile, and any other type yields null rather than an exception.
     */
    public Intent buildListViewModelIntent(Context context, String requestType, Map<String, String> attributes, String title, String guideUrl, String token, String profileId) {
        if (requestType.equals("Browse") || requestType.equals("ShowFollowers")) {
            return buildBrowseViewModelIntent(context, title, guideUrl);
        } else if (requestType.equals("Search")) {
            return buildBrowseViewModelIntent(context, title, guideUrl);
        } else {
            if (requestType.equals("Profile")) {
                return buildProfileIntent(context, profileId, token, guideUrl);
            }
            return null;
        }
    }

    /**
     * levelOffset is passed as an int extra next to the URL and title. Three launch flags are
     * added on top of the explicit OpmlActivity target.
     */
    public Intent buildOpmlActivityIntentWithCustomUrl(Context context, String url, String title, int levelOffset) {
        Intent intent = new Intent(context, OpmlActivity.class);
        intent.putExtra(KEY_GUIDE_URL, url);
        intent.putExtra(KEY_GUIDE_TITLE, title);
        intent.putExtra(KEY_GUIDE_LEVEL_OFFSET, levelOffset);
        intent.addFlags(268435456);
        intent.addFlags(65536);
        intent.addFlags(131072);
        return intent;
    }

    public Intent buildPlayerActivityIntent(Context context, Bundle bundle, boolean returnOnClose, boolean isAutoRestart, boolean autoFollow, boolean openEcho) {
        // The player activity class is chosen from PlayerSettings each time an intent is built.
        Intent intent = new Intent(context, PlayerSettings.usePlayerActivityV2() ? PlayerActivityV2.class : PlayerActivity.class);
        // A caller-supplied bundle is copied as it is, and the four boolean arguments are then
        // ignored. Only when the bundle is null are they written into a new bundle.
        if (bundle == null) {
            bundle = new Bundle();
            bundle.putBoolean(RETURN_HOME_ON_CLOSE, returnOnClose);
            bundle.putBoolean(IS_AUTO_RESTARTED, isAutoRestart);
            bundle.putBoolean(AUTO_FOLLOW, autoFollow);
            bundle.putBoolean(KEY_OPEN_ECHO, openEcho);
        }
        intent.putExtras(bundle);
        intent.addFlags(131072);
        return intent;
    }

    public Intent buildPlayerActivityIntent(Context context, boolean returnOnClose) {
        // For example, passing true here gives return-home-on-close true and auto-restart,
        // auto-follow and open-echo all false.
        return buildPlayerActivityIntent(context, null, returnOnClose, false, false, false);
    }

    public Intent buildProfileIntent(Context context, String profileID) {
        // Only this overload takes its auto-play value from Globals. The other short overloads
        // pass false.
        return buildProfileIntent(context, profileID, null, null, Globals.shouldAutoPlayOnProfile());
    }

    public Intent buildProfileIntent(Context context, String profileID, String token) {
        return buildProfileIntent(context, profileID, token, null, false);
    }

    public Intent buildProfileIntent(Context context, String profileId, String token, String guideURL) {
        return buildProfileIntent(context, profileId, token, guideURL, false);
    }

    public Intent buildProfileIntent(Context context, String profileId, String token, String guideURL, boolean autoPlay) {
        return buildProfileIntent(context, profileId, token, guideURL, autoPlay, null);
    }

    /**
     * Full builder behind the shorter overloads. A null token, guide URL or push id is still put
     * as a null extra.
     */
    public Intent buildProfileIntent(Context context, String profileId, String token, String guideURL, boolean autoPlay, String pushID) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.setAction(OPEN_PROFILE_ACTION);
        intent.putExtra(KEY_GUIDE_ID, profileId);
        intent.putExtra(AUTO_PLAY, autoPlay);
        intent.putExtra(PUSH_ID_KEY, pushID);
        intent.putExtra(KEY_TOKEN, token);
        intent.putExtra(KEY_GUIDE_URL, guideURL);
        return intent;
    }

    public Intent buildRegWallIntent(Context context, @Nullable String landingValue) {
        Intent intent = new Intent(context, RegWallActivity.class);
        intent.setAction(OPEN_REGWALL_ACTION);
        // The landing extra is left out when the value is empty, so an absent extra means there is
        // no destination.
        if (!TextUtils.isEmpty(landingValue)) {
            intent.putExtra(KEY_LANDING_DESTINATION, landingValue);
        }
        intent.addFlags(131072);
        intent.addFlags(67108864);
        return intent;
    }

    public Intent buildSearchIntent(Context context, String query) {
        Intent intent = new Intent(context, TuneInSearchActivity.class);
        intent.addFlags(131072);
        intent.setAction(Intent.ACTION_SEARCH);
        // An empty query leaves the extra out, which opens search with no query.
        if (!TextUtils.isEmpty(query)) {
            intent.putExtra(SearchManager.QUERY, query);
        }
        return intent;
    }

    /**
     * When attributes is null, the result is a bare search intent with no query, token or
     * attributes. Otherwise the query comes from the map entry keyed by SearchManager.QUERY, which
     * may be absent and then gives a null extra.
     */
    public Intent buildSearchIntent(Context context, Map<String, String> attributes, String itemToken) {
        Intent intent = new Intent(context, TuneInSearchActivity.class);
        intent.addFlags(131072);
        intent.setAction(Intent.ACTION_SEARCH);
        if (attributes != null) {
            intent.putExtra(SearchManager.QUERY, attributes.get(SearchManager.QUERY));
            intent.putExtra("itemToken", itemToken);
            intent.putExtra("attributes", ParcelableUtil.toBundle(attributes));
        }
        return intent;
    }

    public Intent buildSettingsIntent(Context context) {
        Intent intent = new Intent(context, TuneInSettings.class);
        intent.addFlags(268435456);
        return intent;
    }

    public Intent buildTuneIntent(Context context, String stationId) {
        // Defaults to no push id and no auto-follow.
        return buildTuneIntent(context, stationId, null, false);
    }

    public Intent buildTuneIntent(Context context, String stationId, String pushId, boolean autoFollow) {
        Intent intent = new Intent(context, HomeActivity.class);
        // isTuneIntent recognises this action as well as a "tune" URI host.
        intent.setAction(TUNE_ACTION);
        intent.putExtra(KEY_STATION, stationId);
        intent.putExtra(AUTO_FOLLOW, autoFollow);
        intent.putExtra(PUSH_ID_KEY, pushId);
        intent.addFlags(268435456);
        return intent;
    }

    /**
     * A null requestType fails in the string switch. Unlike buildListViewModelIntent, an unknown
     * type throws IllegalArgumentException instead of returning null. "Browse" builds its guide
     * URL from the guide id, token and attributes, instead of taking one from the caller.
     */
    public Intent buildViewModelIntent(Context context, String requestType, Map<String, String> attributes, String title, String token, String guideId) {
        ViewModelUrlGenerator viewModelUrlGenerator;
        Intent searchIntent;
        switch (requestType) {
            case "Browse":
                viewModelUrlGenerator = new ViewModelUrlGenerator("Browse", guideId, token, attributes);
                return buildBrowseViewModelIntent(context, title, viewModelUrlGenerator.constructUrlFromDestinationInfo().toString());
            case "Profile":
                searchIntent = buildProfileIntent(context, guideId, token);
                break;
            case "Search":
                searchIntent = buildSearchIntent(context, attributes, token);
                break;
            default:
                throw new IllegalArgumentException("Unexpected requestType: " + requestType);
        }
        return searchIntent;
    }

    public Intent buildWelcomeDestinationIntent(String url) {
        // Has no target class, so the system resolves it from the VIEW action and the parsed URL.
        // The marker extra lets the receiving side recognise it through
        // isWelcomeDestinationIntent.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        intent.putExtra(KEY_IS_DESTINATION, true);
        return intent;
    }

    public boolean isAd(Intent intent) {
        return queryParameterBoolean(intent, AD);
    }

    public boolean isBrowseCategoryIntent(Intent intent) {
        boolean result;
        if (intent != null && BROWSE_CATEGORY_ACTION.equals(intent.getAction())) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public boolean isBrowseProgramIntent(Intent intent) {
        boolean result;
        // Matches either the explicit browse-program action or a browse URI whose path contains
        // "program".
        if (intent != null && (BROWSE_PROGRAM_ACTION.equals(intent.getAction()) || isBrowseIntentWithPath(intent, BROWSE_PROGRAM))) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public boolean isCarModeIntent(Intent intent) {
        // The whole host must equal "carmode", ignoring case.
        return hostMatches(intent, CAR_MODE);
    }

    public boolean isEchoTuneIntent(Intent intent) {
        boolean result;
        result = false;
        if (isTuneIntent(intent)) {
            // A tune intent without the extra counts as a plain tune, not an echo tune.
            result = intent.getBooleanExtra(KEY_OPEN_ECHO, false);
        }

        return result;
    }

    public boolean isLandingFragmentIntent(Intent intent) {
        boolean result;
        result = false;
        if (intent == null) {
            result = false;
        } else {
            boolean isLandingFragment = LANDING_FRAGMENT_ACTION.equals(intent.getAction());
            if (isLandingFragment) {
                result = true;
            }
        }

        return result;
    }

    public boolean isNavigateLandingFragmentIntent(Intent intent) {
        if (intent == null) {
            return false;
        } else {
            // Checks the navigate-feed action, not LANDING_FRAGMENT_ACTION, so landing-fragment
            // intents from buildLandingFragmentIntent do not match here.
            return NAVIGATE_FEED_ACTION.equals(intent.getAction());
        }
    }

    public boolean isOpenProfileIntent(Intent intent) {
        return intent != null && OPEN_PROFILE_ACTION.equals(intent.getAction());
    }

    public boolean isOpenRegWallIntent(Intent intent) {
        boolean result;
        result = false;
        if (intent == null) {
            result = false;
        } else {
            boolean isOpenRegWall = OPEN_REGWALL_ACTION.equals(intent.getAction());
            if (isOpenRegWall) {
                result = true;
            }
        }

        return result;
    }

    public boolean isPlayerIntent(Intent intent) {
        // Any browse URI whose path contains "player".
        return isBrowseIntentWithPath(intent, PLAYER);
    }

    public boolean isPremiumUpsellIntent(Intent intent) {
        boolean result;
        // Any one of the three hosts counts as an upsell link.
        if (hostMatches(intent, PREMIUM_UPSELL)) {
            result = true;
        } else if (hostMatches(intent, DIRECT_UPSELL)) {
            result = true;
        } else if (hostMatches(intent, DIRECT_UPSELL_SECONDARY)) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public boolean isPushNotificationIntent(Intent intent) {
        if (intent != null) {
            Uri intentData = intent.getData();
            // A non-empty "id" extra wins. Otherwise a non-empty "pushId" query parameter on the
            // data URI decides, and its name differs from the extra's.
            if (!TextUtils.isEmpty(intent.getStringExtra(PUSH_ID_KEY))) {
                return true;
            } else if (intentData != null) {
                return !TextUtils.isEmpty(intentData.getQueryParameter("pushId"));
            }
        }
        return false;
    }

    public boolean isSearchIntent(Intent intent) {
        // Accepts either form: a browse URI whose path contains "search", or a URI whose host is
        // "search" ignoring case.
        return isBrowseIntentWithPath(intent, SEARCH) || hostMatches(intent, SEARCH);
    }

    public boolean isSettingsIntent(Intent intent) {
        return isBrowseIntentWithPath(intent, SETTINGS);
    }

    public boolean isStopIntent(Intent intent) {
        // Unlike hostMatches, the host only has to contain "stop", and the match is
        // case-sensitive. Host "stop" matches, "Stop" does not.
        String host = intent != null ? intent.getData() != null ? intent.getData().getHost() : null : null;
        return host != null && host.contains(STOP);
    }

    public boolean isTuneIntent(Intent intent) {
        if (intent != null) {
            // Either a URI host of "tune" (ignoring case) or the tune action built by
            // buildTuneIntent.
            if (hostMatches(intent, TUNE)) {
                return true;
            } else if (TUNE_ACTION.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    public boolean isWelcomeDestinationIntent(Intent intent) {
        // False for a null intent or an intent without the marker extra.
        return intent != null && intent.getBooleanExtra(KEY_IS_DESTINATION, false);
    }
}
