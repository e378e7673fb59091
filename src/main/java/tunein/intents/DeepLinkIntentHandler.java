/*
 * Turns incoming intents into the app's launch intents, which IntentFactory builds. The intents
 * can be voice-assistant actions, push notifications that carry a URL extra, or links given as
 * data URIs. buildIntentFromDeepLink handles voice actions first. It then routes a URI either by
 * the host of the custom tunein scheme or through extractIdStrings, which pulls guide IDs out of
 * the URI using regular expressions or query parameters. isDeepLinkIntent and isValidLink decide
 * up front whether an intent belongs here, and getGuideIdFromUri reuses the same extraction to
 * report one ID. The static sStartingWelcomestitial flag is the only state, and it is rewritten by
 * each call that reaches a non-null URI.
 */
package tunein.intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tunein.library.common.TuneIn;
import tunein.log.LogHelper;

public class DeepLinkIntentHandler {

    private static final String LOG_TAG = LogHelper.getTag(DeepLinkIntentHandler.class);

    public static boolean sStartingWelcomestitial;

    public static final String DEEP_LINK_ACTION = "uri";
    public static final String DEEP_LINK_PUSH_URL = "url";

    private static final String TUNEIN_SCHEME = "tunein";
    private static final String TUNEIN_HOST = "beltadex.com";
    private static final String TUNEIN_HOST_WWW = "www.beltadex.com";

    private static final String  ACCOUNT_PREFIX = "/account";

    public static final String DEST = "dest";

    /**
     * Matches a hyphen followed by one letter and digits, as in "Jazz-Station-s1234". Finding it
     * picks the pattern path in extractIdStrings.
     */
    private static final Pattern DEEP_LINK_PATTERN = Pattern.compile("\\S+?-[a-zA-Z}]\\d+", Pattern.CASE_INSENSITIVE);
    /**
     * The word can appear anywhere in the URI string, so a host or query that contains "home" also
     * qualifies.
     */
    private static final Pattern DEEP_LINK_REDIRECT_PATTERN = Pattern.compile("(station)|(program)|(topic)|(genre)|(live)|(home)|(explore)|(android)|(clip)|(profiles)|(account)", Pattern.CASE_INSENSITIVE);

    private static final Pattern[] DEEP_LINK_PATTERNS = {
            DEEP_LINK_PATTERN,
            DEEP_LINK_REDIRECT_PATTERN
        };

    private static final Pattern COMMON_BROWSE_PATTERN = Pattern.compile("[a-zA-Z]\\d+", Pattern.CASE_INSENSITIVE);
    private static final Pattern STATION_ID_PATTERN = Pattern.compile("s\\d+", Pattern.CASE_INSENSITIVE);
    private static final Pattern PROGRAM_ID_PATTERN = Pattern.compile("p\\d+", Pattern.CASE_INSENSITIVE);
    private static final Pattern TOPIC_ID_PATTERN = Pattern.compile("t\\d+", Pattern.CASE_INSENSITIVE);
    private static final Pattern GENRE_ID_PATTERN = Pattern.compile("g\\d+", Pattern.CASE_INSENSITIVE);
    private static final Pattern CATEGORY_ID_PATTERN = Pattern.compile("c\\d+", Pattern.CASE_INSENSITIVE);
    private static final Pattern AFFILIATE_ID_PATTERN = Pattern.compile("a\\d+", Pattern.CASE_INSENSITIVE);
    private static final Pattern CLIP_ID_PATTERN = Pattern.compile("x\\d+", Pattern.CASE_INSENSITIVE);

    /**
     * Order matters: extractIdStrings keeps only the first pattern that matches, so station beats
     * topic, and the generic letter-digit pattern is tried last. Positions must match the
     * *_ID_INDEX constants.
     */
    private static final Pattern[] ID_PATTERNS = {
        STATION_ID_PATTERN,
        TOPIC_ID_PATTERN,
        GENRE_ID_PATTERN,
        PROGRAM_ID_PATTERN,
        AFFILIATE_ID_PATTERN,
        CLIP_ID_PATTERN,
        CATEGORY_ID_PATTERN,
        COMMON_BROWSE_PATTERN
    };

    /**
     * These index both ID_PATTERNS and the array that extractIdStrings returns; the first six also
     * index DEEP_LINK_IDS.
     */
    private static final int STATION_ID_INDEX = 0;
    private static final int TOPIC_ID_INDEX = 1;
    private static final int GENRE_ID_INDEX = 2;
    private static final int PROGRAM_ID_INDEX = 3;
    private static final int AFFILIATE_ID_INDEX = 4;
    private static final int CLIP_ID_INDEX = 5;
    private static final int CATEGORY_ID_INDEX = 6;
    private static final int COMMON_ID_INDEX = 7;

