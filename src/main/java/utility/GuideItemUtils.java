/*
 * Picks which of an item's two guide ids to use for following, profiles and tuning, and classifies
 * ids by their first character. The AudioMetadata and AudioSession overloads only pull out the
 * primary and secondary ids and defer to the string versions.
 */
package utility;

import android.text.TextUtils;

import tunein.audio.audioservice.model.AudioMetadata;
import tunein.audio.audiosession.model.AudioSession;

public class GuideItemUtils {

    public static String getFollowId(String primaryGuideId, String secondaryGuideId) {
        // The secondary id is accepted but not consulted; the primary comes back as is, null
        // included.
        return primaryGuideId;
    }

    public static String getFollowId(AudioMetadata metadata) {
        return getFollowId(metadata.getPrimaryGuideId(), metadata.getSecondaryGuideId());
    }

    public static String getFollowId(AudioSession session) {
        return getFollowId(session.getPrimaryAudioGuideId(), session.getSecondaryAudioGuideId());
    }

    public static String getProfileId(String primaryGuideId, String secondaryGuideId) {
        // Prefers the secondary id unless it is empty or equals "o0" ignoring case, then falls
        // back to the primary, then to an empty string, so the result is never null; e.g. ("s1",
        // "O0") gives "s1".
        if (!TextUtils.isEmpty(secondaryGuideId) && !secondaryGuideId.equalsIgnoreCase("o0")) {
            return secondaryGuideId;
        }
        if (!TextUtils.isEmpty(primaryGuideId)) {
            return primaryGuideId;
        }
        return "";
    }

    public static String getProfileId(AudioSession session) {
        if (session != null) {
            return getProfileId(session.getPrimaryAudioGuideId(), session.getSecondaryAudioGuideId());
        }
        return "";
    }

    public static String getTuneId(String primaryGuideId, String secondaryGuideId) {
        // The secondary wins only when it starts with "i" or the primary starts with "p"; e.g.
        // ("p5", "t9") gives "t9", but ("s5", "t9") gives "s5". The session overload returns null
        // for a null session, unlike getProfileId.
        if (!TextUtils.isEmpty(secondaryGuideId)) {
            if (isUpload(secondaryGuideId)) {
                return secondaryGuideId;
            }
            if (isProgram(primaryGuideId)) {
                return secondaryGuideId;
            }
        }
        return primaryGuideId;
    }

    public static String getTuneId(AudioMetadata metadata) {
        return getTuneId(metadata.getPrimaryGuideId(), metadata.getSecondaryGuideId());
    }

    public static String getTuneId(AudioSession session) {
        if (session != null) {
            return getTuneId(session.getPrimaryAudioGuideId(), session.getSecondaryAudioGuideId());
        }
        return null;
    }

    public static boolean isProgram(String tuneId) {
        return !TextUtils.isEmpty(tuneId) && tuneId.startsWith("p");
    }

    public static boolean isStation(String tuneId) {
        return !TextUtils.isEmpty(tuneId) && tuneId.startsWith("s");
    }

    public static boolean isStation(AudioMetadata metadata) {
        return isStation(metadata.getPrimaryGuideId());
    }

    public static boolean isTopic(String tuneId) {
        return !TextUtils.isEmpty(tuneId) && tuneId.startsWith("t");
    }

    public static boolean isUpload(String tuneId) {
        return !TextUtils.isEmpty(tuneId) && tuneId.startsWith("i");
    }
}
