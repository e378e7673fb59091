package tunein.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;
import tunein.library.R;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.library.opml.Opml;

/**
 * Starts the API stand-in (stubs.server.ApiServer) in this JVM on a free port, points the app at
 * it, and stops it after the test. The app reaches it through its own URL settings: the FM base
 * URL preference, and the "dev" environment, whose OPML and web hosts are reached through the
 * JVM's HTTP proxy settings, which name the stand-in.
 */
public class ApiServerRule extends ExternalResource {
    private ApiServer mServer;

    @Override
    protected void before() throws Throwable {
        mServer = new ApiServer(0);
        mServer.start();
        pointAppAt(mServer);
    }

    @Override
    protected void after() {
        settle();
        mServer.stop();
    }

    /**
     * Lets the answers to the app's last requests arrive (until no request came for 300 ms, at
     * most 3 s), so that no process-wide loader is left waiting into the next test.
     */
    private void settle() {
        long[] seenAndQuietSince = {-1, 0};
        waitFor(() -> {
            int requests = mServer.getRecorded("request").size();
            long now = System.currentTimeMillis();
            if (requests != seenAndQuietSince[0]) {
                seenAndQuietSince[0] = requests;
                seenAndQuietSince[1] = now;
                return false;
            }
            return now - seenAndQuietSince[1] > 300;
        }, 3000);
    }

    public ApiServer server() {
        return mServer;
    }

    /**
     * Sets the app's URL settings and the JVM's proxy to the running server. The application must
     * have been created.
     */
    public static void pointAppAt(ApiServer server) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("http.nonProxyHosts", "");
        TuneIn app = TuneIn.get();
        TuneIn.writePreference(R.string.key_settings_dev_default_platform_url, app.getString(R.string.settings_dev_url));
        Globals.setFMBaseURL(server.getBaseUrl());
        Opml.initUrlsFromSettings();
    }

    /**
     * Runs the main looper until the condition holds (network answers arrive on other threads);
     * false when it still does not hold after the timeout.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
