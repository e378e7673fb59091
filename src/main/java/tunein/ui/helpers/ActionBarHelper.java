package tunein.ui.helpers;

import android.app.Activity;

/**
 * Opens the account screens from action bar and menu items.
 */
public class ActionBarHelper {

    /**
     * Opens the sign-up (or sign-in) screen.
     */
    public static void showSignUpScreen(Activity activity, String landingDestination, String guideId, boolean signUp,
                                        String loginSource, boolean fromSubscription, boolean forResult) {
        throw new UnsupportedOperationException("not written yet");
    }
}
