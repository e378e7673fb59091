/*
 * Checks that sharing, donating, following on Twitter and buying hand over to other apps through
 * the intents an activity starts, and that these are reported as analytics events. A
 * TuneInSettings activity only serves as the starting context; its queue of started activities is
 * read one intent at a time. Events reach the ApiServerRule's server and are read back from its
 * event recording. They may arrive later than the intents, so the test waits on their counts
 * before it compares their text.
 */
package tunein.ui.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import tunein.player.TuneInStationDonate;
import tunein.testing.ApiServerRule;
import tunein.ui.actvities.BuyController;
import tunein.ui.actvities.DonateController;
import tunein.ui.actvities.TuneInSettings;

import utility.TwitterUtils;

@RunWith(RobolectricTestRunner.class)
public class ShareBuyTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();

    /** Share to Gmail and Facebook, donate, Twitter, buy on Google Play; a donation without a page opens nothing. */
    @Test
    public void shareDonateTwitterAndBuyHandOverToOtherApps() throws Exception {
        Activity activity = Robolectric.buildActivity(TuneInSettings.class).setup().get();
        // Drops what the activity started while being set up, so the next intent read is the share
        // chooser.
        shadowOf(activity).clearNextStartedActivities();

        share(activity, "com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        share(activity, "com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler");
        // shares sorts the events, so the order in which the two arrive does not matter.
        assertTrue(ApiServerRule.waitFor(() -> shares().size() == 2, 5000));
        assertEquals(List.of("social|share|Email", "social|share|Facebook"), shares());

        new DonateController().onDonate(activity, "Harbor Jazz FM", "s1001", new TuneInStationDonate("http://radio.example/donate/s1001", "Support us"));
        assertEquals("http://radio.example/donate/s1001", shadowOf(activity).getNextStartedActivity().getDataString());
        // A donation with neither page nor text must start no activity.
        new DonateController().onDonate(activity, "Baroque Hall", "s1003", new TuneInStationDonate(null, null));
        assertNull("no donation page, nothing opens", shadowOf(activity).getNextStartedActivity());

        TwitterUtils.viewOnTwitter(activity, TwitterUtils.TUNEIN_SCREEN_NAME);
        assertEquals("https://twitter.com/radioapp", shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
        new BuyController().buySong(activity, "Blue in Green - Miles Davis", BuyController.UISource.NowPlaying);
        // The title is URL-encoded, spaces becoming %20.
        assertEquals("market://search?q=Blue%20in%20Green%20-%20Miles%20Davis&c=music", shadowOf(activity).getNextStartedActivity().getDataString());
        // Waits until three donate events and one buy event are recorded; only the buy event's
        // text is then checked.
        assertTrue(ApiServerRule.waitFor(() -> events("donate|").size() == 3 && events("buy|").size() == 1, 5000));
        assertEquals(List.of("buy|song|playingGoogleTap"), events("buy|"));
    }

    /** Shares the station and answers the chooser as if the user picked the given app. */
    private void share(Activity activity, String pkg, String cls) throws Exception {
        UIUtils.share(activity, "Listening to Harbor Jazz FM", "http://radio.example/s1001", "s1001");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT; its text is the message and
        // the URL joined by one space.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Listening to Harbor Jazz FM http://radio.example/s1001", send.getStringExtra(Intent.EXTRA_TEXT));
        IntentSender picked = null;
        // The chooser's callback IntentSender is found by type among its extras, not by key; the
        // last one found wins, and finding none leaves picked null, so the send below throws
        // NullPointerException.
        for (String key : chooser.getExtras().keySet()) {
            if (chooser.getExtras().get(key) instanceof IntentSender) {
                picked = (IntentSender) chooser.getExtras().get(key);
            }
        }
        // Sending EXTRA_CHOSEN_COMPONENT plays the system reporting the user's pick; the app is
        // expected to turn it into a share event named for that app, Email for Gmail.
        picked.sendIntent(activity, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName(pkg, cls)), null, null);
    }

    private List<String> shares() {
        // Sorted, unmodifiable list of the share events.
        return events("social|share").stream().sorted().toList();
    }

    private List<String> events(String prefix) {
        // Keeps the server's recorded events that start with the prefix, in their recorded order.
        return mServer.server().getRecorded("event").stream().filter(e -> e.startsWith(prefix)).toList();
    }
}
