/*
 * Covers two debug paths under Robolectric. The first opens the Nielsen opt-out page the way
 * settings does and finds the NielsenWebView start among the settings activity's started
 * activities. It then drives that page's WebViewClient by hand: ordinary links must load in the
 * page, while nielsenappsdk links must end the page and reach the SDK's optOut. The second creates
 * both databases through their content providers, runs DebugService once and compares each copy
 * byte for byte with its source.
 */
package tunein.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nielsen.app.sdk.AppSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import tunein.activities.NielsenWebView;
import tunein.alarm.TaskContentProvider;
import tunein.analytics.NielsenTracker;
import tunein.data.common.TuneInContentProvider;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.testing.ApiServerRule;
import tunein.ui.actvities.TuneInSettings;
import tunein.ui.helpers.UIUtils;

@RunWith(RobolectricTestRunner.class)
public class NielsenDebugTest {

    /** The opt-out page from settings: opting out and back in reach Nielsen; a link inside the page just loads. */
    @Test
    public void nielsenOptOutPageHandsTheChoiceToNielsen() {
        NielsenTracker.init(TuneIn.get()); // as the audio service does once the config enables Nielsen
        Activity settings = Robolectric.buildActivity(TuneInSettings.class).setup().get();
        // The whole page flow runs once for each choice link, each time on a freshly opened page.
        for (String choice : List.of("nielsenappsdk://1", "nielsenappsdk://0")) {
            UIUtils.launchNielsenLinkInBrowser(settings);
            Intent open;
            // Other starts are skipped until the NielsenWebView start that this launch produced.
            do {
                open = shadowOf(settings).getNextStartedActivity();
            } while (!NielsenWebView.class.getName().equals(open.getComponent().getClassName()));
            Activity page = Robolectric.buildActivity(NielsenWebView.class, open).setup().get();
            WebView web = (WebView) page.findViewById(R.id.webview);
            // The page first loads the tracker's opt-out URL.
            assertEquals(NielsenTracker.getOptOutUrl(), shadowOf(web).getLastLoadedUrl());
            WebViewClient client = shadowOf(web).getWebViewClient();

            assertFalse("the page itself loads the link", client.shouldOverrideUrlLoading(web, "http://nielsen.example/optout/about"));
            // A finished page load must not close the page either.
            client.onPageFinished(web, "http://nielsen.example/optout/about");
            assertFalse(page.isFinishing());

            // Returning true means the client handles the choice link itself: the page finishes,
            // and the SDK's last recorded call is optOut with that link.
            assertTrue(client.shouldOverrideUrlLoading(web, choice));
            assertTrue(page.isFinishing());
            List<String> calls = AppSdk.getLastInstance().getCalls();
            assertEquals("optOut " + choice, calls.get(calls.size() - 1));
        }
    }

    /** The debug dump copies the app's and the task databases into the app's external files. */
    @Test
    public void debugDumpCopiesTheDatabases() throws Exception {
        TuneIn app = TuneIn.get();
        // Querying each provider once creates its database, so there is a file to copy.
        app.getContentResolver().query(Uri.parse("content://" + app.getPackageName() + ".data/feed"), null, null, null, null).close();
        app.getContentResolver().query(TaskContentProvider.buildContentUriTasks(), null, null, null, null).close();

        Intent dump = new Intent(app, DebugService.class);
        // Runs one start command directly. The copy may finish later, hence the waits below.
        Robolectric.buildService(DebugService.class, dump).create().startCommand(0, 1);
        File dir = new File(app.getExternalFilesDir(null), "debug");
        for (String name : List.of(TuneInContentProvider.DB_NAME, TaskContentProvider.DB_NAME)) {
            File copy = new File(dir, name);
            assertTrue(name, ApiServerRule.waitFor(copy::exists, 5000));
            // Waiting for equal lengths keeps the byte comparison from reading a copy that is
            // still being written.
            ApiServerRule.waitFor(() -> copy.length() == app.getDatabasePath(name).length(), 2000);
            assertArrayEquals(Files.readAllBytes(app.getDatabasePath(name).toPath()), Files.readAllBytes(copy.toPath()));
        }
    }
}
