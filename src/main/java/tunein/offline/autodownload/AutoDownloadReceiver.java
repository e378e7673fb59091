/*
 * Handles the alarm broadcasts for auto-download: it hands every intent to the task manager, then
 * either starts a new check or starts the download service, depending on the action.
 */
package tunein.offline.autodownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tunein.library.common.TuneIn;
import tunein.log.LogHelper;
import tunein.settings.AutoDownloadSettings;

public class AutoDownloadReceiver extends BroadcastReceiver {
    private static final String LOG_TAG;

    static {
        LOG_TAG = AutoDownloadReceiver.class.getSimpleName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            LogHelper.d(LOG_TAG, "AutoDownloadReceiver onReceive");
            // The task manager sees every non-null intent, including actions this receiver does
            // not act on.
            TuneIn.get().getTaskManager().onTaskReceived(context, intent);

            if ("tunein.offline.autodownload.check_auto_download".equals(intent.getAction())) {
                // The scheduled check has fired, so the flag is set first;
                // shouldCheckForAutoDownloads requires it to be true before a new request is sent.
                AutoDownloadSettings.setCheckAutoDownloadNotScheduled(true);
                if (AutoDownloadManager.getInstance().shouldCheckForAutoDownloads()) {
                    AutoDownloadManager.getInstance().checkForAutoDownloads();
                }
            }
            else if ("tunein.offline.autodownload.auto_download".equals(intent.getAction())) {
                AutoDownloadManager.getInstance().startAutoDownloadServiceIfNecessary();
            }
        }
    }
}
