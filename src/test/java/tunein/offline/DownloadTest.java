/*
 * Exercises manual downloads through the profile pages under Robolectric. tapDownloadButton opens
 * a program's page and taps its first button. OfflineTesting stands in for the device's network
 * and system download service, and its completeDownloads plays the part of that service so that
 * the app's completion handling runs. The store singleton is then read back to check what was
 * saved, the fake server's recorded events and requests confirm what the app reported, and
 * StartedServices catches the tune handed to the audio service.
 */
package tunein.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import tunein.audio.audioservice.AudioService;
import tunein.audio.audioservice.model.TuneRequest;
import tunein.library.R;
import tunein.model.viewmodels.IViewModel;
import tunein.model.viewmodels.IViewModelClickListener;
import tunein.model.viewmodels.cell.SquareImageCell;
import tunein.model.viewmodels.cell.StatusCell;
import tunein.testing.ApiServerRule;
import tunein.testing.StartedServices;

/**
 * Job 22: download programs from their profile pages (Wi-Fi only), list them on the offline
 * pages, play one and delete one.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();
    @Rule public final StartedServices mServices = new StartedServices();
    /**
     * This is the same singleton the app writes to, so reads here see the app's own state.
     */
    private final OfflineMetadataStore mStore = OfflineMetadataStore.getInstance();

    @Before
    public void setUp() {
        // Puts the device on Wi-Fi and enqueues the placeholder download, which is counted in
        // every request count below.
        OfflineTesting.setUpDevice();
    }

    /** Taps the download button of the program's page (the button strip's first button). */
    private Activity tapDownloadButton(String programId) {
        Activity page = OfflineTesting.openProfile(programId);
        page.findViewById(R.id.view_model_cell_button1).performClick();
        return page;
    }

    /**
     * The tests expect null, not an empty list, when a program has no downloaded topics.
     */
    private List<OfflineTopic> downloaded(String programId) {
        return mStore.getDownloadedTopicsForProgram(RuntimeEnvironment.getApplication(), programId, "sort_key");
    }

    @Test
    public void downloadsTwoProgramsThenListsPlaysAndDeletesThem() throws Exception {
        // Programs are downloaded one after the other, and each batch is completed before the next
        // tap. p2001's two episodes raise the request count from 1 to 3, and p2002's raise it to
        // 5.
        for (String program : new String[] {"p2001", "p2002"}) {
            tapDownloadButton(program);
            assertTrue(ApiServerRule.waitFor(() -> OfflineTesting.downloads().getRequestCount() == (program.equals("p2001") ? 3 : 5), 5000));
            OfflineTesting.completeDownloads(program, true);
        }
        // One success event is expected per episode: two programs with two episodes each.
        assertEquals(4, mServer.server().getRecorded("event").stream().filter("feature|download|success"::equals).count());
        // In sort_key order the Monday episode comes second, after Tuesday, which is also the
        // order the offline page lists them in.
        OfflineTopic monday = downloaded("p2001").get(1);
        assertEquals("Monday edition", monday.getTitle());
        assertTrue(monday.getIsManualDownload());
        // A non-empty file shows that completeDownloads copied the episode to the destination the
        // app chose.
        assertTrue(new File(monday.getDownloadDestination()).length() > 0);
        // The request is looked up through the download id the app stored, which shows the id and
        // the Wi-Fi-only restriction were both kept.
        assertEquals(DownloadManager.Request.NETWORK_WIFI,
                shadowOf(OfflineTesting.downloads().getRequest(monday.getDownloadId())).getAllowedNetworkTypes());

        // Offline, the profile pages fall back to what is stored.
        OfflineTesting.network(-1);
        // The user's own profile lists both downloaded programs as square image cells.
        assertEquals(Arrays.asList("Morning Briefing", "Tech Talk Weekly"),
                OfflineTesting.titles(OfflineTesting.openProfile("me"), SquareImageCell.class));
        Activity offlinePage = OfflineTesting.openProfile("p2001");
        assertEquals(Arrays.asList("Tuesday edition", "Monday edition"), OfflineTesting.titles(offlinePage, StatusCell.class));

        // A downloaded episode plays from its file.
        StatusCell mondayRow = null;
        // The row is found by its download guide id rather than by its position.
        for (IViewModel row : OfflineTesting.rows(offlinePage)) {
            if (row instanceof StatusCell && "t3001".equals(row.getDownloadGuideId())) mondayRow = (StatusCell) row;
        }
        // The page's first fragment is passed as the click listener, so the row's click goes
        // through the same handler the page uses.
        IViewModelClickListener pageFragment = (IViewModelClickListener) ((FragmentActivity) offlinePage)
                .getSupportFragmentManager().getFragments().get(0);
        mondayRow.getClickListener(pageFragment).onClick(offlinePage.findViewById(R.id.view_model_list));
        Intent tune = mServices.awaitHandled(AudioService.ACTION_TUNE, 10000);
        TuneRequest request = tune.getParcelableExtra(AudioService.EXTRA_TUNE_REQUEST);
        assertEquals("download://" + monday.getDownloadDestination(), request.getDownloadDestination());
        // Playing a download also records its topic as the stored program's last played one.
        assertEquals("t3001", mStore.getProgram(RuntimeEnvironment.getApplication(), "p2001").getLastPlayedDownloadedTopicId());

        // Back online, the downloaded program's button deletes it.
        OfflineTesting.network(ConnectivityManager.TYPE_WIFI);
        // While the program is downloaded, its first button reads Delete instead of starting a
        // download.
        Button button = OfflineTesting.openProfile("p2001").findViewById(R.id.view_model_cell_button1);
        assertEquals("Delete", button.getText().toString());
        button.performClick();
        // Deletion runs in the background, so the test waits until the program leaves the store.
        // Its topics and file must then be gone too, while p2002 keeps both of its episodes.
        assertTrue(ApiServerRule.waitFor(() -> mStore.getProgram(RuntimeEnvironment.getApplication(), "p2001") == null, 5000));
        assertNull(downloaded("p2001"));
        assertFalse(new File(monday.getDownloadDestination()).exists());
        assertEquals(2, downloaded("p2002").size());
    }

    @Test
    public void withoutWifiTheDownloadIsRefused() {
        // On mobile data the tap must be refused with a dialog.
        OfflineTesting.network(ConnectivityManager.TYPE_MOBILE);
        tapDownloadButton("p2001");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Downloads run only on Wi-Fi.", shadowOf(dialog).getMessage().toString());
        // After the positive button a fail event is expected. Only the placeholder request exists,
        // no download path was requested and nothing was stored.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(ApiServerRule.waitFor(() -> mServer.server().getRecorded("event").contains("feature|download|fail"), 5000));
        assertEquals(1, OfflineTesting.downloads().getRequestCount());
        assertTrue(mServer.server().getRecorded("request").stream().noneMatch(r -> r.contains("/download")));
        assertNull(mStore.getProgram(RuntimeEnvironment.getApplication(), "p2001"));
    }

    @Test
    public void aDownloadTheDeviceFailsIsNotListed() throws Exception {
        tapDownloadButton("p2001");
        // Three requests: the placeholder plus both p2001 episodes.
        assertTrue(ApiServerRule.waitFor(() -> OfflineTesting.downloads().getRequestCount() == 3, 5000));
        // Clears earlier toasts so that the latest one comes from the failed completion.
        ShadowToast.reset();
        // Fails both pending downloads, which gives two fail events and no downloaded topics or
        // programs in the store.
        OfflineTesting.completeDownloads("p2001", false);

        assertEquals("The download did not finish.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, mServer.server().getRecorded("event").stream().filter("feature|download|fail"::equals).count());
        assertNull(downloaded("p2001"));
        assertNull(mStore.getProgramsWithDownloadedTopics());
    }
}
