package tunein.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.AudioSessionController;
import tunein.intents.IntentFactory;
import tunein.model.viewmodels.IViewModelClickListener;
import tunein.ui.fragments.IViewModelPageFragment;

//Use this instead of PlaybackHelper when playing with Profile Screen 
public class ProfilePlaybackHelper {
    /**
     * Extra set to true on every player intent built here.
     */
    public static String IS_FROM_PROFILE = "is_from_profile";

    /**
     * Unlike PlaybackHelper, this hands the intent to the click listener instead of starting it
     * directly.
     */
    public static void playCustomUrlOutsideActivity(Context context, IViewModelClickListener clickListener, String streamUrl, String fileExtension) {

        AudioSessionController.getInstance().tuneCustomUrl(streamUrl, fileExtension, new TuneConfig());

        // create intent for launching player activity
        IntentFactory factory = new IntentFactory();
        Intent intent = factory.buildPlayerActivityIntent(context, false);

        playIntent(context, clickListener, intent);
    }

    public static void playItem(Context context, IViewModelClickListener clickListener, String guideItemId, String streamId, String itemToken) {

        if (TextUtils.isEmpty(guideItemId)) {
            // We don't do anything with an empty guideItemId
            return;
        }

        IntentFactory factory = new IntentFactory();

        TuneConfig config = new TuneConfig();
        config.setStreamIdPreference(streamId);
        config.setItemToken(itemToken);

        AudioSessionController.getInstance().tuneGuideItem(guideItemId, config);

        // The player intent is always built. There is no showPlayer option here.
        Intent intent = factory.buildPlayerActivityIntent(context, null, false, false, false, false);
        playIntent(context, clickListener, intent);
    }

    /**
     * True when the login check let the action (of the given request type, on the given item) go
     * on now; false when it waits for a login first.
     */
    public static boolean handleLoginResult(LoginEventsHelper.LoginResult loginResult, Context context, String requestType,
                                            String guideId, IViewModelPageFragment pageFragment) {
        return loginResult == LoginEventsHelper.LoginResult.LOGGED_IN;
    }

    private static void playIntent(Context context, IViewModelClickListener clickListener, Intent intent) {
        // add some flags if we're outside an activity
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // add is profile flag
        Bundle bundle = intent.getExtras();
        bundle.putBoolean(IS_FROM_PROFILE, true);
        // putExtras copies the values back, so the flag reaches the intent.
        intent.putExtras(bundle);

        clickListener.onItemClick(intent, 22);
    }
}
