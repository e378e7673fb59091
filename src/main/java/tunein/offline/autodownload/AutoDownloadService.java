package tunein.offline.autodownload;

import android.app.IntentService;
import android.content.Intent;

/**
 * Works through the auto-download queue: fetches each entry's download details and hands the file
 * to the offline download manager, honouring expiry and retries.
 */
public class AutoDownloadService extends IntentService {
    public AutoDownloadService() {
        super("AutoDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        throw new UnsupportedOperationException("not written yet");
    }
}
