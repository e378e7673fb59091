package tunein.library.opml;

import android.os.Handler;
import android.os.Looper;

import tunein.base.network.response.ErrorInfo;

/**
 * Failures of a catalog provider.
 */
public class OpmlErrorProvider {

    public static ErrorInfo createError(String message) {
        return new ErrorInfo(0, message);
    }

    /**
     * Reports the failure to the handler later, on the main thread.
     */
    public static void postFailureAsync(final OpmlCatalogProvider.OpmlCatalogResultHandler resultHandler, final ErrorInfo error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                resultHandler.onCatalogFailed(error);
            }
        });
    }
}
