/*
 * Drives the rating prompt under Robolectric against the fake server. A startup config fetch turns
 * the prompt on in RatingsManager, and tunes and stops made through AudioSessionController advance
 * its play and stop counts. Once a threshold is met, the prompt activity is started on the
 * application. nextPrompt drains the application's started activities to find that start. The form
 * tests then drive PromptActivity's love, feedback and rate dialogs by view id, and check what the
 * server records and whether the manager stops further prompts.
 */
package tunein.prompts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.AudioSessionController;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.library.opml.OptionsQuery;
import tunein.settings.SettingsFactory;
import tunein.testing.ApiServerRule;
import tunein.testing.Singletons;
import tunein.testing.StartedServices;
import tunein.ui.actvities.HomeActivity;
import tunein.ui.actvities.TuneInSettings;

@RunWith(RobolectricTestRunner.class)
public class RatingsPromptTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();
    @Rule public final StartedServices mServices = new StartedServices();

    @Before
    public void freshManager() {
        // The manager is a process-wide singleton holding the settings of the app it was made for.
        Singletons.drop(RatingsManager.class, "sInstance");
    }

    /** Config turns the prompt on; two plays and two stops bring it up; thumbs down, the form, feedback sent. */
    @Test
    public void playsAndStopsBringThePromptAndTheFeedbackReachesTheServer() {
        // The startup config fetch is what turns the prompt on, so each test waits for that flag
        // before any plays.
        new OptionsQuery("startup", null, 0, true).fetch();
        assertTrue(ApiServerRule.waitFor(() -> RatingsManager.getInstance().getRatingsPromptConfigEnabled(), 5000));
        // The settings screen stays running while the plays happen and is torn down at the end of
        // the test.
        ActivityController<TuneInSettings> screen = Robolectric.buildActivity(TuneInSettings.class).setup();

        AudioSessionController audio = AudioSessionController.getInstance();
        audio.tuneGuideItem("s1001", new TuneConfig());
        // Each tune must be counted before the next call is made, so the counts stay in step with
        // the calls.
        assertTrue(mServices.until(() -> RatingsManager.getInstance().getPlayActionCount() == 1, 5000));
        audio.stop();
        audio.tuneGuideItem("s1002", new TuneConfig());
        assertTrue(mServices.until(() -> RatingsManager.getInstance().getPlayActionCount() == 2, 5000));
        // nextPrompt consumes each start it reads, so this check also clears any earlier starts
        // from the queue.
        assertNull("two plays and one stop are not yet enough", nextPrompt());
        audio.stop();
        // until with a condition that is never true just lets queued work run for 200 ms.
        mServices.until(() -> false, 200);
        Intent prompt = nextPrompt();
        assertNotNull(prompt);
        // The prompt appeared only after the second stop, with two plays and two stops counted.
        assertEquals(2, RatingsManager.getInstance().getStopActionCount());

        PromptActivity activity = Robolectric.buildActivity(PromptActivity.class, prompt).setup().get();
        DialogFragment love = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_love_prompt");
        // imageButton2 is the thumbs-down button; it opens the feedback form inside the same
        // activity.
        love.getDialog().findViewById(R.id.imageButton2).performClick();
        ApiServerRule.waitFor(() -> false, 100);
        assertFalse("the form stays open", activity.isFinishing());

        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        // Row 1 is a real issue; row 0 is the placeholder.
        ApiServerRule.waitFor(() -> false, 50);
        ((EditText) activity.findViewById(R.id.commentsEditText)).setText("Stream stops after a minute");
        EditText email = (EditText) activity.findViewById(R.id.emailEditText);
        // An address without @ is entered first so that validation can be checked.
        email.setText("carol.example.org");
        ((EditText) activity.findViewById(R.id.usernameEditText)).setText("carol");
        // The send button must refuse the malformed address, mark the field and keep the form
        // open.
        activity.findViewById(R.id.fab).performClick();
        assertNotNull("a malformed email is marked", email.getError());
        assertFalse(activity.isFinishing());

        email.setText("carol@example.org");
        // With a valid address, send closes the form and exactly one feedback record reaches the
        // server, ending in the comments, email and user name separated by bars.
        activity.findViewById(R.id.fab).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(ApiServerRule.waitFor(() -> !mServer.server().getRecorded("feedback").isEmpty(), 5000));
        assertEquals(1, mServer.server().getRecorded("feedback").size());
        assertTrue(mServer.server().getRecorded("feedback").get(0).endsWith("|Stream stops after a minute|carol@example.org|carol"));
        // Sending feedback also stops the prompt from showing again.
        assertTrue(RatingsManager.getInstance().isNeverShowPrompt());
        screen.pause().stop().destroy();
    }

    /** Thresholds served on a first start apply at once: with "2,9,3" the second play brings the prompt. */
    @Test
    public void servedThresholdsApplyOnTheFirstStart() {
        // The value is set before the startup fetch, so these are the thresholds the manager
        // reads. No stop is made below, so the plays alone must bring up the prompt.
        mServer.server().setConfigValue("ratingsPromptValue", "2,9,3");
        new OptionsQuery("startup", null, 0, true).fetch();
        assertTrue(ApiServerRule.waitFor(() -> RatingsManager.getInstance().getRatingsPromptConfigEnabled(), 5000));
        ActivityController<TuneInSettings> screen = Robolectric.buildActivity(TuneInSettings.class).setup();
        AudioSessionController.getInstance().tuneGuideItem("s1001", new TuneConfig());
        assertTrue(mServices.until(() -> RatingsManager.getInstance().getPlayActionCount() == 1, 5000));
        AudioSessionController.getInstance().tuneGuideItem("s1002", new TuneConfig());
        assertTrue(mServices.until(() -> RatingsManager.getInstance().getPlayActionCount() == 2, 5000));
        mServices.until(() -> false, 200);
        assertNotNull(nextPrompt());
        screen.pause().stop().destroy();
    }

    /** A link that tunes opens home, which opens the due prompt once though the tune asks for it too. */
    @Test
    public void aLinkLaunchOpensTheDuePromptOnce() {
        new OptionsQuery("startup", null, 0, true).fetch();
        assertTrue(ApiServerRule.waitFor(() -> RatingsManager.getInstance().getRatingsPromptConfigEnabled(), 5000));
        // Seeds earlier plays so that, in this test, the prompt is already due when home opens.
        SettingsFactory.getMainSettings().writePreference("ratingsPromptPlayCount", 3); // three earlier plays
        shadowOf(TuneIn.get()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.GET_ACCOUNTS);
        Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("tunein://tune/s1001"))).setup();
        mServices.until(() -> false, 500);
        assertNotNull(nextPrompt());
        // A second read finds no further prompt, so the two requests produced a single start.
        assertNull(nextPrompt());
    }

    /**
     * Reads and discards started activities until one targets PromptActivity, and returns null
     * once the queue is empty. Every call therefore consumes whatever it skips.
     */
    private static Intent nextPrompt() {
        for (Intent started; (started = shadowOf(TuneIn.get()).getNextStartedActivity()) != null; ) {
            // Starts without an explicit component are passed over.
            if (started.getComponent() != null && started.getComponent().getClassName().equals(PromptActivity.class.getName())) {
                return started;
            }
        }
        return null;
    }

    /** An issue chosen and then the placeholder row again counts as no issue: the form stays open. */
    @Test
    public void goingBackToThePlaceholderIssueRowKeepsTheFormOpen() {
        // Built without an intent, the activity shows the love prompt regardless of the counts.
        PromptActivity activity = Robolectric.buildActivity(PromptActivity.class).setup().get();
        DialogFragment love = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_love_prompt");
        love.getDialog().findViewById(R.id.imageButton2).performClick();
        ApiServerRule.waitFor(() -> false, 100);
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner);
        spinner.setSelection(1);
        ApiServerRule.waitFor(() -> false, 50);
        // Going back to row 0 must count as no issue, even though a real row was picked before.
        spinner.setSelection(0);
        ApiServerRule.waitFor(() -> false, 50);
        ((EditText) activity.findViewById(R.id.commentsEditText)).setText("Stream stops after a minute");
        ((EditText) activity.findViewById(R.id.emailEditText)).setText("carol@example.org");
        ((EditText) activity.findViewById(R.id.usernameEditText)).setText("carol");
        // All text fields are valid here, so the open form and the error on the spinner's selected
        // view come from the issue choice alone.
        activity.findViewById(R.id.fab).performClick();
        assertFalse(activity.isFinishing());
        assertNotNull(((TextView) spinner.getSelectedView()).getError());
    }

    /** Thumbs up hands over to the rate prompt, which stays up while the love prompt goes; rate opens the store. */
    @Test
    public void thumbsUpKeepsTheRatePromptAndRateOpensTheStore() {
        PromptActivity activity = Robolectric.buildActivity(PromptActivity.class).setup().get();
        DialogFragment love = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_love_prompt");
        // imageButton is thumbs up; it swaps the love prompt for the rate prompt while the
        // activity stays open.
        love.getDialog().findViewById(R.id.imageButton).performClick();
        ApiServerRule.waitFor(() -> false, 100);
        assertFalse(activity.isFinishing());
        DialogFragment rate = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_rate_prompt");
        assertTrue(rate.getDialog().isShowing());

        // button2 rates the app: it opens a market link for the app's package, closes the activity
        // and stops future prompts.
        rate.getDialog().findViewById(R.id.button2).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=tunein.library", store.getDataString());
        assertTrue(activity.isFinishing());
        assertTrue(RatingsManager.getInstance().isNeverShowPrompt());
    }
}
