package tunein.ui.actvities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import tunein.authentication.AccountSettings;
import tunein.intents.IntentFactory;
import tunein.library.common.Globals;

/**
 * Decides when the reg wall is due and opens it.
 */
public class RegWallController {
    public static final int REQUEST_CODE_REG_WALL = 15;

    private static final RegWallController sInstance = new RegWallController();

    public static RegWallController getInstance() {
        return sInstance;
    }

    /**
     * Due for a signed-out user after a logout, or when the app requires an account.
     */
    public boolean shouldShowRegWall() {
        if (AccountSettings.isUserLoggedIn()) {
            return false;
        }
        return Globals.getShowRegWallDueToLogout() || Globals.isAccountRequired();
    }

    public void showRegWallForResult(Activity activity) {
        activity.startActivityForResult(new IntentFactory().buildRegWallIntent(activity, null), REQUEST_CODE_REG_WALL);
    }

    public void showRegWallWithAppContext(Context context) {
        Intent intent = new IntentFactory().buildRegWallIntent(context, null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the reg wall in its after-subscribing form (no logo, no close button).
     */
    public void showRegWallAfterSubscribing(Context context) {
        Intent intent = new IntentFactory().buildRegWallIntent(context, null);
        intent.putExtra("from_subscription", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
