/*
 * Runs the television screens under Robolectric, with the UI mode set to television before each
 * test. The first test follows one path. The boot receiver schedules an alarm, and the alarm's
 * intent runs RecommendationService, whose notifications are read back. The card for s1001 opens
 * LeanBackActivity, which starts TVPlayerActivity and sends a tune to AudioService; then the home
 * rows, a grid and search results are checked through their card texts. The second test checks
 * that a program recommendation opens its episode grid and that an unknown id starts nothing.
 * cards, findCard and collect walk the decor view to find the card text views.
 */
package tunein.leanback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import tunein.audio.audioservice.AudioService;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audioservice.model.TuneRequest;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.testing.ApiServerRule;
import tunein.testing.StartedServices;

@RunWith(RobolectricTestRunner.class)
public class LeanBackTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();
    /**
     * Captures started services, so the test can wait for the tune intent that AudioService
     * handles and poll the player title.
     */
    @Rule public final StartedServices mServices = new StartedServices();

    private TuneIn mApp;

    @Before
    public void television() {
        mApp = TuneIn.get();
        // Set on the UiModeManager shadow before any receiver or activity runs, so the app sees a
        // television.
        shadowOf((UiModeManager) mApp.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    /** Boot schedules recommendations; a recommendation opens TV home and plays; home, grid and search show the catalog. */
    @Test
    public void recommendationsHomeGridSearchAndPlay() {
        new BootupReceiver().onReceive(mApp, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The recommendation refresh repeats every eight hours.
        assertEquals(AlarmManager.INTERVAL_HOUR * 8, alarm.interval);
        // The alarm's pending intent is unwrapped and handled directly through onHandleIntent,
        // instead of waiting for the alarm to fire.
        Intent update = shadowOf(alarm.operation).getSavedIntent();
        RecommendationService service = Robolectric.buildService(RecommendationService.class, update).create().get();
        service.onHandleIntent(update);
        // A TreeSet sorts the titles, so the assertion does not depend on the order in which the
        // notifications were posted.
        TreeSet<String> titles = new TreeSet<>();
        Intent tap = null;
        for (Notification card : shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            titles.add(shadowOf(card).getContentTitle().toString());
            Intent opens = shadowOf(card.contentIntent).getSavedIntent();
            // Each card's intent names its target in the action as "tune:" plus a guide id; the
            // intent for s1001 is kept to open home with.
            if ("tune:s1001".equals(opens.getAction())) {
                tap = opens;
            }
        }
        assertEquals("[Harbor Jazz FM, Stadium Sports Radio, Talk of the Town]", titles.toString());

        Activity home = Robolectric.buildActivity(LeanBackActivity.class, tap).setup().get();
        Intent player = shadowOf(mApp).getNextStartedActivity();
        assertEquals(TVPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The tune reaches AudioService asynchronously, so the test waits up to five seconds for
        // the handled intent. It must carry guide id s1001 and a config with preroll disabled.
        Intent tune = mServices.awaitHandled(AudioService.ACTION_TUNE, 5000);
        assertNotNull(tune);
        assertEquals("s1001", ((TuneRequest) tune.getParcelableExtra(AudioService.EXTRA_TUNE_REQUEST)).getGuideId());
        assertTrue(((TuneConfig) tune.getParcelableExtra(AudioService.EXTRA_TUNE_CONFIG)).isDisablePreroll());
        Activity tv = Robolectric.buildActivity(TVPlayerActivity.class, player).setup().get();
        TextView title = (TextView) tv.findViewById(R.id.tv_title);
        assertTrue(mServices.until(() -> "Harbor Jazz FM".equals(title.getText().toString()), 10000));
        // Home loads its rows from the server; the wait ends once four cards exist.
        assertTrue(ApiServerRule.waitFor(() -> cards(home).size() == 4, 5000));
        assertEquals("[Local Radio, Music, Talk, Sports]", cards(home).toString());

        // Clicking a category card starts VerticalGridActivity; the intent it started is then
        // built into a grid that shows two stations.
        findCard(home, "Local Radio").performClick();
        Intent gridIntent = shadowOf(mApp).getNextStartedActivity();
        Activity grid = Robolectric.buildActivity(VerticalGridActivity.class, gridIntent).setup().get();
        assertTrue(ApiServerRule.waitFor(() -> cards(grid).size() == 2, 5000));
        assertEquals("[Harbor Jazz FM, City News Radio]", cards(grid).toString());
        findCard(grid, "City News Radio").performClick();
        assertEquals(TVPlayerActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

        // Search reads its query from SearchManager.QUERY; the results hold a station and an
        // episode.
        Intent search = new Intent(mApp, LeanBackSearchActivity.class).putExtra(SearchManager.QUERY, "jazz");
        Activity results = Robolectric.buildActivity(LeanBackSearchActivity.class, search).setup().get();
        assertTrue(ApiServerRule.waitFor(() -> cards(results).size() == 2, 5000));
        assertEquals("[Harbor Jazz FM, Tuesday edition]", cards(results).toString());
    }

    /** A recommendation for a program opens its episodes to browse; an unknown id does nothing. */
    @Test
    public void programRecommendationBrowsesAndUnknownIdIsIgnored() {
        // A tune action that names a program does not play. It starts the grid and passes the
        // title extra on as key_title.
        Robolectric.buildActivity(LeanBackActivity.class, new Intent("tune:p2001").putExtra("title", "Morning Briefing")).setup();
        Intent browse = shadowOf(mApp).getNextStartedActivity();
        assertEquals(VerticalGridActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("Morning Briefing", browse.getStringExtra("key_title"));
        Activity grid = Robolectric.buildActivity(VerticalGridActivity.class, browse).setup().get();
        assertTrue(ApiServerRule.waitFor(() -> cards(grid).size() == 2, 5000));
        assertEquals("[Monday edition, Tuesday edition]", cards(grid).toString());

        // An id the server does not know starts no activity, so the started-activity queue stays
        // empty.
        Robolectric.buildActivity(LeanBackActivity.class, new Intent("tune:x999")).setup();
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    /**
     * Returns the card texts in depth-first view-tree order, which is the order the assertions
     * spell out.
     */
    private static List<String> cards(Activity activity) {
        List<TextView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * Returns the first card whose text equals name, or fails the test when there is none.
     */
    private static View findCard(Activity activity, String name) {
        List<TextView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        for (TextView view : views) {
            if (view.getText().toString().equals(name)) {
                return view;
            }
        }
        throw new AssertionError("no card " + name);
    }

    /** The cards: CardPresenter's focusable text views (not the title or the search box). */
    private static void collect(View view, List<TextView> out) {
        // The exact class check leaves out TextView subclasses such as EditText and Button; the
        // focusable-in-touch-mode flag separates card texts from other plain TextViews.
        if (view.getClass() == TextView.class && view.isFocusableInTouchMode()) {
            out.add((TextView) view);
        }
        // Recurses through every child, so cards nested at any depth inside rows are collected.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
