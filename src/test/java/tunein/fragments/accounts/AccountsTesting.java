package tunein.fragments.accounts;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.robolectric.Robolectric;

import tunein.library.R;
import tunein.testing.ApiServerRule;
import tunein.ui.actvities.AccountsActivity;

/**
 * Test steps of the accounts flow, through the app's own screens.
 */
public class AccountsTesting {
    /** Fills the shown step's user name and password fields and presses next. */
    public static void enter(Activity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.accounts_username)).setText(username);
        ((EditText) activity.findViewById(R.id.accounts_password)).setText(password);
        activity.findViewById(R.id.next).performClick();
    }

    /** Signs in on the accounts screen and waits until the flow completes. */
    public static void signIn(String username, String password) {
        Activity accounts = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        enter(accounts, username, password);
        assertTrue("signed in as " + username, ApiServerRule.waitFor(accounts::isFinishing, 10000));
    }
}
