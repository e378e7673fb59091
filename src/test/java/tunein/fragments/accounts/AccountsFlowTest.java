/*
 * Drives the sign-in and sign-up screens end to end under Robolectric against the server that
 * ApiServerRule runs, then checks what AccountSettings holds and what that server recorded.
 * openRegWallStep builds the reg wall, presses one of its buttons and waits for the accounts form.
 * The first test uses it twice, so sign-up runs while alice is still signed in. The follow test
 * builds a profile page, passes the sign-in result back by hand and resumes the page; follow
 * measures and lays out the list so that its Follow text can be found.
 */
package tunein.fragments.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import tunein.activities.ProfileActivity;
import tunein.authentication.AccountSettings;
import tunein.helpers.LoginEventsHelper;
import tunein.intents.IntentFactory;
import tunein.library.R;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.testing.ApiServerRule;
import tunein.testing.Screens;
import tunein.ui.actvities.AccountsActivity;
import tunein.ui.actvities.RegWallActivity;

/**
 * Job 24: sign in and sign up from the reg wall against the API stand-in's accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsFlowTest {
    /**
     * Supplies the server that every request in these tests goes to; the tests read its recorded
     * calls and its catalog through mServer.server().
     */
    @Rule public final ApiServerRule mServer = new ApiServerRule();

    /**
     * Takes the id of a reg wall button, clicks it and returns the same activity once the accounts
     * form with its user name field is attached, failing after two seconds.
     */
    private Activity openRegWallStep(int button) {
        // setup() runs the activity through create, start and resume, so its buttons exist before
        // the click.
        Activity regWall = Robolectric.buildActivity(RegWallActivity.class, new IntentFactory().buildRegWallIntent(TuneIn.get(), null)).setup().get();
        regWall.findViewById(button).performClick();
        // The form is attached after the click has returned, so findViewById is polled rather than
        // checked once.
        assertTrue(ApiServerRule.waitFor(() -> regWall.findViewById(R.id.accounts_username) != null, 2000));
        return regWall;
    }

    @Test
    public void signInRefusesAWrongPasswordThenSignsInAndSignUpAddsAUser() {
        Activity signIn = openRegWallStep(R.id.fragment_reg_wall_sign_in);
        EditText password = signIn.findViewById(R.id.accounts_password);
        AccountsTesting.enter(signIn, "alice", "wrong");
        // A refused sign-in reports its message as the password field's error; the wait ends as
        // soon as that error is set.
        assertTrue(ApiServerRule.waitFor(() -> password.getError() != null, 10000));
        assertEquals("The user name or password is not correct.", password.getError().toString());
        // The refused attempt stored nothing, so the same screen can be used again for the correct
        // password.
        assertFalse(AccountSettings.isUserLoggedIn());

        AccountsTesting.enter(signIn, "alice", "alice-pass");
        // A successful sign-in finishes the screen with RESULT_OK. The user name, guide id and
        // display name asserted below all come from the server's account for alice.
        assertTrue(ApiServerRule.waitFor(signIn::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(signIn).getResultCode());
        assertEquals("alice", AccountSettings.getUsername());
        assertEquals("u5001", AccountSettings.getGuideId());
        assertEquals("Alice Example", AccountSettings.getDisplayName());

        // Sign-up starts from a second reg wall. Its email field is filled before enter presses
        // next.
        Activity signUp = openRegWallStep(R.id.fragment_reg_wall_sign_up);
        ((EditText) signUp.findViewById(R.id.accounts_email)).setText("dave@example.org");
        AccountsTesting.enter(signUp, "dave", "dave-pass");
        assertTrue(ApiServerRule.waitFor(signUp::isFinishing, 10000));
        assertEquals("dave", AccountSettings.getUsername());
        assertEquals("u5004", AccountSettings.getGuideId());
        // Signing in through the catalog with the email shows that the new account was stored on
        // the server, not only in AccountSettings.
        assertTrue(mServer.server().getCatalog().signIn("dave@example.org", "dave-pass", null) != null);
    }

    /**
     * Where an account is required, a signed-out Follow opens the sign-in screen and follows
     * nothing; back from signing in, the page reloads signed in and the Follow goes through.
     */
    @Test
    public void followWhileSignedOutOpensSignInFirst() {
        // Makes following need an account, which is the case this test covers.
        Globals.accountRequired(true);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("guide_id", "s1002")).setup();
        ProfileActivity profile = controller.get();
        // The Follow button is shown only after the profile contents have loaded, so follow is
        // polled.
        assertTrue(ApiServerRule.waitFor(() -> follow(profile) != null, 10000));
        follow(profile).performClick();
        // The click must start AccountsActivity for a result under the login request code; that
        // code is what lets the result reach the profile later.
        ShadowActivity.IntentForResult signIn = Shadows.shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(AccountsActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(LoginEventsHelper.REQUEST_CODE_LOGIN, signIn.requestCode);

        controller.pause();
        Activity accounts = Screens.open(signIn.intent);
        AccountsTesting.enter(accounts, "alice", "alice-pass");
        assertTrue(ApiServerRule.waitFor(accounts::isFinishing, 10000));
        // Robolectric does not carry the finished screen's result back by itself, so it is handed
        // to the profile before resume.
        Shadows.shadowOf(profile).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        controller.resume();
        // Signing in followed nothing: the click made while signed out was not replayed.
        assertFalse(mServer.server().getFollows("alice").contains("s1002"));
        // The wait needs a second request for s1002's contents, which is the reload after resume.
        // This makes sure the button that is clicked next belongs to the reloaded, signed-in page.
        assertTrue(ApiServerRule.waitFor(() -> follow(profile) != null && mServer.server().getRecorded("request").stream()
                .filter(request -> request.contains("s1002/contents")).count() == 2, 10000));
        follow(profile).performClick();
        assertTrue(ApiServerRule.waitFor(() -> mServer.server().getFollows("alice").contains("s1002"), 10000));
    }

    /** The profile's Follow button, once the page shows it. */
    private static View follow(Activity activity) {
        // Measures the list at 480 by 5000 pixels and lays it out so that its rows have children.
        // Screens.findText then searches them for Follow, and the callers treat null as not shown
        // yet.
        View list = activity.findViewById(R.id.view_model_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        return Screens.findText(list, "Follow");
    }
}
