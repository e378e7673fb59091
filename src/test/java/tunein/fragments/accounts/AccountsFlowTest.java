package tunein.fragments.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import tunein.authentication.AccountSettings;
import tunein.intents.IntentFactory;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.testing.ApiServerRule;
import tunein.ui.actvities.RegWallActivity;

/**
 * Job 24: sign in and sign up from the reg wall against the API stand-in's accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsFlowTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();

    private Activity openRegWallStep(int button) {
        Activity regWall = Robolectric.buildActivity(RegWallActivity.class, new IntentFactory().buildRegWallIntent(TuneIn.get(), null)).setup().get();
        regWall.findViewById(button).performClick();
        assertTrue(ApiServerRule.waitFor(() -> regWall.findViewById(R.id.accounts_username) != null, 2000));
        return regWall;
    }

    @Test
    public void signInRefusesAWrongPasswordThenSignsInAndSignUpAddsAUser() {
        Activity signIn = openRegWallStep(R.id.fragment_reg_wall_sign_in);
        EditText password = signIn.findViewById(R.id.accounts_password);
        AccountsTesting.enter(signIn, "alice", "wrong");
        assertTrue(ApiServerRule.waitFor(() -> password.getError() != null, 10000));
        assertEquals("The user name or password is not correct.", password.getError().toString());
        assertFalse(AccountSettings.isUserLoggedIn());

        AccountsTesting.enter(signIn, "alice", "alice-pass");
        assertTrue(ApiServerRule.waitFor(signIn::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(signIn).getResultCode());
        assertEquals("alice", AccountSettings.getUsername());
        assertEquals("u5001", AccountSettings.getGuideId());
        assertEquals("Alice Example", AccountSettings.getDisplayName());

        Activity signUp = openRegWallStep(R.id.fragment_reg_wall_sign_up);
        ((EditText) signUp.findViewById(R.id.accounts_email)).setText("dave@example.org");
        AccountsTesting.enter(signUp, "dave", "dave-pass");
        assertTrue(ApiServerRule.waitFor(signUp::isFinishing, 10000));
        assertEquals("dave", AccountSettings.getUsername());
        assertEquals("u5004", AccountSettings.getGuideId());
        assertTrue(mServer.server().getCatalog().signIn("dave@example.org", "dave-pass", null) != null);
    }
}
