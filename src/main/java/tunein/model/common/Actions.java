/*
 * Group of optional per-item capabilities (follow, share, echo, play, schedule, navigate, profile,
 * browse) that Gson fills from JSON keys. addContentValues flattens the groups into flat database
 * columns, and fromCursor rebuilds them from a row that uses the same column names. Booleans are
 * stored as 1 or 0 and read back by comparing with 1. The share group is private and is set only
 * through setShareAction. The navigate group has no columns.
 */
package tunein.model.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Actions are the programmable features of a particular type of item.
 */
public class Actions {

    @SerializedName("Follow")
    public Follow mFollow;
    @SerializedName("Share")
    private ShareAction mShareAction;
    @SerializedName("Echo")
    public Echo mEcho;
    @SerializedName("Play")
    public Play mPlay;
    @SerializedName("Schedule")
    public Schedule scheduleAction;
    @SerializedName("Navigate")
    public NavigateAction mNavigateAction;
    @SerializedName("Profile")
    public Profile mProfile;
    @SerializedName("Browse")
    public Browse mBrowse;

    /**
     * Any stored value other than 1 reads as false, so 0, 2 and -1 all give false.
     */
    private static boolean getBoolean(Cursor cursor, String cursorKey) {
        return getInt(cursor, cursorKey) == 1;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is missing. Every
     * column that fromCursor reads must therefore exist in the cursor's projection.
     */
    private static int getInt(Cursor cursor, String cursorKey) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(cursorKey));
    }

    private static String getString(Cursor cursor, String cursorKey) {
        return cursor.getString(cursor.getColumnIndexOrThrow(cursorKey));
    }

    /**
     * Writes a group's columns only when that group is non-null. A missing group leaves its
     * columns out of cv rather than storing zeros.
     */
    public void addContentValues(ContentValues cv) {
        if (mFollow != null) {
            cv.put("can_follow", mFollow.mCanFollow ? 1 : 0);
            cv.put("is_following", mFollow.mIsFollowing ? 1 : 0);
            cv.put("follower_count", mFollow.mFollowerCount);
        }

        if (mShareAction != null) {
            cv.put("can_share", mShareAction.canShare() ? 1 : 0);
            cv.put("share_text", mShareAction.getShareText());
            cv.put("share_url", mShareAction.getShareUrl());
        }

        if (mEcho != null) {
            cv.put("can_echo", mEcho.canEcho ? 1 : 0);
            cv.put("echo_count", mEcho.echoCount);
            cv.put("target_item_id", mEcho.targetItemId);
            cv.put("echo_scope", mEcho.scope);
        }

        if (mPlay != null) {
            cv.put("can_play", mPlay.mCanPlay ? 1 : 0);
            cv.put("can_cast", mPlay.mCanCast ? 1 : 0);
            cv.put("play_is_live", mPlay.mIsLive ? 1 : 0);
            cv.put("play_guide_id", mPlay.mGuideId);
            cv.put("play_stream", mPlay.stream);
            cv.put("subscription_required", mPlay.subscriptionRequired ? 1 : 0);
        }

        if (scheduleAction != null) {
            cv.put("scheduled_guide_id", scheduleAction.guideId);
            // A dateTime that is already set, as from fromCursor, wins. Otherwise startTime is
            // parsed as a UTC yyyy-MM-dd'T'HH:mm:ss string and stored as epoch milliseconds.
            DateTime scheduledDate = scheduleAction.dateTime != null ? scheduleAction.dateTime
                    : DateTime.parse(scheduleAction.startTime, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").withZoneUTC());
            cv.put("scheduled_start_time", scheduledDate != null ? scheduledDate.getMillis() : 0);
            cv.put("scheduled_duration", scheduleAction.duration);
            cv.put("scheduled_title", scheduleAction.title);
        }

        if (mNavigateAction != null) {
        }

        if (mProfile != null) {
            cv.put("can_view_profile", mProfile.mCanViewProfile ? 1 : 0);
        }

        if (mBrowse != null) {
            cv.put("can_browse", mBrowse.mCanBrowse ? 1 : 0);
        }
    }

    /**
     * The row must contain every column read below. Follow is created only when can_follow is 1;
     * otherwise mFollow keeps whatever value it had. Every other group is always created, so after
     * loading those fields are non-null even if the row held defaults.
     */
    public void fromCursor(Cursor cursor) {
        boolean canFollow = getBoolean(cursor, "can_follow");
        if (canFollow) {
            mFollow = new Follow();
            mFollow.mCanFollow = true;
            mFollow.mIsFollowing = getBoolean(cursor, "is_following");
            mFollow.mFollowerCount = getInt(cursor, "follower_count");
        }

        mEcho = new Echo();
        mEcho.canEcho = getBoolean(cursor, "can_echo");
        mEcho.echoCount = getInt(cursor, "echo_count");
        mEcho.targetItemId = getString(cursor, "target_item_id");
        mEcho.scope = getString(cursor, "echo_scope");

        mPlay = new Play();
        mPlay.mCanPlay = getBoolean(cursor, "can_play");
        mPlay.mCanCast = getBoolean(cursor, "can_cast");
        mPlay.mIsLive = getBoolean(cursor, "play_is_live");
        mPlay.mGuideId = getString(cursor, "play_guide_id");
        mPlay.stream = getString(cursor, "play_stream");
        mPlay.subscriptionRequired = getBoolean(cursor, "subscription_required");

        // Share is built locally and stored through setShareAction because mShareAction is
        // private.
        ShareAction action = new ShareAction();
        action.setShareable(getBoolean(cursor, "can_share"));
        action.setShareText(getString(cursor, "share_text"));
        action.setShareUrl(getString(cursor, "share_url"));

        setShareAction(action);

        scheduleAction = new Schedule();
        scheduleAction.guideId = getString(cursor, "scheduled_guide_id");
        // The stored epoch milliseconds become a DateTime in the default zone. A stored 0 gives
        // the epoch instant, not null.
        long dateTime = cursor.getLong(cursor.getColumnIndexOrThrow("scheduled_start_time"));
        scheduleAction.dateTime = new DateTime(dateTime);
        scheduleAction.duration = getInt(cursor, "scheduled_duration");
        scheduleAction.title = getString(cursor, "scheduled_title");

        mProfile = new Profile();
        mProfile.mCanViewProfile = getBoolean(cursor, "can_view_profile");

        mBrowse = new Browse();
        mBrowse.mCanBrowse = getBoolean(cursor, "can_browse");
    }

    public void setShareAction(ShareAction shareAction) {
        mShareAction = shareAction;
    }

    public static class Browse {

        @SerializedName("CanBrowse")
        public boolean mCanBrowse;
    }

    /**
     * Fresh instances start as followable and followed with zero followers. fromCursor overwrites
     * the second and third values from the row.
     */
    public static class Follow {

        @SerializedName("CanFollow")
        public boolean mCanFollow = true;
        @SerializedName("IsFollowing")
        public boolean mIsFollowing = true;
        @SerializedName("FollowerCount")
        public int mFollowerCount = 0;
    }

    public static class Play {

        @SerializedName("CanPlay")
        public boolean mCanPlay;
        /**
         * Casting starts as true, unlike the other play flags, which start false.
         */
        @SerializedName("CanCast")
        public boolean mCanCast = true;
        @SerializedName("GuideId")
        public String mGuideId;
        @SerializedName("IsLive")
        public boolean mIsLive;
        @SerializedName("Stream")
        public String stream;
        @SerializedName("SubscriptionRequired")
        public boolean subscriptionRequired;
    }

    public static class Profile {

        @SerializedName("CanViewProfile")
        public boolean mCanViewProfile;
    }

    public static class Schedule {

        @SerializedName("GuideId")
        public String guideId;
        /**
         * Has no SerializedName. fromCursor fills it, and addContentValues prefers it over parsing
         * startTime.
         */
        public DateTime dateTime;
        @SerializedName("StartTime")
        public String startTime;
        @SerializedName("Duration")
        public int duration;
        @SerializedName("Title")
        public String title;
    }
}
