/*
 * Opens ProfileActivity, and the home screen's drawer profile, against the ApiServerRule server
 * and checks the rows they list and where their buttons lead. The offline test first stores an
 * episode and its program in OfflineMetadataStore from the server's download reply, then removes
 * the active network so later opens must build pages from stored records. The follow test reads
 * the server's follow list after each button press, and the own-profile test signs in before
 * launching so the drawer leads to the user's own profile.
 */
package tunein.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tunein.directory.DirectoryTestSupport.row;
import static tunein.directory.DirectoryTestSupport.titles;
import static tunein.directory.DirectoryTestSupport.viewModelList;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import tunein.activities.EditProfileActivity;
import tunein.activities.ProfileActivity;
import tunein.activities.RecentsActivity;
import tunein.fragments.accounts.AccountsTesting;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.offline.DownloadApi;
import tunein.offline.OfflineMetadataStore;
import tunein.offline.OfflineProgram;
import tunein.offline.OfflineTopic;
import tunein.testing.ApiServerRule;
import tunein.testing.Screens;

import utility.DeviceId;

/**
 * Job 6: a profile page online, the own profile's ways to the editor, the recents, a custom URL and
 * a followed song's store, and the offline "me" and program pages from the bundled templates.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();

    /**
     * Each profile screen is opened by guide id through the guide_id extra and fully set up.
     */
    private ProfileActivity open(String guideId) {
        return Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("guide_id", guideId)).setup().get();
    }

    @Test
    public void showsAProfileOnlineAndDownloadsOffline() throws Exception {
        // viewModelList waits for the first rows and lays them out; containsAll ignores order and
        // extra rows.
        assertTrue(titles(viewModelList(open("s1002"))).containsAll(
                java.util.Arrays.asList("City News Radio", "Follow", "About", "Morning Briefing")));

        // An episode downloaded before (stored as the download call describes it), then offline.
        Context app = RuntimeEnvironment.getApplication();
        // Reads the server's download reply for t3001 and turns it into the topic and program
        // records that the offline pages read.
        try (InputStream in = new URL(mServer.server().getBaseUrl() + "/profiles/t3001/download").openStream()) {
            DownloadApi.DownloadResponse response = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), DownloadApi.DownloadResponse.class);
            OfflineTopic topic = OfflineTopic.topicFromDownloadResponse(response, true);
            // The topic is stored as a finished download and the program as holding one topic.
            topic.setDownloadStatus(DownloadManager.STATUS_SUCCESSFUL);
            OfflineProgram program = OfflineProgram.fromDownloadResponse(response);
            program.setTopicCount(1);
            OfflineMetadataStore.getInstance().putTopic(app, topic);
            OfflineMetadataStore.getInstance().putProgram(app, program);
        }
        // Clearing the active network info makes every later open in this test see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // The own profile and program p2001 now come from the stored records: the episode title
        // shows in both, and the program page also shows Monday edition.
        assertTrue(titles(viewModelList(open("me"))).contains("Morning Briefing"));
        assertTrue(titles(viewModelList(open("p2001"))).containsAll(java.util.Arrays.asList("Morning Briefing", "Monday edition")));

        // Offline, a profile with nothing stored cannot be shown.
        ProfileActivity unknown = open("s1003");
        // Station s1003 has nothing stored, so the retry button and no-connection message appear
        // instead of rows.
        ApiServerRule.waitFor(() -> unknown.findViewById(R.id.retry_button).isShown(), 5000);
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.no_connection_message).getVisibility());
    }

    /** The profile's Follow button follows on the server and turns into Unfollow, which unfollows. */
    @Test
    public void followsAndUnfollowsFromTheProfileButton() {
        RecyclerView list = viewModelList(open("s1002"));
        // Follows are kept per device key: the text device: followed by this install's device id.
        String device = "device:" + new DeviceId(TuneIn.get()).get();
        Screens.findText(list, "Follow").performClick();
        // shows lays the list out again on each poll, so the relabelled button is found once the
        // server has answered.
        assertTrue(ApiServerRule.waitFor(() -> shows(list, "Unfollow"), 10000));
        assertTrue(mServer.server().getFollows(device).contains("s1002"));
        Screens.findText(list, "Unfollow").performClick();
        assertTrue(ApiServerRule.waitFor(() -> shows(list, "Follow"), 10000));
        assertFalse(mServer.server().getFollows(device).contains("s1002"));
    }

    /**
     * A signed-in user's own profile, from the drawer: its Edit Profile button opens the editor,
     * its library rows the recents screen and the custom-URL dialog, and a followed song's Buy
     * button the store.
     */
    @Test
    public void ownProfileLeadsToTheEditorRecentsCustomUrlAndASongsStore() {
        // Signing in first makes the drawer's Profile row open the user's own profile, which
        // carries Edit Profile and the library rows.
        AccountsTesting.signIn("alice", "alice-pass");
        // Started activities are cleared on the application so the store intent read at the end is
        // the one from the Buy click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity home = Screens.launchApp(10000);
        Screens.clickDrawerRow(home, "Profile");
        // The list is looked up inside the condition because the profile rows appear only some
        // time after the drawer click.
        assertTrue(ApiServerRule.waitFor(() -> shows(home.findViewById(R.id.view_model_list), "Edit Profile"), 10000));
        RecyclerView list = home.findViewById(R.id.view_model_list);

        Screens.findText(list, "Edit Profile").performClick();
        assertEquals(EditProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // row returns the laid-out view of the item titled Recents; the editor intent was already
        // taken off the queue, so the next started activity is the one from this click.
        row(list, "Recents").performClick();
        assertEquals(RecentsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        row(list, "Add Custom URL").performClick();
        // The custom URL row opens a dialog, not an activity, so the check is for the dialog's
        // input view.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.add_custom_url_id));

        // A store package is installed so the song's Buy button has a store to open.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(home.getPackageManager()).installPackage(store);
        row(list, "Blue Harbor").findViewById(R.id.view_model_cell_button1).performClick();
        // The query is artist then title, spaces as %20, for the followed song Quayside Trio and
        // Blue Harbor, with c=music.
        assertEquals("market://search?q=Quayside%20Trio%20Blue%20Harbor&c=music",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /**
     * Lays the list out before searching, so rows or labels changed since the last layout are
     * found.
     */
    private static boolean shows(RecyclerView list, String text) {
        DirectoryTestSupport.layout(list);
        return Screens.findText(list, text) != null;
    }
}
