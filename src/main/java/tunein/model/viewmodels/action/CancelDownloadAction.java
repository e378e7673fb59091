/*
 * On click, cancels the download of mGuideId through the shared OfflineDownloadManager, broadcasts
 * the state change, then lets the button update itself.
 */
package tunein.model.viewmodels.action;

import android.view.View;

import tunein.model.viewmodels.IViewModelClickListener;
import tunein.offline.OfflineDownloadManager;

/**
 * Cancels the download of mGuideId that is in progress.
 */
public class CancelDownloadAction extends BaseViewModelAction {

    @Override
    public View.OnClickListener getClickListener(final IViewModelClickListener viewModelClickListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OfflineDownloadManager downloadManager = OfflineDownloadManager.getInstance();
                downloadManager.cancel(mGuideId);
                // Runs after cancel so that listeners read the state without this download.
                downloadManager.notifyOnDownloadStateChanged();
                // Some buttons have no update listener; for them only the download state changes.
                if (mButtonUpdateListener != null) {
                    mButtonUpdateListener.onActionClicked(viewModelClickListener);
                }
            }
        };
    }
}
