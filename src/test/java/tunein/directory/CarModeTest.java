/*
 * Sets up a station followed by this device on the server, a saved recent and a registered speech
 * recognizer, then opens car mode. Each of the three buttons fills the same OPML list, with
 * follows, recents or recommended stations. Voice search starts the recognizer activity and its
 * result is fed back through receiveResult: a spoken "play" command starts a search with the rest
 * of the phrase as the query and a car-mode flag, while a phrase without a command starts the
 * recognizer again. Each test tears the activity down through its controller at the end.
 */
package tunein.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tunein.directory.DirectoryTestSupport.names;
import static tunein.directory.DirectoryTestSupport.opmlList;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import tunein.library.R;
import tunein.recents.RecentItem;
import tunein.recents.RecentsController;
import tunein.testing.ApiServerRule;
import tunein.testing.StartedServices;
import tunein.ui.actvities.TuneInCarModeActivity;
import utility.DeviceId;

/** Job 8: car mode's follows, recents and recommended lists, and voice search. */
@RunWith(RobolectricTestRunner.class)
public class CarModeTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();

    @Test
    public void showsItsThreeListsAndSearchesByVoice() {
        // The follow is stored under this device's id, so it shows up in the device's follows
        // list.
        mServer.server().getCatalog().follow("device:" + new DeviceId(RuntimeEnvironment.getApplication()).get(), "s1001");
        RecentItem recent = new RecentItem();
        recent.setGuideId("s1003");
        recent.setTitle("Baroque Hall");
        new RecentsController(RuntimeEnvironment.getApplication()).saveRecent(recent);
        // A fresh controller reads the recents back, waiting through started services, so the
        // recent is stored before car mode opens.
        assertTrue(new StartedServices().until(
                () -> !new RecentsController(RuntimeEnvironment.getApplication()).getRecents().isEmpty(), 15000));
        // Registers an activity for the speech action, so the voice button has something to
        // resolve to.
        installSpeechRecognizer();

        ActivityController<TuneInCarModeActivity> controller = Robolectric.buildActivity(TuneInCarModeActivity.class).setup();
        TuneInCarModeActivity car = controller.get();
        car.findViewById(R.id.carModePreset).performClick();
        ApiServerRule.waitFor(() -> names(opmlList(car)).contains("Harbor Jazz FM"), 10000);
        assertEquals(Arrays.asList("Harbor Jazz FM"), names(opmlList(car)));
        car.findViewById(R.id.carModeRecents).performClick();
        ApiServerRule.waitFor(() -> names(opmlList(car)).contains("Baroque Hall"), 10000);
        assertEquals(Arrays.asList("Baroque Hall"), names(opmlList(car)));
        car.findViewById(R.id.carModeRecommended).performClick();
        // Waiting for three rows, not for one name, makes sure the whole recommended list has
        // replaced the recents.
        ApiServerRule.waitFor(() -> names(opmlList(car)).size() == 3, 10000);
        assertEquals(Arrays.asList("Harbor Jazz FM", "City News Radio", "Stadium Sports Radio"), names(opmlList(car)));

        // "play jazz" searches for jazz; words with no command ask again.
        car.findViewById(R.id.carModeVoice).performClick();
        Intent listen = shadowOf(car).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        // A recognized "play jazz" comes back as the recognizer's result, as if spoken.
        shadowOf(car).receiveResult(listen, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList("play jazz"))));
        Intent search = shadowOf(car).getNextStartedActivity();
        assertEquals("jazz", search.getStringExtra(SearchManager.QUERY));
        // The search also carries the car-mode flag.
        assertTrue(search.getBooleanExtra("from_car_mode", false));

        car.findViewById(R.id.carModeVoice).performClick();
        listen = shadowOf(car).getNextStartedActivity();
        shadowOf(car).receiveResult(listen, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList("hello there"))));
        // A phrase with no command starts the recognizer once more instead of a search.
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(car).getNextStartedActivity().getAction());
        // The activity is paused, stopped and destroyed, so it does not stay live into later
        // tests.
        controller.pause().stop().destroy();
    }

    /** Only the spoken command is cut off: "play screenplay radio" searches for "screenplay radio". */
    @Test
    public void voiceSearchKeepsTheCommandWordInsideTheName() {
        installSpeechRecognizer();
        ActivityController<TuneInCarModeActivity> controller = Robolectric.buildActivity(TuneInCarModeActivity.class).setup();
        TuneInCarModeActivity car = controller.get();

        car.findViewById(R.id.carModeVoice).performClick();
        shadowOf(car).receiveResult(shadowOf(car).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList("play screenplay radio"))));
        // Only the leading "play" is cut off; "screenplay" contains it but is kept whole.
        assertEquals("screenplay radio", shadowOf(car).getNextStartedActivity().getStringExtra(SearchManager.QUERY));
        controller.pause().stop().destroy();
    }

    private static void installSpeechRecognizer() {
        // A hand-built resolve entry naming a package and class is all the package manager needs
        // to match the speech action.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.speech";
        recognizer.activityInfo.name = "com.example.speech.Recognizer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
    }
}
