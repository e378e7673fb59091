/*
 * Deletes the downloaded content for mGuideId when the action is tapped. If the program's
 * download-all manager is already deleting, the tap only shows a toast. If there is no stored
 * offline program, the guide id is deleted at once. If there is a stored program, it is deleted
 * asynchronously and this action is the completion listener. On completion the download-all
 * manager is cleared and finished, and the button is replayed with a refresh, but only while the
 * click listener is still alive.
 */
package tunein.model.viewmodels.action;

import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.model.viewmodels.IViewModelClickListener;
import tunein.offline.OfflineDownloadAllManager;
import tunein.offline.OfflineDownloadManager;
import tunein.offline.OfflineMetadataStore;
import tunein.offline.OfflineProgram;

public class DeleteDownloadAction extends BaseViewModelAction implements OfflineDownloadManager.IDeleteProgramCompleteListener {

    /**
     * Set just before an asynchronous delete and read in onDeleteProgramComplete. It is weak, so a
     * pending delete does not keep the click listener from being garbage collected.
     */
    WeakReference<IViewModelClickListener> mViewModelClickListenerRef;

    /**
     * Gives the localized delete string as the title, in place of the base class's null.
     */
    @Override
    public String getActionTitleFromLocalResourceStrings() {
        return TuneIn.get().getString(R.string.action_delete);
    }

    @Override
    public View.OnClickListener getClickListener(final IViewModelClickListener viewModelClickListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(OfflineDownloadAllManager.getInstanceForProgram(mGuideId).isCurrentlyDeleting()) {
                    // a delete is already in progress
                    showDeleteError();
                }
                else {
                    OfflineProgram deletable = OfflineMetadataStore.getInstance().getProgram(view.getContext(), mGuideId);
                    // No stored program means there is nothing to delete asynchronously, so the
                    // guide id is deleted directly.
                    if(deletable == null) {
                        deleteTopic();
                    }
                    else {
                        //if a deletable program exists, it could be a live program that is currently in flight right now
                        //or a program that completed download
                        mViewModelClickListenerRef = new WeakReference<>(viewModelClickListener);
                        deleteProgramAsync(deletable);
                    }
                }
            }
        };
    }

    private void deleteProgramAsync(OfflineProgram program) {
        OfflineDownloadManager downloadManager = OfflineDownloadManager.getInstance();
        // Both delete paths notify the download state change right after starting the delete, so
        // observers refresh.
        downloadManager.deleteProgramAsync(program, this);
        downloadManager.notifyOnDownloadStateChanged();
    }

    private void deleteTopic() {
        OfflineDownloadManager downloadManager = OfflineDownloadManager.getInstance();
        downloadManager.delete(mGuideId);
        downloadManager.notifyOnDownloadStateChanged();
    }

    @Override
    public void onDeleteProgramComplete(String programId) {
        OfflineDownloadAllManager dlAllManager = OfflineDownloadAllManager.getInstanceForProgram(mGuideId);
        // Clears any custom state title before finish() and before the state change is announced.
        dlAllManager.setClientDefinedStateTitle(null);

        OfflineDownloadManager downloadManager = OfflineDownloadManager.getInstance();
        downloadManager.notifyOnDownloadStateChanged();
        dlAllManager.finish();

        IViewModelClickListener clickListener = mViewModelClickListenerRef.get();
        // If the click listener has been collected, the cleanup above still runs, but the button
        // is not refreshed.
        if(clickListener != null) {
            mButtonUpdateListener.setShouldRefresh(true);
            mButtonUpdateListener.onActionClicked(clickListener);
        }
    }

    private void showDeleteError() {
        Toast.makeText(TuneIn.get(), "Delete failed", Toast.LENGTH_SHORT).show();
    }
}
