/*
 * Holds the fixed vocabulary for analytics events: custom dimension slots, event actions, event
 * categories, event labels and a screen name. Each enum keeps its wire text in a field set by its
 * constructor and returns it from toString (getIndex for dimensions), so callers build events by
 * converting constants to strings rather than by name(). EventLabel follows the same idea for
 * labels, offering raw String constants alongside prebuilt EventLabel instances that wrap some of
 * them. Every field is assigned only in its declaration or its constructor.
 */
package tunein.analytics;

public class AnalyticsConstants {

    /**
     * A single pipe character. String.split takes a regex in which "|" means alternation, so
     * splitting on this value needs escaping or Pattern.quote.
     */
    public static final String DELIMITER = "|";

    /**
     * Maps each custom dimension to a numeric slot: AB_TEST_ID is 1, GUIDE_ID 2, SOURCE_GUIDE_ID
     * 3. The slots start at 1 while ordinal() starts at 0, so ordinal() cannot stand in for
     * getIndex().
     */
    public enum CustomDimension {
        AB_TEST_ID(1),
        GUIDE_ID(2),
        SOURCE_GUIDE_ID(3);

        /**
         * Set once by the constructor and read only through getIndex.
         */
        private int index;

        CustomDimension(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Action names sent with events. toString returns the wire text, which differs from the
     * constant name: SHARE_INTENT.toString() is "share" and TAP_SECONDARY.toString() is
     * "tap.secondary". Because valueOf matches constant names, EventAction.valueOf("share") throws
     * IllegalArgumentException rather than returning SHARE_INTENT, so a lookup from wire text has
     * to loop over values().
     */
    public enum EventAction {
        ADD("add"),
        ALARM("alarm"),
        ANDROID_TV("androidtv"),
        BUY("buy"),
        CANCEL("cancel"),
        CLICK("click"),
        CONNECT_CAR("connect_car"),
        CONFIG_ERROR("configError"),
        CREATE("create"),
        ENABLE("enable"),
        ERROR("error"),
        FAIL("fail"),
        DISABLE("disable"),
        END("end"),
        IMPRESSION("impression"),
        INVALID("invalid"),
        LOGIN("login"),
        NOT_REGISTERED("notRegistered"),
        PLAY("play"),
        RECEIVED("received"),
        REMOVE("remove"),
        SCREEN("screen"),
        SELECT("select"),
        SHARE_INTENT("share"),
        SHOW("show"),
        SKIP("skip"),
        SMART_LOCK("smartLock"),
        SONG("song"),
        SPLASH("splash"),
        START("start"),
        SWIPE("swipe"),
        TAP("tap"),
        TAP_SECONDARY("tap.secondary"),
        TAP_TERTIARY("tap.tertiary"),
        TAP_YEARLY("tap.yearly"),
        BUY_SECONDARY("buy.secondary"),
        BUY_TERTIARY("buy.tertiary"),
        BUY_YEARLY("buy.yearly"),
        WELCOME_STITIAL("welcomestitial"),
        CREATE_FACEBOOK("createFacebook"),
        LOGIN_FACEBOOK("loginFacebook"),
        CREATE_GOOGLE("createGoogle"),
        LOGIN_GOOGLE("loginGoogle"),
        CUSTOM_URL("customUrl"),
        LOVE_PROMPT("lovePrompt"),
        REVIEW_PROMPT("reviewPrompt"),
        FEEDBACK_PROMPT("feedbackPrompt"),
        TOPIC_OPTIONS("topicOptions"),
        DOWNLOAD("download"),
        BOUNTY("bounty"),
        AUTO("auto"),
        INTERSTITIAL("interstitial");

        private String actionName;

        EventAction(String actionName) {
            this.actionName = actionName;
        }

        /**
         * Returning actionName means string concatenation and String.valueOf yield the wire text,
         * not the enum constant name.
         */
        @Override
        public String toString() {
            return actionName;
        }
    }

    /**
     * Event categories, built the same way as EventAction. Some wire texts repeat across the two
     * enums, such as "buy" and "play", yet EventCategory.BUY and EventAction.BUY are different
     * types and never compare equal; only their strings match.
     */
    public enum EventCategory {
        AD("ad"),
        FEATURE("feature"),
        BUY("buy"),
        CAR("car"),
        DONATE("donate"),
        NOW_PLAYING("nowplaying"),
        NOW_PLAYING_V2("nowplayingv2"),
        REC("rec"),
        SIGNUP("signup"),
        SOCIAL("social"),
        SUBSCRIBE("subscribe"),
        PLAY("play"),
        PUSH("push"),
        VOICE("voice"),
        DEBUG("debug"),
        SETTINGS("settings"),
        RATE("rate");

        /**
         * Wire text for the category, assigned only by the constructor.
         */
        private String categoryName;

        EventCategory(String categoryName) {
            this.categoryName = categoryName;
        }

        @Override
        public String toString() {
            return categoryName;
        }
    }

    /**
     * Wraps a label string in an object whose toString returns it. equals and hashCode are not
     * overridden, so two instances built from the same text are distinct: new
     * EventLabel("yes").equals(YES) is false, and labels are compared reliably only through
     * toString().
     */
    public static class EventLabel {
        public static final String AUTO_RESTART_PLAYER = "autorestartplayer";
        public static final String CARMODE_LAUNCH_DEFAULT_LABEL = "carModeLaunchDefault";
        public static final String CHOOSE_STREAM = "chooseStream";
        public static final String DELETE_LABEL = "delete";
        public static final String ECHO_LABEL = "echo";
        public static final String AD_LABEL = "ad";
        public static final String BASE_LABEL = "base";
        /**
         * Instances such as ERROR, START and DELETE sit far from their String constants; they
         * reference compile-time constants, so where they are declared does not affect
         * initialization.
         */
        public static final EventLabel BASE = new EventLabel(BASE_LABEL);
        public static final String COMPLETE_LABEL = "complete";
        public static final EventLabel COMPLETE = new EventLabel(COMPLETE_LABEL);
        public static final String ERROR_LABEL = "error";
        public static final String ENABLE_LABEL = "enable";
        /**
         * Several labels, such as CLOSE, SCHEDULE and SLEEP, exist only as Strings with no
         * EventLabel instance; a caller needing an EventLabel for them must construct one.
         */
        public static final String CLOSE = "close";
        public static final String DISABLE_LABEL = "disable";
        public static final String DRAWER_LABEL = "drawer";
        public static final String GA_TWITTER_LABEL = "Twitter";
        public static final EventLabel GA_TWITTER = new EventLabel(GA_TWITTER_LABEL);
        public static final String GA_EMAIL_LABEL = "Email";
        public static final EventLabel GA_EMAIL = new EventLabel(GA_EMAIL_LABEL);
        public static final String FACEBOOK_LABEL = "Facebook";
        public static final EventLabel FACEBOOK = new EventLabel(FACEBOOK_LABEL);
        public static final String GOOGLE_LABEL = "Google";
        public static final EventLabel GOOGLE = new EventLabel(GOOGLE_LABEL);
        public static final String MESSAGE_LABEL = "Message";
        public static final EventLabel MESSAGE = new EventLabel(MESSAGE_LABEL);
        public static final String OTHER_LABEL = "Other";
        public static final EventLabel OTHER = new EventLabel(OTHER_LABEL);
        public static final String PLAY_LABEL = "play";
        public static final String SCHEDULE = "schedule";
        public static final String SET_ALARM = "setAlarm";
        public static final String SLEEP = "sleep";
        public static final String START_LABEL = "start";
        public static final String SHARE_LABEL = "share";
        public static final EventLabel SHARE = new EventLabel(SHARE_LABEL);
        public static final String SHOW_LABEL = "show";
        public static final EventLabel SHOW = new EventLabel(SHOW_LABEL);
        public static final String TUMBLR_LABEL = "Tumblr";
        public static final EventLabel TUMBLR = new EventLabel(TUMBLR_LABEL);
        public static final String WEB_LABEL = "web";
        public static final EventLabel WEB = new EventLabel(WEB_LABEL);
        public static final String WIDGET_LABEL = "widget";
        public static final String STEP0_LABEL = "step0";
        public static final EventLabel STEP0 = new EventLabel(STEP0_LABEL);
        public static final String STEP1_LABEL = "step1";
        public static final EventLabel STEP1 = new EventLabel(STEP1_LABEL);
        public static final String STEP2_LABEL = "step2";
        public static final EventLabel STEP2 = new EventLabel(STEP2_LABEL);
        public static final String TIMEOUT_LABEL = "timeout";
        public static final EventLabel TIMEOUT = new EventLabel(TIMEOUT_LABEL);
        public static final EventLabel ERROR = new EventLabel(ERROR_LABEL);
        public static final String WHY_ADS_LABEL = "whyads";
        public static final EventLabel WHY_ADS = new EventLabel(WHY_ADS_LABEL);
        public static final String DISMISS_AD_LABEL = "dismissad";
        public static final EventLabel DISMISS_AD = new EventLabel(DISMISS_AD_LABEL);
        public static final EventLabel START = new EventLabel(START_LABEL);
        public static final String SDK_ERROR_LABEL = "sdkError";
        public static final EventLabel SDK_ERROR = new EventLabel(SDK_ERROR_LABEL);
        public static final String YES_LABEL = "yes";
        public static final EventLabel YES = new EventLabel(YES_LABEL);
        public static final String NO_LABEL = "no";
        public static final EventLabel NO = new EventLabel(NO_LABEL);
        public static final String LATER_LABEL = "later";
        public static final EventLabel LATER = new EventLabel(LATER_LABEL);
        public static final String REMIND_LABEL = "remind";
        public static final EventLabel REMIND = new EventLabel(REMIND_LABEL);
        public static final String SUBMIT_LABEL = "submit";
        public static final EventLabel SUBMIT = new EventLabel(SUBMIT_LABEL);
        public static final String RATE_LABEL = "rate";
        public static final EventLabel RATE = new EventLabel(RATE_LABEL);
        public static final String DOWNLOAD_LABEL = "download";
        public static final EventLabel DOWNLOAD = new EventLabel(DOWNLOAD_LABEL);
        public static final String FOLLOW_LABEL = "follow";
        public static final EventLabel FOLLOW = new EventLabel(FOLLOW_LABEL);
        public static final EventLabel DELETE = new EventLabel(DELETE_LABEL);
        public static final String SUCCESS_LABEL = "success";
        public static final EventLabel SUCCESS = new EventLabel(SUCCESS_LABEL);
        public static final String FAIL_LABEL = "fail";
        public static final EventLabel FAIL = new EventLabel(FAIL_LABEL);
        public static final String DISMISS_X_LABEL = "dismissX";
        public static final EventLabel DISMISS_X = new EventLabel(DISMISS_X_LABEL);
        public static final String DISMISS_TIMEOUT_LABEL = "dismissTimeout";
        public static final EventLabel DISMISS_TIMEOUT = new EventLabel(DISMISS_TIMEOUT_LABEL);
        public static final String PRESET_GOOGLE_TAP_LABEL = "presetGoogleTap";
        public static final String PLAYING_GOOGLE_TAP_LABEL = "playingGoogleTap";
        public static final String PRESET_AMAZON_TAP_LABEL = "presetAmazonTap";
        public static final String PLAYING_AMAZON_TAP_LABEL = "playingAmazonTap";
        public static final String FIRST_LOAD_LABEL = "firstload";
        public static final String MORE_INFORMATION = "moreInformation";

        /**
         * Label text exactly as passed to the constructor; there is no null or empty check, so
         * toString can return null.
         */
        private String mValue;

        public EventLabel(String value) {
            this.mValue = value;
        }

        @Override
        public String toString() {
            return this.mValue;
        }
    }

    /** Screen names used as analytics tags. */
    public static class Screen {
        /**
         * Kept as a plain String, not wrapped in an object the way EventLabel values are.
         */
        public static final String PREMIUM_PLAYBACK_LAPSED_SUBSCRIPTION_DIALOG = "premiumPlaybackLapsedSubscriptionDialog";
    }
}
