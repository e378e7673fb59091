package tunein.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tunein.directory.DirectoryTestSupport.titles;
import static tunein.directory.DirectoryTestSupport.viewModelList;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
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

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import tunein.activities.ProfileActivity;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.offline.DownloadApi;
import tunein.offline.OfflineMetadataStore;
import tunein.offline.OfflineProgram;
import tunein.offline.OfflineTopic;
import tunein.testing.ApiServerRule;
import tunein.testing.Screens;

import utility.DeviceId;

/** Job 6: a profile page online, and the offline "me" and program pages from the bundled templates. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();

    private ProfileActivity open(String guideId) {
        return Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("guide_id", guideId)).setup().get();
    }

    @Test
    public void showsAProfileOnlineAndDownloadsOffline() throws Exception {
        assertTrue(titles(viewModelList(open("s1002"))).containsAll(
                java.util.Arrays.asList("City News Radio", "Follow", "About", "Morning Briefing")));

        // An episode downloaded before (stored as the download call describes it), then offline.
        Context app = RuntimeEnvironment.getApplication();
        try (InputStream in = new URL(mServer.server().getBaseUrl() + "/profiles/t3001/download").openStream()) {
            DownloadApi.DownloadResponse response = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), DownloadApi.DownloadResponse.class);
            OfflineTopic topic = OfflineTopic.topicFromDownloadResponse(response, true);
            topic.setDownloadStatus(DownloadManager.STATUS_SUCCESSFUL);
            OfflineProgram program = OfflineProgram.fromDownloadResponse(response);
            program.setTopicCount(1);
            OfflineMetadataStore.getInstance().putTopic(app, topic);
            OfflineMetadataStore.getInstance().putProgram(app, program);
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertTrue(titles(viewModelList(open("me"))).contains("Morning Briefing"));
        assertTrue(titles(viewModelList(open("p2001"))).containsAll(java.util.Arrays.asList("Morning Briefing", "Monday edition")));

        // Offline, a profile with nothing stored cannot be shown.
        ProfileActivity unknown = open("s1003");
        ApiServerRule.waitFor(() -> unknown.findViewById(R.id.retry_button).isShown(), 5000);
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.no_connection_message).getVisibility());
    }

    /** The profile's Follow button follows on the server and turns into Unfollow, which unfollows. */
    @Test
    public void followsAndUnfollowsFromTheProfileButton() {
        RecyclerView list = viewModelList(open("s1002"));
        String device = "device:" + new DeviceId(TuneIn.get()).get();
        Screens.findText(list, "Follow").performClick();
        assertTrue(ApiServerRule.waitFor(() -> shows(list, "Unfollow"), 10000));
        assertTrue(mServer.server().getFollows(device).contains("s1002"));
        Screens.findText(list, "Unfollow").performClick();
        assertTrue(ApiServerRule.waitFor(() -> shows(list, "Follow"), 10000));
        assertFalse(mServer.server().getFollows(device).contains("s1002"));
    }

    private static boolean shows(RecyclerView list, String text) {
        DirectoryTestSupport.layout(list);
        return Screens.findText(list, text) != null;
    }
}
