/*
 * Checks how an App Invites launch is handled at start, under Robolectric against the fake server.
 * launch builds the splash screen with a view link and an invitation id, then waits for it to
 * start home. After that, OptionsSettings holds the campaign and the link, configRequest finds the
 * recorded config request for a given source, and runBountyService takes the bounty service start
 * queued on the application and runs it. The server's recorded account calls are then counted.
 */
package tunein.startupflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.appinvite.AppInviteReferral;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import tunein.library.common.TuneIn;
import tunein.services.BountyService;
import tunein.settings.OptionsSettings;
import tunein.testing.ApiServerRule;
import tunein.ui.actvities.HomeActivity;
import tunein.ui.actvities.SplashScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class BountyTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();

    /** Two launches from App Invites: each stores its campaign, defers its link and reports the bounty; Branch lets the start go on. */
    @Test
    public void invitationsAtStartAreStoredDeferredAndTracked() {
        // The link's utm_source and utm_campaign are stored as the source and content config.
        launch("https://beltadex.com/invite?utm_source=friend&utm_campaign=spring", "inv-1");
        assertEquals("friend", OptionsSettings.getSourceConfig());
        assertEquals("spring", OptionsSettings.getContentConfig());
        assertEquals("https://beltadex.com/invite?utm_source=friend&utm_campaign=spring", OptionsSettings.getLastUsedDeepLink());
        // The config request and the bounty call tell the invite's source and campaign.
        assertTrue(configRequest("source=startup").contains("&utm_source=friend&utm_campaign=spring"));
        // Once the service runs, the bounty report is itself a config request made with
        // source=bounty.
        runBountyService();
        assertTrue(ApiServerRule.waitFor(() -> configRequest("source=bounty").contains("&utm_source=friend&utm_campaign=spring"), 5000));

        // A second launch replaces the stored campaign with its own.
        launch("https://beltadex.com/invite?utm_source=newsletter&utm_campaign=summer", "inv-2");
        assertEquals("newsletter", OptionsSettings.getSourceConfig());
        assertEquals("summer", OptionsSettings.getContentConfig());
        runBountyService();
        // bounties counts account records starting with bounty, so two means each launch reported
        // one.
        assertTrue(ApiServerRule.waitFor(() -> bounties().size() == 2, 5000));
    }

    /** A link without utm_source is deferred but stores no campaign and reports no bounty. */
    @Test
    public void invitationWithoutSourceIsNotTracked() {
        launch("https://beltadex.com/invite?utm_campaign=spring", "inv-3");
        assertEquals("https://beltadex.com/invite?utm_campaign=spring", OptionsSettings.getLastUsedDeepLink());
        // Concatenation turns a null into the text null, so equality with the empty string shows
        // both values are empty strings.
        assertEquals("", OptionsSettings.getSourceConfig() + OptionsSettings.getContentConfig());
        // Drains every started service; none of them may be the bounty service.
        for (Intent started; (started = shadowOf(TuneIn.get()).getNextStartedService()) != null; ) {
            assertNotEquals(BountyService.class.getName(), started.getComponent().getClassName());
        }
    }

    private void launch(String link, String invitationId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).putExtra(AppInviteReferral.EXTRA_INVITATION_ID, invitationId);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        // The splash screen starts home once its start-up work ends; ten seconds leaves time for
        // the config request.
        assertTrue(ApiServerRule.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Skips other service starts until the bounty service's, then runs it once through create and
     * startCommand.
     */
    private void runBountyService() {
        Intent track;
        do {
            track = shadowOf(TuneIn.get()).getNextStartedService();
        } while (!BountyService.class.getName().equals(track.getComponent().getClassName()));
        Robolectric.buildService(BountyService.class, track).create().startCommand(0, 1);
    }

    private String configRequest(String source) {
        // Returns an empty string when no request matches, so the contains checks fail rather than
        // throw.
        return mServer.server().getRecorded("request").stream().filter(r -> r.startsWith("GET /Config.ashx") && r.contains(source)).findFirst().orElse("");
    }

    private List<String> bounties() {
        return mServer.server().getRecorded("account").stream().filter(a -> a.startsWith("bounty")).toList();
    }
}
