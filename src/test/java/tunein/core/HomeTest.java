/*
 * Drives the launched app on home: it waits for the home page's rows, its banner ad and the ad
 * report, then checks the drawer's row labels in order. It plays a station from the page and waits
 * until the mini player opens and shows it, then uses the drawer rows and the premium button to
 * check what each one opens. All steps share one home activity, so the later checks run with the
 * station still playing.
 */
package tunein.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import tunein.activities.UpsellWebViewActivity;
import tunein.library.R;
import tunein.testing.ApiServerRule;
import tunein.testing.Screens;
import tunein.testing.StartedServices;
import tunein.ui.actvities.HomeActivity;
import tunein.ui.actvities.MiniPlayerActivity;
import tunein.ui.actvities.TuneInSettings;

/** Job 2: home shows the home page, the mini player once a station plays, and the drawer, whose rows open their screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();

    /**
     * Reads the support action bar, so the activity must be an AppCompatActivity; String.valueOf
     * turns a null title into the text "null" rather than throwing.
     */
    private static String title(Activity activity) {
        return String.valueOf(((AppCompatActivity) activity).getSupportActionBar().getTitle());
    }

    @Test
    public void homeShowsItsPageAndTheDrawerRowsOpenTheirScreens() {
        Activity home = Screens.launchApp(10000);
        assertTrue(home instanceof HomeActivity);
        View content = home.findViewById(R.id.content_frame);
        assertTrue(ApiServerRule.waitFor(() -> Screens.findText(content, "Harbor Jazz FM") != null, 5000));
        assertEquals("Home", title(home));
        // The config loaded on this first start turns banners on: home shows its banner.
        assertTrue(ApiServerRule.waitFor(() -> ((ViewGroup) home.findViewById(R.id.activity_home_ad_container)).getChildCount() == 1, 5000));
        assertTrue(mServer.server().getRecorded("adreport").get(0).contains("&S=Home&"));
        assertTrue(Screens.texts(content).contains("Recommended"));

        // The drawer's last row has an empty label.
        assertEquals(List.of("Home", "Browse", "Profile", "Library", "Settings", "Help", ""), Screens.drawerRows(home));

        // A station from the page plays, and the mini player shows it.
        StartedServices services = new StartedServices();
        // The click goes to the row, the parent of the text view, not to the label; performClick
        // is true only if a click listener ran.
        assertTrue(((View) Screens.findText(content, "Harbor Jazz FM").getParent()).performClick());
        // The wait runs through the services helper created just before the click, not through the
        // plain server wait.
        assertTrue(services.until(() -> ((MiniPlayerActivity) home).isMiniPlayerOpen(), 10000));
        assertTrue(ApiServerRule.waitFor(() -> Screens.findText(home.findViewById(R.id.mini_player), "Harbor Jazz FM") != null, 10000));
        // Playing also starts a player screen, matched by a part of its class name.
        assertTrue(shadowOf(home).getNextStartedActivity().getComponent().getClassName().contains("PlayerActivity"));

        // Browse starts no activity, so the helper returns null; home swaps its own page, which
        // the title and content checks confirm.
        assertEquals(null, Screens.clickDrawerRow(home, "Browse"));
        assertEquals("Browse", title(home));
        assertTrue(ApiServerRule.waitFor(() -> Screens.findText(home.findViewById(R.id.content_frame), "Local Radio") != null, 5000));

        // Settings, unlike Browse, starts a separate activity, whose intent the helper returns.
        assertEquals(TuneInSettings.class.getName(), Screens.clickDrawerRow(home, "Settings").getComponent().getClassName());
        assertTrue(home.findViewById(R.id.drawer_premium).performClick());
        assertEquals(UpsellWebViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
