/*
 * Takes the intent sent by saveRecent, unpacks the parcelled RecentItem, and stores it through a
 * new RecentsController on IntentService's worker thread.
 */
package tunein.recents;

import android.app.IntentService;
import android.content.Intent;

public class RecentsSaveService extends IntentService {
    public RecentsSaveService() {
        super("RecentsSaveService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            RecentItem item = intent.getParcelableExtra("recent");
            new RecentsController(this).internalSaveRecent(item);
        }
    }
}