    private static final String STATION_ID = "StationId";
    private static final String TOPIC_ID = "TopicId";
    private static final String GENRE_ID = "GenreId";
    private static final String PROGRAM_ID = "ProgramId";
    private static final String CLIP_ID = "ClipId";

    /**
     * Read as query parameter names in the redirect case, each at its *_ID_INDEX position; the
     * affiliate slot has no parameter.
     */
    private static final String[] DEEP_LINK_IDS = {
            STATION_ID, TOPIC_ID, GENRE_ID, PROGRAM_ID, null, CLIP_ID
    };


    /**
     * Returns null for a null intent, for a voice PLAY intent without usable text, or when no URI
     * can be found. Otherwise the result comes from an IntentFactory builder.
     */
    public static Intent buildIntentFromDeepLink(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }
        // Log the intent for deep link debugging
        LogHelper.d(LOG_TAG, "Handle deep link intent: %s", intent);

        // Voice actions are handled before any URI, and car mode needs no payload.
        // isGoogleNowCarMode is reached here only after isGoogleNowDeepLink has seen a non-null
        // action.
        if (isGoogleNowDeepLink(intent)) {
            if (isGoogleNowCarMode(intent)) {
                Intent carModeIntent = new IntentFactory().buildCarModeIntent(TuneIn.get());
                carModeIntent.setData(Uri.parse("tunein://carmode"));
                return carModeIntent;
            }

            Bundle extras = intent.getExtras();
            if (extras == null) {
                return null;
            }
            Set<String> keys = extras.keySet();

            // The first extra whose key is not browser-prefixed and whose value reads as non-empty
            // text becomes the search query. Which extra counts as first depends on the bundle's
            // key iteration order.
            for (String key : keys) {
                if (intent.hasExtra(key) && !key.startsWith("com.android.browser")) {
                    String data = intent.getStringExtra(key);
                    if (!TextUtils.isEmpty(data)) {
                        Intent searchIntent = new IntentFactory().buildSearchIntent(TuneIn.get(), data);
                        searchIntent.setData(Uri.parse("tunein://search"));
                        return searchIntent;
                    }
                }
            }

            return null;
        }

