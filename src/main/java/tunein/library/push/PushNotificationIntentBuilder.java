/*
 * Maps a push message's command to the intent its notification opens, built by a new
 * IntentFactory. The message's guide id is the target for every command. For "uri" it is parsed as
 * a uri instead.
 */
package tunein.library.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import tunein.intents.IntentFactory;

/**
 * Builds the intent a push notification opens, from the message's command and guide id.
 */
public class PushNotificationIntentBuilder {

    /**
     * Returns null for a command it does not know.
     */
    public Intent buildIntentFromNotification(Context context, IPushNotificationData pushData) {
        IntentFactory intentFactory = new IntentFactory();
        String command = pushData.getCommand();
        String guideId = pushData.getGuideId();

        // Commands match ignoring case, so "TUNE" also tunes. The checks run in order and the
        // first match wins. Any other command, including a null one, falls through to null,
        // because equalsIgnoreCase(null) is false.
        if ("tune".equalsIgnoreCase(command)) {
            return intentFactory.buildTuneIntent(context, guideId, pushData.getID(), false);
        } else if ("prof".equalsIgnoreCase(command)) {
            return intentFactory.buildProfileIntent(context, guideId, pushData.getItemToken(), null, false, pushData.getID());
        } else if ("cat".equalsIgnoreCase(command)) {
            return intentFactory.buildBrowseCategoryIntent(context, guideId, pushData.getTitle());
        } else if ("echo".equalsIgnoreCase(command)) {
            return intentFactory.buildEchoTuneIntent(context, guideId);
        } else if ("uri".equalsIgnoreCase(command)) {
            // For "uri" the guide id holds a uri string, parsed here and handed to the home
            // intent.
            return intentFactory.buildHomeIntent(context, true, Uri.parse(guideId));
        }
        return null;
    }
}
