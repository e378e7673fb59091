package tunein.network.cookies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.util.Arrays;
import java.util.List;

import tunein.activities.ProfileActivity;
import tunein.intents.IntentFactory;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.library.opml.OptionsLoader;
import tunein.testing.ApiServerRule;
import tunein.ui.actvities.SplashScreenActivity;
import tunein.ui.actvities.TuneInSettings;

/**
 * Job 39: the cookies the server sets are stored through the app's content provider, sent back,
 * kept for the next run, and listed on the debug screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CookiesTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();

    private List<String> cookiesSentBack() {
        return mServer.server().getRecorded("cookie");
    }

    @Test
    public void cookiesSetAtStartAreSentBackInTheNextRunAndListed() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertTrue(ApiServerRule.waitFor(() -> new ContentProviderCookieStore(TuneIn.get()).getCookies().size() == 2, 5000));

        // The next run: a new cookie manager over the stored cookies, as the application makes it.
        CookieHandler.setDefault(new CookieManager(new ContentProviderCookieStore(TuneIn.get()), CookiePolicy.ACCEPT_ALL));
        OptionsLoader.getInstance().refreshConfig(true, "cookies");
        assertTrue(ApiServerRule.waitFor(() -> !cookiesSentBack().isEmpty(), 5000));
        assertEquals(Arrays.asList("/Config.ashx session=s1; visitor=v1"), cookiesSentBack());

        // The FM API host is another domain: none of them go there.
        mServer.server().clearRecorded();
        Robolectric.buildActivity(ProfileActivity.class, new IntentFactory().buildProfileIntent(TuneIn.get(), "p2001")).setup();
        assertTrue(ApiServerRule.waitFor(() -> !mServer.server().getRecorded("request").isEmpty(), 5000));
        assertTrue(cookiesSentBack().isEmpty());

        Intent debug = new Intent().setData(Uri.parse("preferences://abtest_cookies_activity"));
        ListAdapter list = ((ListView) Robolectric.buildActivity(TuneInSettings.class, debug).setup().get()
                .findViewById(R.id.listview)).getAdapter();
        assertEquals(2, list.getCount());
        assertEquals("session", ((HttpCookie) list.getItem(0)).getName());
        assertEquals("visitor", ((HttpCookie) list.getItem(1)).getName());
    }
}
