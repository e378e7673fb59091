/*
 * Represents a list row for a downloadable item, tracking whether its download finished and
 * keeping a download/delete toggle in its options menu in step with that state. Cells built from
 * stored offline topics come out of fromOfflineTopic already marked downloaded, with a fresh
 * reference id wired into the delete menu item and the more button. For server-supplied cells,
 * initDownloadGuideId takes the guide id from the menu's download action or from the cell action.
 * processDownloads later asks OfflineDownloadManager for the current status and flips the toggle
 * to match, but it does nothing until the guide id is set.
 */
package tunein.model.viewmodels.cell;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Set;

import tunein.library.R;
import tunein.loaders.OfflineViewModelLoader;
import tunein.model.viewmodels.IViewModelButton;
import tunein.model.viewmodels.ViewModel.ViewModelViewHolder;
import tunein.model.viewmodels.ViewModelCell;
import tunein.model.viewmodels.action.BaseViewModelAction;
import tunein.model.viewmodels.action.DeleteDownloadAction;
import tunein.model.viewmodels.action.DownloadAction;
import tunein.model.viewmodels.button.ViewModelButton;
import tunein.model.viewmodels.button.ViewModelStandardButton;
import tunein.model.viewmodels.button.ViewModelToggleButton;
import tunein.model.viewmodels.common.ViewModelOptionsMenu;
import tunein.offline.OfflineDownloadManager;
import tunein.offline.OfflineProgram;
import tunein.offline.OfflineTopic;

public class StatusCell extends ViewModelCell {

    /**
     * Three-state download marker; mDownloadStatus starts as not started and only fromOfflineTopic
     * or updateDownloadStatus change it.
     */
    private static int DOWNLOAD_STATUS_NOT_STARTED = -1;
    private static int DOWNLOAD_STATUS_FAILURE = 0;
    private static int DOWNLOAD_STATUS_SUCCESS = 1;
    private int mDownloadStatus = DOWNLOAD_STATUS_NOT_STARTED;
    /**
     * Guide id used both to query OfflineDownloadManager and as the target of the delete menu
     * action; processDownloads skips all work while it is empty.
     */
    public String mDownloadGuideId;

    @Expose
    @SerializedName("AdditionalOptionsMenu")
    @Nullable
    ViewModelOptionsMenu mOptionsMenu;

    @Expose
    @SerializedName("StatusKey")
    String mStatusKey;

    @Expose
    @SerializedName("MoreButton")
    @Nullable
    ViewModelButton mMoreButton;

    /**
     * Counter shared by all cells built from offline topics; each call takes the current value and
     * then increments it, so the first cell gets "10000" and the next "10001".
     */
    private static int currentUniqueReferenceId = 10000;

    public static StatusCell fromOfflineTopic(OfflineTopic offlineTopic, OfflineProgram offlineProgram,
                                              OfflineViewModelLoader offlineViewModelLoader) {
        // Starts from a template cell supplied by the loader, so the null checks below are needed
        // because the template may lack an action, menu, expander or more button.
        StatusCell cell = offlineViewModelLoader.createOfflineStatusCell();

        String cellId = String.valueOf(currentUniqueReferenceId++);

        cell.setTitle(offlineTopic.getTitle());
        cell.setSubtitle(offlineTopic.getSubtitle());

        // Topics already in offline storage count as downloaded, so no status lookup is done here.
        cell.mDownloadStatus = DOWNLOAD_STATUS_SUCCESS;

        cell.mDownloadGuideId = offlineTopic.getTopicId();

        // When the program has at least one complete topic the menu is dropped, which also skips
        // the delete-item setup below.
        if (offlineProgram.getCompleteTopicCount() > 0) {
            cell.mOptionsMenu = null;
        }

        if (cell.mViewModelCellAction != null && cell.mViewModelCellAction.getAction() != null) {
            cell.mViewModelCellAction.getAction().mGuideId = offlineTopic.getTopicId();
        }

        // The first menu item is cast to a standard button and turned into a delete entry that
        // targets this topic and points back to this cell through its reference id.
        if (cell.getOptionsMenu() != null && cell.getOptionsMenu().mMenuItems.length > 0) {
            ViewModelStandardButton menuItem = (ViewModelStandardButton) cell.getOptionsMenu().mMenuItems[0];
            menuItem.mTitle = offlineViewModelLoader.getContext().getResources().getString(R.string.menu_delete);
            menuItem.getAction().mGuideId = cell.mDownloadGuideId;
            menuItem.getAction().setParentCellReferenceId(cellId);
        }

        if (cell.mExpanderContent != null) {
            cell.mExpanderContent.setText(offlineTopic.getDescription());
            cell.mExpanderContent.setAttributes(offlineTopic.getAttributes());
        }

        if (cell.mMoreButton != null) {
            cell.mMoreButton.useLocalResourceStringsForActionTitles();
        }

        // The same id given to the delete action and the more button lets both refer back to this
        // cell.
        cell.mReferenceId = cellId;
        if (cell.getMoreButton() != null) {
            cell.getMoreButton().setDestinationReferenceId(cellId);
        }

        return cell;
    }

