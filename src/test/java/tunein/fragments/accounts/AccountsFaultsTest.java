/*
 * Tests the sign-in, password reset, third-party sign-up and Smart Lock paths of the accounts
 * screens against the ApiServerRule server, which records the account requests the assertions
 * read. Signed-in state lives in AccountSettings, so tests that sign in twice sign out and turn
 * off auto sign-in between steps. Third-party and Smart Lock flows count as done when the reg wall
 * finishes or the helper's callback fires, and the stored username then carries a provider prefix.
 */
package tunein.fragments.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.IdentityProviders;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

import tunein.authentication.AccountSettings;
import tunein.intents.IntentFactory;
import tunein.library.R;
import tunein.library.account.SmartLockHelper;
import tunein.library.common.TuneIn;
import tunein.testing.ApiServerRule;
import tunein.ui.actvities.AccountsActivity;
import tunein.ui.actvities.RegWallActivity;
import tunein.ui.actvities.TuneInBaseActivity;

/**
 * The rules and error paths of job 24: the next button and empty fields, password reset for an
 * unknown account, third-party sign-up and Smart Lock sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsFaultsTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();

    /** Saved credentials live in the stand-in's static store: none is offered to later tests. */
    @After
    public void stopOfferingSavedCredentials() {
        Auth.CredentialsApi.disableAutoSignIn(null);
    }

    /**
     * The reg wall is built from the intent IntentFactory makes for it, with null as the second
     * argument.
     */
    private static Activity regWall() {
        return Robolectric.buildActivity(RegWallActivity.class, new IntentFactory().buildRegWallIntent(TuneIn.get(), null)).setup().get();
    }

    @Test
    public void nextStaysDisabledUntilEveryFieldIsFilledAndAnEmptyFieldSendsNothing() {
        Activity signIn = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        // On a fresh screen both fields are empty and next starts disabled.
        assertFalse(signIn.findViewById(R.id.next).isEnabled());

        // A user name with an empty password keeps next disabled, sets the password field's error
        // and sends no account request.
        AccountsTesting.enter(signIn, "alice", "");
        assertFalse(signIn.findViewById(R.id.next).isEnabled());
        assertEquals("Please fill in all fields.", ((EditText) signIn.findViewById(R.id.accounts_password)).getError().toString());
        assertTrue(mServer.server().getRecorded("account").isEmpty());

        ((EditText) signIn.findViewById(R.id.accounts_password)).setText("alice-pass");
        // Typing the password alone enables next; no click or focus change is needed.
        assertTrue(signIn.findViewById(R.id.next).isEnabled());
    }

    @Test
    public void forgotPasswordRefusesAnUnknownAccountAndSendsTheLinkForAKnownOne() {
        Activity accounts = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        accounts.findViewById(R.id.accounts_forgot_password).performClick();
        // The reset form opens in the same activity, so the wait is for its email field to exist.
        assertTrue(ApiServerRule.waitFor(() -> accounts.findViewById(R.id.emailAddress) != null, 2000));

        ((EditText) accounts.findViewById(R.id.emailAddress)).setText("nobody@example.org");
        accounts.findViewById(R.id.next).performClick();
        // The unknown address brings back an alert whose message says no account matches.
        assertTrue(ApiServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No account has that user name or e-mail.",
                ((TextView) dialog.findViewById(tunein.base.R.id.dialog_message)).getText().toString());
        dialog.dismiss();

        ((EditText) accounts.findViewById(R.id.emailAddress)).setText("bob@example.org");
        accounts.findViewById(R.id.next).performClick();
        // A known address moves on to a view holding the username field.
        assertTrue(ApiServerRule.waitFor(() -> accounts.findViewById(R.id.accounts_username) != null, 10000));
        // Index 1 is the second account request, the one for the known address; its @ is
        // form-encoded as %40.
        assertTrue(mServer.server().getRecorded("account").get(1).endsWith("username=bob%40example.org"));
    }

    @Test
    public void facebookAndGoogleSignUpJoinNewAccounts() {
        Activity facebook = regWall();
        // A finished reg wall marks a completed sign-up; the stored username is the provider name,
        // a dash, then the account name the provider returned.
        facebook.findViewById(R.id.fragment_reg_wall_sign_up_fb).performClick();
        assertTrue(ApiServerRule.waitFor(facebook::isFinishing, 10000));
        assertEquals("facebook-facebook-user", AccountSettings.getUsername());

        // Signing out and turning off auto sign-in keep the second reg wall from signing in by
        // itself before its button is pressed.
        AccountSettings.setIsUserLoggedIn(false);
        Auth.CredentialsApi.disableAutoSignIn(null);
        // With the accounts permission already granted, the second sign-up runs without a
        // permission prompt.
        Shadows.shadowOf(TuneIn.get()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        Activity google = regWall();
        google.findViewById(R.id.fragment_reg_wall_sign_up_plus).performClick();
        assertTrue(ApiServerRule.waitFor(google::isFinishing, 10000));
        assertEquals("google-google-user@example.com", AccountSettings.getUsername());
    }

    @Test
    public void googleSignUpAsksForTheAccountsPermissionAndGoesOnOnceItIsGranted() {
        Activity google = regWall();
        google.findViewById(R.id.fragment_reg_wall_sign_up_plus).performClick();
        // Without the permission, the click asks for it with request code 401 instead of signing
        // up.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(google).getLastRequestedPermission();
        assertEquals(401, request.requestCode);

        Shadows.shadowOf(TuneIn.get()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // Feeds the grant back as the system would; sign-up then goes on and the reg wall
        // finishes.
        google.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(ApiServerRule.waitFor(google::isFinishing, 10000));
        assertEquals("google-google-user@example.com", AccountSettings.getUsername());
    }

    @Test
    public void smartLockSignsInWithAStoredPasswordOrGoogleAccount() {
        Shadows.shadowOf(TuneIn.get()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // A saved password credential lets the reg wall sign in as soon as it opens, with no
        // click.
        Auth.CredentialsApi.save(null, new Credential.Builder("bob").setPassword("bob-pass").build());
        Activity password = regWall();
        assertTrue(ApiServerRule.waitFor(password::isFinishing, 10000));
        assertEquals("bob", AccountSettings.getUsername());

        AccountSettings.setIsUserLoggedIn(false);
        // This credential has the Google account type, so sign-in takes the Google path and stores
        // a google- prefixed name.
        Auth.CredentialsApi.save(null, new Credential.Builder("carol@example.org").setAccountType(IdentityProviders.GOOGLE).build());
        TuneInBaseActivity host = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        // The callback's Boolean lands here; null means it has not been called yet.
        AtomicReference<Boolean> result = new AtomicReference<>();
        // The helper starts its request from the constructor, so the instance need not be kept.
        new SmartLockHelper(host, SmartLockHelper.GOOGLE_ACCOUNT_REQUEST, null, result::set, false);
        assertTrue(ApiServerRule.waitFor(() -> result.get() != null, 10000));
        assertTrue(result.get());
        assertEquals("google-google-carol@example.org", AccountSettings.getUsername());
    }
}
