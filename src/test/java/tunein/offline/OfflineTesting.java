package tunein.offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import tunein.activities.ProfileActivity;
import tunein.adapters.browse.ViewModelAdapter;
import tunein.intents.IntentFactory;
import tunein.library.R;
import tunein.model.viewmodels.IViewModel;
import tunein.model.viewmodels.ViewModel;
import tunein.offline.autodownload.AutoDownloadManager;
import tunein.testing.ApiServerRule;
import tunein.testing.Singletons;

/**
 * The device around the app for the offline tests: its network and its download service (the
 * system DownloadManager, whose Robolectric shadow only records requests).
 */
final class OfflineTesting {
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The active network: a ConnectivityManager type, or -1 for none. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * A device on Wi-Fi for the test. Drops the process-wide managers made for an earlier test's
     * application (each test has an application, download manager and receivers of its own). The
     * system's download ids start at 1, the shadow's at 0; this takes the shadow's 0 so that the
     * app sees ids as a device gives them.
     */
    static void setUpDevice() {
        Singletons.drop(OfflineDownloadManager.class, "sInstance");
        Singletons.drop(AutoDownloadManager.class, "sInstance");
        ((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE))
                .enqueue(new DownloadManager.Request(Uri.parse("http://unused/")));
        network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Does what the system download service does for each of the app's stored downloads still
     * pending: fetches the file to its destination (or fails it), then broadcasts its completion.
     */
    static void completeDownloads(String programId, boolean succeed) throws Exception {
        for (OfflineTopic topic : OfflineMetadataStore.getInstance().getTopicsForProgram(app(), programId)) {
            if (topic.getDownloadStatus() != DownloadManager.STATUS_PENDING) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(topic.getDownloadId()));
            if (succeed) {
                try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                    Files.copy(in, new File(request.getDestination().getPath()).toPath());
                }
            }
            request.setStatus(succeed ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, topic.getDownloadId()));
        }
        ApiServerRule.waitFor(() -> false, 200);
    }

    /** Opens the profile page of guideId and waits until its rows are shown. */
    static Activity openProfile(String guideId) {
        Intent intent = new IntentFactory().buildProfileIntent(app(), guideId);
        Activity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        ApiServerRule.waitFor(() -> !rows(activity).isEmpty(), 5000);
        return activity;
    }

    static List<IViewModel> rows(Activity profile) {
        RecyclerView list = profile.findViewById(R.id.view_model_list);
        List<IViewModel> rows = new ArrayList<>();
        if (list != null && list.getAdapter() != null) {
            rows.addAll(((ViewModelAdapter) list.getAdapter()).getAllItems());
        }
        return rows;
    }

    /** The titles of the page's rows of the given kind. */
    static List<String> titles(Activity profile, Class<? extends ViewModel> kind) {
        List<String> titles = new ArrayList<>();
        for (IViewModel row : rows(profile)) {
            if (kind.isInstance(row)) {
                titles.add(((ViewModel) row).getTitle());
            }
        }
        return titles;
    }
}