    @Override
    public String getDownloadGuideId() {
        return mDownloadGuideId;
    }

    @Override
    protected ViewModelViewHolder getHolder(View view) {
        return new StatusCellViewHolder(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.row_view_model_status_cell;
    }

    public IViewModelButton getMoreButton() {
        // Returns the concrete button type wrapped in mMoreButton, or null when the JSON carried
        // none.
        return (mMoreButton == null) ? null : mMoreButton.getViewModelButtonType();
    }

    @Override
    public ViewModelOptionsMenu getOptionsMenu() {
        return mOptionsMenu;
    }

    public String getStatusKey() {
        return mStatusKey;
    }

    @Override
    public int getViewType() {
        return 21;
    }

    /**
     * Must run before processDownloads, which acts only when mDownloadGuideId is non-empty. With a
     * menu, the id comes from the first menu button holding a DownloadAction; without one, it
     * comes from the cell's own action; if neither exists, the id is left unchanged.
     */
    public void initDownloadGuideId() {
        if (mOptionsMenu == null) {
            if (mViewModelCellAction != null && mViewModelCellAction.getAction() != null) {
                mDownloadGuideId = mViewModelCellAction.getAction().mGuideId;
            }
        } else {
            IViewModelButton downloadButton = mOptionsMenu.getButtonWithAction(DownloadAction.class);
            if (downloadButton != null) {
                DownloadAction downloadAction = (DownloadAction) downloadButton.getAction();
                mDownloadGuideId = downloadAction.mGuideId;
            }
        }
    }

    @Override
    public boolean isDownloaded() {
        return mDownloadStatus == DOWNLOAD_STATUS_SUCCESS;
    }

    @Override
    public void processDownloads(Set<String> downloadIds) {
        // The set's contents are not consulted; any non-empty set triggers a fresh status lookup
        // for this cell's own guide id.
        if (!TextUtils.isEmpty(mDownloadGuideId) && downloadIds != null && downloadIds.size() >= 1) {
            updateDownloadStatus();
            updateDownloadButtonState();
        }
    }

    /**
     * Advances the toggle only when its shown action disagrees with the stored state, meaning it
     * shows Download while downloaded or Delete while not downloaded. For example, after a
     * download succeeds, a toggle on DownloadAction moves one step to its next state.
     */
    public void updateDownloadButtonState() {
        if (mOptionsMenu != null) {
            IViewModelButton item = mOptionsMenu.getButtonWithAction(DownloadAction.class);
            if (item instanceof ViewModelToggleButton) {
                ViewModelToggleButton toggleButton = (ViewModelToggleButton) item;
                BaseViewModelAction action = (toggleButton.getCurrentButtonState().getAction());
                if (action instanceof DownloadAction && isDownloaded()
                    || action instanceof DeleteDownloadAction && !isDownloaded()) {
                    toggleButton.goToNextButtonState();
                }
            }
        }
    }

    public void updateDownloadStatus() {
        OfflineDownloadManager offlineDownloadManager = OfflineDownloadManager.getInstance();

        int downloadStatus = offlineDownloadManager.getDownloadStatus(mDownloadGuideId);
        // Manager code 8 maps to success, 16 maps to failure, and any other value maps back to not
        // started.
        if (downloadStatus == 8) {
            mDownloadStatus = DOWNLOAD_STATUS_SUCCESS;
        } else if (downloadStatus == 16) {
            mDownloadStatus = DOWNLOAD_STATUS_FAILURE;
        } else {
            mDownloadStatus = DOWNLOAD_STATUS_NOT_STARTED;
        }
    }
}
