/*
 * Checks that the app config is fetched from the test API server and written into the settings by
 * three entry points: the options service's loadConfig action, the network change receiver, and a
 * refresh started directly through the options loader. Each test cuts the server's recorded
 * requests down to config calls and reads their "source" query parameter to tell which entry point
 * asked. The stored values are then read back from the settings classes and, for one key, through
 * the settings content provider. With a failing server, a second connectivity change must send no
 * new request.
 */
package tunein.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import tunein.analytics.AnalyticsSettings;
import tunein.library.common.NetworkChangeReceiver;
import tunein.library.common.TuneIn;
import tunein.library.opml.OptionsLoader;
import tunein.library.opml.Opml;
import tunein.services.OptionsService;
import tunein.settings.OptionsSettings;
import tunein.settings.SubscriptionSettings;
import tunein.testing.ApiServerRule;

/** Job 32: the app config is fetched, stored into the settings, and refreshed on connectivity. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();

    /**
     * Keeps only config calls, so index 0 is the first config request even when other requests
     * were recorded before it.
     */
    private List<String> configRequests() {
        List<String> requests = mServer.server().getRecorded("request");
        requests.removeIf(request -> !request.contains("/Config.ashx"));
        return requests;
    }

    @Test
    public void optionsServiceStoresTheConfigWhereTheAppAndOtherProcessesReadIt() {
        mServer.server().setConfigValue("upsellUrl", "http://upsell.example/premium/");
        Application app = RuntimeEnvironment.getApplication();
        // Flags 0 and start id 7 go to startCommand; the service stopping itself is what the next
        // wait takes as the sign that the config has been stored.
        OptionsService service = Robolectric.buildService(OptionsService.class, new Intent(app, OptionsService.class).setAction("loadConfig"))
                .create().startCommand(0, 7).get();

        assertTrue(ApiServerRule.waitFor(() -> shadowOf(service).isStoppedBySelf(), 10000));
        assertTrue(configRequests().get(0).contains("source=OptionsService"));
        assertEquals(Opml.ConfigState.REMOTE, OptionsSettings.getLastFetchedAppConfigState());
        assertEquals(3600, OptionsSettings.getTtlDurationAppConfig());
        assertTrue(AnalyticsSettings.isMetricsReportingEnabled());
        assertEquals("http://upsell.example/premium/", SubscriptionSettings.getUpsellUrl());
        // Another process reads the settings through the settings provider.
        Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://" + app.getPackageName() + ".settingsprovider/prefs_default/get_string/analytics.reportBaseUrl"), null, null, null, null);
        // moveToFirst is true only if the provider returned a row for the key; column 0 must then
        // hold the server's base URL, which the config gave as the report base URL.
        assertTrue(cursor.moveToFirst());
        assertEquals(mServer.server().getBaseUrl(), cursor.getString(0));
    }

    @Test
    public void aFailedRefreshOnConnectivityIsNotRetriedUntilTheNextSuccess() {
        mServer.server().failConfig("503");
        Application app = RuntimeEnvironment.getApplication();
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        new NetworkChangeReceiver().onReceive(app, connectivity);
        // Waiting on the recorded failure rather than on the request makes sure the failed fetch
        // has finished before the second broadcast is sent.
        assertTrue(ApiServerRule.waitFor(() -> OptionsSettings.getLastNetworkChangeAppConfigFailed() > 0, 10000));
        assertTrue(configRequests().get(0).contains("source=networkChangeReceiver"));
        // A failed fetch leaves the state at NONE instead of marking the config as remote.
        assertEquals(Opml.ConfigState.NONE, OptionsSettings.getLastFetchedAppConfigState());

        new NetworkChangeReceiver().onReceive(app, connectivity);
        // The condition never holds, so this just waits the full 500 ms, long enough for a second
        // config request to be recorded had the receiver sent one.
        ApiServerRule.waitFor(() -> false, 500);
        assertEquals(1, configRequests().size());
    }

    @Test
    public void theConfigTurnsLotameOnAndTheAudiencesReachTheAdParameters() {
        mServer.server().setConfigValue("lotameEnabled", "true");
        // The advertising id the app read at its start from Play services.
        assertTrue(ApiServerRule.waitFor(() -> TuneIn.getAdId() != null, 5000));
        // The advertising id must be known first, because the audience request asserted below
        // carries it as mid.
        OptionsLoader.getInstance().refreshConfig(true, "startup");
        assertTrue(ApiServerRule.waitFor(() -> TuneIn.get().getAdParamProvider().getLotameAudiences() != null, 10000));
        // The audiences stay null until fetched; both are expected in the order the server lists
        // them.
        assertEquals(Arrays.asList("aud-sports", "aud-news"), TuneIn.get().getAdParamProvider().getLotameAudiences());
        assertTrue(mServer.server().getRecorded("request").contains("GET /lotame/audiences?mid=" + TuneIn.getAdId()));
    }
}
