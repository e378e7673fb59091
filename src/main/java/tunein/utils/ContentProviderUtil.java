/*
 * Hands a list of content-provider operations to the app's content resolver as one applyBatch
 * call, run in an AsyncTask's background method so the caller's thread does not wait on the batch.
 */
package tunein.utils;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.RemoteException;

import java.util.ArrayList;

import tunein.data.common.TuneInContentProvider;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;

/**
 * Applies the content-provider operations that a parsed response produced.
 */
public class ContentProviderUtil {
    private static final String LOG_TAG = LogHelper.getTag(ContentProviderUtil.class);

    /**
     * Applies the operations as one batch on a background thread; failures are only logged.
     */
    public static void processResponse(final ArrayList<ContentProviderOperation> operations) {
        // Null or empty input returns at once, and no task is started.
        if (operations == null || operations.isEmpty()) {
            return;
        }
        // The task keeps the list and reads it later on its worker thread, so the caller must not
        // change the list after this call.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A RemoteException or OperationApplicationException is only logged, and
                    // nothing is reported back to the caller.
                    TuneIn.get().getContentResolver().applyBatch(TuneInContentProvider.AUTHORITY, operations);
                } catch (RemoteException | OperationApplicationException e) {
                    LogHelper.e(LOG_TAG, "Error applying response operations", e);
                }
                return null;
            }
        }.execute();
    }
}
