/*
 * Holds the fields of one incoming push message read from a Bundle and decides whether it is
 * complete enough to show. Missing keys leave empty strings, and the getters map nulls to empty
 * strings. isValid requires a title, a description, an id, a known command and a guide id.
 * getErrorMessage lists which of these checks failed, for logging.
 */
package tunein.library.push.c2dm;

import android.os.Bundle;
import android.text.TextUtils;

import tunein.library.push.IPushNotificationData;
import tunein.library.push.PushNotificationUtility;

import utility.Utils;

public class C2DMData implements IPushNotificationData {
    // ***************** Message Attributes ***************** //
    static final String TITLE_KEY = "title";
    static final String DESC_KEY = "desc";
    static final String ID_KEY = "id";
    static final String GUIDEID_KEY = "gid";
    static final String COMMAND_KEY = "c";
    static final String ITEM_TOKEN_KEY     = "it";

    /**
     * Commands are compared ignoring case, so "TUNE" is accepted.
     */
    private static final String[] VALID_COMMANDS = {"cat","tune", "prof", "echo", "uri"};

    // ****************** Member Variables ****************** //
    private String title;
    private String desc;
    private String id;
    private String command;
    private String guideId;
    private Bundle source;
    private String mItemToken;

    /**
     * A null bundle leaves every text field empty and the item token null, and getBundle then
     * returns null.
     */
    public C2DMData(Bundle bundle) {
        title = "";
        desc = "";
        id = "";
        command = "";
        guideId = "";

        source = null;
        if(bundle != null) {
            source = bundle;

            if(bundle.containsKey(TITLE_KEY)) {
                this.title = bundle.getString(TITLE_KEY);
            }

            if(bundle.containsKey(DESC_KEY)) {
                this.desc = bundle.getString(DESC_KEY);
            }

            if(bundle.containsKey(ID_KEY)) {
                this.id = bundle.getString(ID_KEY);
            }

            if(bundle.containsKey(COMMAND_KEY)) {
                this.command = bundle.getString(COMMAND_KEY);
            }

            if(bundle.containsKey(GUIDEID_KEY)) {
                this.guideId = bundle.getString(GUIDEID_KEY);
            }

            // getString with a default returns "" both when the key is missing and when it maps to
            // null, so with a bundle the item token is never null.
            mItemToken = bundle.getString(ITEM_TOKEN_KEY, "");
        }
    }

    // ************** Interface Member Functions ************** //
    @Override
    public String getTitle() {
        // A key that is present with a null value sets the field to null in the constructor, so
        // each getter maps null back to an empty string.
        return Utils.emptyIfNull(title);
    }

    @Override
    public String getDescription() {
        return Utils.emptyIfNull(desc);
    }

    @Override
    public String getID() {
        return Utils.emptyIfNull(id);
    }

    @Override
    public String getGuideId() {
        return Utils.emptyIfNull(guideId);
    }

    @Override
    public String getCommand() {
        return Utils.emptyIfNull(command);
    }

    @Override
    public String getItemToken() {
        return mItemToken;
    }

    /**
     * matches() checks the whole guide id, so "s123" and "S123" count as a station, while "s123x"
     * or an empty id do not.
     */
    @Override
    public boolean isStation() {
        boolean result = false;

        if(!TextUtils.isEmpty(guideId)) {
            result = PushNotificationUtility.PLAY_STATION_PATTERN.matcher(guideId).matches();
        }

        return result;
    }

    @Override
    public boolean isProgram() {
        boolean result = false;

        if(!TextUtils.isEmpty(guideId)) {
            result = PushNotificationUtility.PLAY_PROGRAM_PATTERN.matcher(guideId).matches();
        }

        return result;
    }

    /**
     * Returns an empty string whenever isValid passes. Otherwise messages are appended in the
     * order id, title, description, command.
     */
    @Override
    public String getErrorMessage() {
        String errors = "";

        boolean valid = isValid();
        if(!valid) {
            if(TextUtils.isEmpty(getID())) {
                errors += "No Push Notification ID Present\n";
            }

            if(TextUtils.isEmpty(getTitle())) {
                errors += "No Title Present";
            }

            if(TextUtils.isEmpty(getDescription())) {
                errors += "No Description Present";
            }

            if(TextUtils.isEmpty(getCommand())) {
                errors += "No Command Present";
            } else if(!isValidCommand(getCommand(), getGuideId())) {
                errors += "Unknown Command or No Guide ID Present";
            }
        }

        return errors;
    }

    @Override
    public boolean isValid() {
        boolean valid = !TextUtils.isEmpty(getTitle()) &&
                        !TextUtils.isEmpty(getDescription()) &&
                        !TextUtils.isEmpty(getID());

        valid &= isValidCommand(getCommand(), getGuideId());

        return valid;
    }

    /**
     * Returns a new Bundle built from the stored one, so adding keys to the result leaves the
     * source unchanged. Returns null when the object was built without a bundle.
     */
    @Override
    public Bundle getBundle() {
        Bundle bundle = null;
        if(source != null) {
            bundle = new Bundle(source);
        }

        return bundle;
    }

    // ****************** Private Functions ***************** //
    private boolean isValidCommand(String command, String guideId) {
        boolean validCommand = false;
        boolean validGuideId = false;

        // Check for both a valid command and a non zero length GuideId
        if(!TextUtils.isEmpty(command)) {
            for(String currCommand : VALID_COMMANDS) {
                if(currCommand.equalsIgnoreCase(command)) {
                    validCommand = true;
                    break;
                }
            }

            validGuideId = !TextUtils.isEmpty(guideId);
        }

        // both error conditions trigger a failure
        return validCommand & validGuideId;
    }


}
