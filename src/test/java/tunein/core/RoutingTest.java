/*
 * Sends links into the app and checks the screen they reach. route builds home with the intent, as
 * if the system delivered it, and returns the next activity home starts, or null when home keeps
 * the link itself. The cases are custom-scheme and web links, push "uri" actions carrying a url
 * extra, and a voice play action with a query; links missing their parts, or naming nothing known,
 * stay on home. Proxy links go through the proxy receiver, and intents with no component are first
 * resolved from the manifest, as the system would, before their activity is built.
 */
package tunein.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tunein.activities.ProfileActivity;
import tunein.intents.ProxyReceiver;
import tunein.library.common.GooglePlusDeepLinkParser;
import tunein.testing.ApiServerRule;
import tunein.ui.actvities.HomeActivity;
import tunein.ui.actvities.TuneInSearchActivity;
import tunein.ui.actvities.ViewModelActivity;

/** Job 3: deep links, push "uri" actions, voice actions and proxy links reach their screens. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();

    /** Opens home with the intent, as the system delivers a link; returns the screen home starts. */
    private Intent route(Intent intent) {
        // Both permissions are granted on the application before home is built, so home starts
        // with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.GET_ACCOUNTS);
        // Clearing the queue keeps an activity started by an earlier route call in the same test
        // from being read as this one's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        return shadowOf(home).getNextStartedActivity();
    }

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void linksOpenTheScreenTheyName() {
        Intent profile = route(view("tunein://profile/p2001?autoPlay=true"));
        assertEquals(ProfileActivity.class.getName(), screen(profile));
        // The guide id comes from the link's path and the autoPlay query parameter becomes a
        // boolean extra.
        assertEquals("p2001", profile.getStringExtra("guide_id"));
        assertTrue(profile.getBooleanExtra("autoPlay", false));

        // For a web link the expected guide id is the g10 at the end of the Jazz-g10 path segment.
        Intent genre = route(view("http://beltadex.com/radio/Jazz-g10/"));
        assertEquals(ViewModelActivity.class.getName(), screen(genre));
        assertEquals("g10", genre.getStringExtra("guide_id"));

        Intent push = route(new Intent("uri").putExtra("url", "tunein://browse/c100?pushId=77"));
        assertEquals(ViewModelActivity.class.getName(), screen(push));
        assertEquals("c100", push.getStringExtra("guide_id"));
        // The push's pushId of 77 is reported as a push tap event.
        assertTrue(ApiServerRule.waitFor(() -> mServer.server().getRecorded("event").contains("push|tap|77"), 5000));

        Intent voice = route(new Intent("tunein.googlenow.actions.PLAY").putExtra("query", "jazz"));
        assertEquals(TuneInSearchActivity.class.getName(), screen(voice));
        assertEquals("jazz", voice.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void aClipLinkPlaysTheClipsProfile() {
        Intent clip = route(view("http://beltadex.com/clip?ClipId=3005"));
        assertEquals(ProfileActivity.class.getName(), screen(clip));
        // Clip id 3005 becomes guide id x3005, and autoPlay is set even though the link carries no
        // autoPlay parameter.
        assertEquals("x3005", clip.getStringExtra("guide_id"));
        assertTrue(clip.getBooleanExtra("autoPlay", false));
    }

    @Test
    public void anUnknownLinkStaysOnHome() {
        assertNull(route(view("tunein://nowhere")));
    }

    @Test
    public void linksMissingTheirPartsStayOnHome() {
        // welcome names no id, tunein:home has no host or path, and the play action below carries
        // no query.
        assertNull(route(view("tunein://welcome")));
        assertNull(route(view("tunein:home")));
        assertNull(route(new Intent("tunein.googlenow.actions.PLAY")));
    }

    @Test
    public void proxyAndGooglePlusLinksAreTurnedIntoAppIntents() {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver runs with the application as its context, so the activity it starts is read
        // from the application's shadow.
        new ProxyReceiver().onReceive(app, view("tunein://search/blues"));
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(TuneInSearchActivity.class.getName(), screen(search));
        assertEquals("blues", search.getStringExtra(SearchManager.QUERY));

        // A path the receiver does not know is passed to home unchanged as the intent's data.
        new ProxyReceiver().onReceive(app, view("tunein://somewhere/else"));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), screen(home));
        assertEquals("tunein://somewhere/else", home.getDataString());

        // A Google+ deep link and a voice assistant's play-from-search resolve to their activities.
        Intent plus = resolve(new Intent("com.google.android.apps.plus.VIEW_DEEP_LINK", Uri.parse("vnd.google.deeplink://link/?deep_link_id=/tune/s1001")));
        assertEquals(GooglePlusDeepLinkParser.class.getName(), screen(plus));
        // The parser reads the id after /tune/ in deep_link_id, hands it to home as key_station
        // and then finishes itself.
        Activity parser = Robolectric.buildActivity(GooglePlusDeepLinkParser.class, plus).setup().get();
        Intent tune = shadowOf(parser).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), screen(tune));
        assertEquals("s1001", tune.getStringExtra("key_station"));
        assertTrue(parser.isFinishing());

        Intent playFromSearch = resolve(new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).putExtra(SearchManager.QUERY, "baroque"));
        assertEquals(TuneInSearchActivity.class.getName(), screen(playFromSearch));
        // The play-from-search action makes the search screen play on its own.
        assertTrue(Robolectric.buildActivity(TuneInSearchActivity.class, playFromSearch).setup().get().shouldAutoPlay());
    }

    /** The intent with the component the system resolves it to from the manifest. */
    private static Intent resolve(Intent intent) {
        // With flags 0 resolveActivity returns the manifest's best match; if nothing matches it
        // returns null and this line throws.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        // setClassName returns the same intent, now explicit.
        return intent.setClassName(info.packageName, info.name);
    }
}
