package tunein.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import tunein.audio.PlaybackRig;
import tunein.fragments.accounts.AccountsTesting;
import tunein.helpers.EchoHelper;
import tunein.intents.IntentFactory;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.model.common.ProfileGuideItem;
import tunein.player.EchoInfo;
import tunein.testing.ApiServerRule;
import tunein.testing.Screens;
import tunein.ui.actvities.HomeActivity;
import tunein.ui.actvities.PlayerActivity;
import tunein.ui.actvities.RegWallActivity;

/**
 * Job 26: two users echo an item and its echo thread lists them, newest first, over two pages; a
 * signed-out user is sent to the reg wall and the echo count is put back. An echo link plays the
 * item and opens its thread, as the player's echo item does, and a comment posted there is echoed.
 */
@RunWith(RobolectricTestRunner.class)
public class EchoTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();
    @Rule public final PlaybackRig mRig = new PlaybackRig();

    /**
     * Counts the recorded echoes first, then waits up to 10 s for one more. Each echo thus reaches
     * the server before the next starts, and the order of the thread rows depends on that.
     */
    private void echo(String comment, ProfileGuideItem item) {
        int echoes = mServer.server().getRecorded("echo").size();
        EchoHelper.echo(new EchoInfo("station", "s1001", "s1001"), comment, item, TuneIn.get());
        assertTrue(ApiServerRule.waitFor(() -> mServer.server().getRecorded("echo").size() > echoes, 10000));
    }

    @Test
    public void twoUsersEchoAndTheThreadPagesThroughTheirEchoes() {
        ProfileGuideItem item = new ProfileGuideItem();
        item.setGuideId("s1001");
        EchoHelper.echo(new EchoInfo("station", "s1001", "s1001"), "signed out", item, TuneIn.get());
        assertTrue(ApiServerRule.waitFor(() -> Shadows.shadowOf(TuneIn.get()).peekNextStartedActivity() != null, 10000));
        assertEquals(RegWallActivity.class.getName(), Shadows.shadowOf(TuneIn.get()).getNextStartedActivity().getComponent().getClassName());
        // The item's count must read 0 after the signed-out try, so any increment made for it has
        // to be undone.
        assertEquals(0, item.mActions.mEcho.echoCount);

        // Four echoes, two per user, bring the count to 4, and the last one sent must be the first
        // row of the thread.
        AccountsTesting.signIn("alice", "alice-pass");
        echo("First!", item);
        echo("Great jazz", item);
        AccountsTesting.signIn("bob", "bob-pass");
        echo("Lovely sax", item);
        echo("Who is playing?", item);
        assertEquals(4, item.mActions.mEcho.echoCount);

        EchoInfo thread = new EchoInfo("station", "s1001", "s1001");
        thread.mFeedTag = "s1001";
        Activity echoes = Robolectric.buildActivity(EchoActivity.class, new IntentFactory().buildEchoThreadIntent(TuneIn.get(), "s1001", thread)).setup().get();
        ListView list = echoes.findViewById(R.id.echo_list);
        // Waiting for exactly 4 rows covers every page arriving. Each row is then built through
        // the adapter with no recycled view, and its text2 holds the comment.
        assertTrue(ApiServerRule.waitFor(() -> list.getCount() == 4, 10000));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text2);
            rows.add(row.getText().toString());
        }
        assertEquals(List.of("Who is playing?", "Lovely sax", "Great jazz", "First!"), rows);
    }

    @Test
    public void anEchoLinkAndThePlayersEchoItemOpenTheThreadWhereACommentIsPosted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.GET_ACCOUNTS);
        AccountsTesting.signIn("alice", "alice-pass");
        // Started activities are cleared after sign-in, so the next one recorded from home is the
        // one the link opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("tunein://echoes/s1001"))).setup().get();
        Activity player = Screens.open(shadowOf(home).getNextStartedActivity());
        assertTrue(player instanceof PlayerActivity);
        // The player starts the thread on its own, and the thread intent passes the guide id under
        // key_guide_id.
        mRig.await("the thread opens", () -> shadowOf(player).peekNextStartedActivity() != null);
        Intent thread = shadowOf(player).getNextStartedActivity();
        assertEquals(EchoActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("s1001", thread.getStringExtra("key_guide_id"));

        // The action-bar echo item must be handled (onOptionsItemSelected returns true) and must
        // open the same EchoActivity.
        assertTrue(player.onOptionsItemSelected(new RoboMenuItem(R.id.action_bar_echo)));
        assertEquals(EchoActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        // The thread intent captured earlier is opened, not the one from the menu. Tapping post
        // must send exactly one echo request whose body holds the comment and the target item id.
        Activity echoes = Screens.open(thread);
        ((EditText) echoes.findViewById(R.id.echo_comment)).setText("Sunny sax");
        echoes.findViewById(R.id.echo_post).performClick();
        assertTrue(ApiServerRule.waitFor(() -> mServer.server().getRecorded("echo").size() == 1, 10000));
        String posted = mServer.server().getRecorded("echo").get(0);
        assertTrue(posted, posted.contains("\"Comment\":\"Sunny sax\"") && posted.contains("\"TargetItemId\":\"s1001\""));
    }
}
