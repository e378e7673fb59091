package tunein.ui.helpers;

import android.app.Activity;
import android.content.Intent;

import tunein.intents.IntentFactory;
import tunein.ui.actvities.AccountsActivity;
import tunein.ui.actvities.RegWallController;

/**
 * Opens the account screens from action bar and menu items.
 */
public class ActionBarHelper {

    /**
     * Opens the sign-up (or sign-in) screen: the reg wall for a sign-up, the accounts flow's
     * sign-in step otherwise. For a result, the reg wall's request code is used.
     */
    public static void showSignUpScreen(Activity activity, String landingDestination, String guideId, boolean signUp,
                                        String loginSource, boolean fromSubscription, boolean forResult) {
        Intent intent = signUp ? new IntentFactory().buildRegWallIntent(activity, landingDestination) : new Intent(activity, AccountsActivity.class);
        intent.putExtra("from_subscription", fromSubscription);
        if (forResult) {
            activity.startActivityForResult(intent, RegWallController.REQUEST_CODE_REG_WALL);
        } else {
            activity.startActivity(intent);
        }
    }
}