        Uri originalUri = null;
        // Push notifications use the "uri" action and carry the link in the "url" extra; all other
        // intents carry it as data.
        if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(DEEP_LINK_ACTION)) {
            // Intent from push notification
            final String dl = intent.getStringExtra(DEEP_LINK_PUSH_URL);
            if (!TextUtils.isEmpty(dl)) {
                originalUri = Uri.parse(dl);
            }
        } else {
            originalUri = intent.getData();
        }
        if (originalUri == null) {
            return null;
        }
        // Holds the full URI string, including scheme and query, not just the URI path.
        final String path = originalUri.toString();
        final String host = originalUri.getHost();
        LogHelper.d(LOG_TAG, "Handle deep link host: %s path: %s", host, path);

        // Cleared before routing so that a link from an earlier call cannot leave the flag set.
        sStartingWelcomestitial = false;

        // Custom tunein:// scheme
        if (TUNEIN_SCHEME.equals(originalUri.getScheme()) && !TextUtils.isEmpty(host)) {
            final String id = originalUri.getLastPathSegment();
            final String pushId = originalUri.getQueryParameter("pushId");

            if (TextUtils.isEmpty(id)) {
                if ("welcome".equals(host)) {
                    String destination = originalUri.getQueryParameter(DEST);
                    if (destination == null) {
                        return new IntentFactory().buildHomeIntent(context, false);
                    }
                    // A destination containing "skiptohome" is still opened, but the welcome flag
                    // stays false.
                    sStartingWelcomestitial = !destination.contains("skiptohome");
                    return new IntentFactory().buildWelcomeDestinationIntent(destination);
                } else if ("skiptohome".equals(host)) {
                    return new IntentFactory().buildHomeIntent(context, false);
                } else if ("signup".equals(host)) {
                    return new IntentFactory().buildRegWallIntent(TuneIn.get(), originalUri.getQueryParameter("landing"));
                }
                return new IntentFactory().buildLandingFragmentIntent(context, host);
            } else if ("tune".equals(host)) {
                boolean autoFollow = originalUri.getBooleanQueryParameter("autoFollow", false);
                return new IntentFactory().buildTuneIntent(context, id, pushId, autoFollow);
            } else if ("echoes".equals(host)) {
                return new IntentFactory().buildEchoTuneIntent(context, id);
            } else if ("browse".equals(host)) {
                return new IntentFactory().buildBrowseIntentFromCustomScheme(context, id, pushId);
            } else if ("profile".equals(host)) {
                boolean autoPlay = originalUri.getBooleanQueryParameter("autoPlay", false);
                // Accept the lowercase "autoplay" parameter as well
                autoPlay = autoPlay || originalUri.getBooleanQueryParameter("autoPlay".toLowerCase(), false);
                return new IntentFactory().buildProfileIntent(TuneIn.get(), id, null, null, autoPlay, pushId);
            }
        }

        // The pattern path fills at most one slot, but the query-parameter path may fill several,
        // so the order of the checks below decides which one wins.
        final String[] ids = extractIdStrings(originalUri);
        final String stationId = ids[STATION_ID_INDEX];
        final String topicId = ids[TOPIC_ID_INDEX];
        final String genreId = ids[GENRE_ID_INDEX];
        final String programId = ids[PROGRAM_ID_INDEX];
        final String affiliateId = ids[AFFILIATE_ID_INDEX];
        final String clipId = ids[CLIP_ID_INDEX];
        final String commonId = ids[COMMON_ID_INDEX];
        final String categoryId = ids[CATEGORY_ID_INDEX];

        Intent launchIntent;
        if (!TextUtils.isEmpty(stationId)) {
            launchIntent = new IntentFactory().buildTuneIntent(context, stationId);
        } else if (!TextUtils.isEmpty(topicId)) {
            launchIntent = new IntentFactory().buildTuneIntent(context, topicId);
        } else if (!TextUtils.isEmpty(genreId)) {
            launchIntent = new IntentFactory().buildBrowseCategoryIntent(context, genreId, null);
        } else if (!TextUtils.isEmpty(programId)) {
            launchIntent = new IntentFactory().buildProfileIntent(context, programId);
        } else if (!TextUtils.isEmpty(affiliateId)) {
            launchIntent = new IntentFactory().buildProfileIntent(context, affiliateId);
        } else if (!TextUtils.isEmpty(clipId)) {
            launchIntent = new IntentFactory().buildProfileIntent(context, clipId, null, null, true);
        } else if (!TextUtils.isEmpty(commonId)) {
            launchIntent = new IntentFactory().buildLandingFragmentIntent(context, "browse");
        } else if (!TextUtils.isEmpty(categoryId)) {
            launchIntent = new IntentFactory().buildBrowseCategoryIntent(context, categoryId, null);
        } else if (originalUri.getPath() != null && originalUri.getPath().startsWith(ACCOUNT_PREFIX))   {
            launchIntent = new IntentFactory().buildRegWallIntent(context, originalUri.getQueryParameter("landing"));
        } else {
            // Uses the path minus its first slash as the landing name, so "/explore" becomes
            // "explore"; a URI without a path gives "".
            String uniqeId = originalUri.getPath() == null ? "" : originalUri.getPath();
            launchIntent = new IntentFactory().buildLandingFragmentIntent(context, uniqeId.replaceFirst("/", ""));
        }

        return launchIntent;
    }

    /**
     * Extracts the IDs contained in a uri.
     * @param uri uri
     * @return string array of all possible IDs, indexed by the *_ID_INDEX constants
     * (entries that were not found are null)
     */
    private static String[] extractIdStrings(Uri uri) {
        // Matching runs on the whole URI string, so IDs in the host or query count too.
        final String uriString = uri.toString();
        String[] ids = new String[ID_PATTERNS.length];

        // The first entry of ID_PATTERNS that matches anywhere wins and the loop stops. For
        // example, a URI ending in /radio/Jazz-p123/ has no s, t or g followed by digits, so slot
        // 3 gets "p123".
        if (DEEP_LINK_PATTERN.matcher(uriString).find()){
            for (int i = 0; i < ID_PATTERNS.length; i++) {
                Matcher m = ID_PATTERNS[i].matcher(uriString);
                if (m.find()){
                    ids[i] = m.group(0);
                    break;
                }
            }
        } else if (DEEP_LINK_REDIRECT_PATTERN.matcher(uriString).find()){
            for (int i = 0; i < DEEP_LINK_IDS.length; i++) {
                if (DEEP_LINK_IDS[i] == null) {
                    continue;
                }
                // getQueryParameter throws UnsupportedOperationException for opaque URIs, and such
                // a failure leaves the slot null.
                try {
                    ids[i] = uri.getQueryParameter(DEEP_LINK_IDS[i]);
                } catch (Exception e) {
                }
            }
        }

        // Only the first non-empty slot, in order from station to category, gets its type letter
        // prefixed when missing, so the "123" above becomes "s123". The generic slot is never
        // changed.
        if(!TextUtils.isEmpty(ids[STATION_ID_INDEX])){
            if(ids[STATION_ID_INDEX].charAt(0)!='s') ids[STATION_ID_INDEX]= "s"+ids[STATION_ID_INDEX];
        } else if(!TextUtils.isEmpty(ids[TOPIC_ID_INDEX])){
            if(ids[TOPIC_ID_INDEX].charAt(0)!='t') ids[TOPIC_ID_INDEX]= "t"+ids[TOPIC_ID_INDEX];
        } else if(!TextUtils.isEmpty(ids[GENRE_ID_INDEX])){
            if(ids[GENRE_ID_INDEX].charAt(0)!='g') ids[GENRE_ID_INDEX]= "g"+ids[GENRE_ID_INDEX];
        } else if(!TextUtils.isEmpty(ids[PROGRAM_ID_INDEX])){
            if(ids[PROGRAM_ID_INDEX].charAt(0)!='p') ids[PROGRAM_ID_INDEX]= "p"+ids[PROGRAM_ID_INDEX];
        } else if(!TextUtils.isEmpty(ids[AFFILIATE_ID_INDEX])){
            if(ids[AFFILIATE_ID_INDEX].charAt(0)!='a') ids[AFFILIATE_ID_INDEX]= "a"+ids[AFFILIATE_ID_INDEX];
        } else if(!TextUtils.isEmpty(ids[CLIP_ID_INDEX])){
            if(ids[CLIP_ID_INDEX].charAt(0)!='x') ids[CLIP_ID_INDEX]= "x"+ids[CLIP_ID_INDEX];
        } else if(!TextUtils.isEmpty(ids[CATEGORY_ID_INDEX])){
            if(ids[CATEGORY_ID_INDEX].charAt(0)!='c') ids[CATEGORY_ID_INDEX]= "c"+ids[CATEGORY_ID_INDEX];
        }

        return ids;
    }

    /**
     * Iterates through all possible IDs for a URI and returns the first one found.
     * @param uri uri to retrieve id for
     * @return found id (if any found, otherwise null)
     */
    public static String getGuideIdFromUri(Uri uri) {
        if (uri != null) {
            final String host = uri.getHost();

            // For custom-scheme links the last path segment is returned as-is, possibly null, with
            // no check that it looks like an ID.
            if (TUNEIN_SCHEME.equals(uri.getScheme()) && !TextUtils.isEmpty(host)) {
                return uri.getLastPathSegment();
            } else {
                String[] ids = extractIdStrings(uri);
                final int idlength = ids.length;
                // Slots are scanned in index order, so a station ID is preferred over a topic ID,
                // and so on.
                for (int i = 0; i < idlength; ++i) {
                    String id = ids[i];
                    if (!TextUtils.isEmpty(id)) {
                        return id;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns true for the voice PLAY or car-mode actions, for the push "uri" action even without
     * a "url" extra, or for data that isValidLink accepts. A push intent can therefore pass here
     * yet get null from buildIntentFromDeepLink.
     */
    public static boolean isDeepLinkIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        if (isGoogleNowDeepLink(intent)) {
            return true;
        }

        String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && action.equals(DEEP_LINK_ACTION)) {
            return true;
        }

        return isValidLink(intent.getDataString());
    }

    /**
     * Covers the add-to-favorites and play-related actions, which isGoogleNowDeepLink does not
     * include.
     */
    private static boolean isGoogleNowAction(Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (isGoogleNowActionPlayRelated(intent) || isGoogleNowActionAddToFavorites(intent)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isGoogleNowActionAddToFavorites(Intent intent) {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        return "tunein.googlenow.actions.ADD_TO_FAVORITES".equals(action);
    }

    public static boolean isGoogleNowActionPlayRelated(Intent intent) {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        return "tunein.googlenow.actions.PLAY_RELATED_STATION".equals(action);
    }

    /**
     * The action must be non-null, because equals is called on it.
     */
    private static boolean isGoogleNowCarMode(Intent intent) {
        String action = intent.getAction();
        return action.equals("tunein.googlenow.actions.OPEN_CAR_MODE");
    }

    private static boolean isGoogleNowDeepLink(Intent intent) {
        if (intent.getAction()!=null) {
            if (intent.getAction().equals("tunein.googlenow.actions.PLAY") || isGoogleNowCarMode(intent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts any tunein-scheme link, a link to either site host whose path is exactly "/", or any
     * string in which one of DEEP_LINK_PATTERNS is found. Null or empty input gives false.
     */
    static boolean isValidLink(final String link) {
        if (!TextUtils.isEmpty(link)) {
            final Uri uri = Uri.parse(link);

            // new scheme handling
            // example: tunein://tune/list/q1?pushId=8442&autoFollow=false
            if (TUNEIN_SCHEME.equals(uri.getScheme())
                    || ((TUNEIN_HOST.equals(uri.getHost())
                    || TUNEIN_HOST_WWW.equals(uri.getHost()))
                    && ("/".equals(uri.getPath())))) {
                return true;
            }

            for (Pattern pattern : DEEP_LINK_PATTERNS){
                if (pattern.matcher(link).find()) {
                    return true;
                }
            }

            return false;
        }
        return false;
    }

}
