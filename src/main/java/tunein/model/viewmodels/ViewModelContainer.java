package tunein.model.viewmodels;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tunein.library.R;
import tunein.library.common.NetworkSettings;
import tunein.library.common.TuneIn;
import tunein.loaders.DownloadsContentPopulator;
import tunein.model.viewmodels.cell.PromptCell;
import tunein.model.viewmodels.cell.ViewModelContainerFooterCell;

/**
 * A container for a collection of cells.
 */
public abstract class ViewModelContainer
        extends ViewModel
        implements IViewModelContainer {

    @Expose
    @SerializedName("ContainerNavigation")
    private ViewModelContainerNavigation mNav;

    @Expose
    @SerializedName("Items")
    protected ViewModelCell[] mCells; 

    @Expose
    @SerializedName("IsLocked")
    Boolean mIsLocked; 
    
    @Expose
    @SerializedName("IsVisible")
    Boolean mIsVisible;

    @Expose
    @SerializedName("LocalSource")
    String mLocalSource;

    @Expose
    @SerializedName("Subtitle")
    String mSubtitle;
    
    /**
     * Returns the cells of this container, or the downloaded content for a downloads container.
     */
    public final List<ViewModelCell> getChildren() {
        // A downloads container ignores its Items entirely and shows the downloaded content
        // instead.
        if (isDownloadsContainer()) {
            return DownloadsContentPopulator.getDownloadedContentAsViewModels();
        }
        // Returns null, not an empty list, when Items is missing. Arrays.asList is fixed-size and
        // backed by mCells, so add or remove throws and set writes through to the array.
        return (null == mCells) ? null : Arrays.asList(mCells);
    }

    /**
     * Some cells can have an url to be loaded instead of the icon specified in the viewmodel.
     * In that case the subclasses should return that logo Url here.
     *
     * @return Returns the logo Url to be loaded. Null means no logo Url needs to be loaded.
     */
    public String getLogoUrlForToolbarColor() {
        return null;
    }

    /**
     * This function is used to position the pivot in the guide. This value specifies where the pivot should be.
     * @return Returns the position that the pivot should be moved in the guide. 1 means first.
     */
    public int getNavigationPosition() {
        return 0;
    }

    /**
     * See {@link IViewModelContainer#getViewModelItems()}.
     */
    @Override
    public List<IViewModel> getViewModelItems() {
        final List<IViewModel> result = new ArrayList<IViewModel>();

        final List<ViewModelCell> cells = getChildren();

        if (this.hasHeader()) {
            boolean addToResult = true;
            final boolean isDownloadsContainer = isDownloadsContainer();
            // An empty downloads container drops its own header. Offline, a prompt takes its
            // place; online, nothing is added for it.
            if (isDownloadsContainer && (cells == null || cells.size() == 0)) {
                addToResult = false;
                if (!NetworkSettings.haveInternet()) {
                    result.add(createEmptyDownloadsPromptCell());
                }
            }

            if (addToResult) {
                result.add(this);
            }
        }

        // Children of horizontal scrollers are not added to this flat list, so only the header
        // goes in.
        if (scrollsHorizontally() || cells == null) {
            // No children, or the children of horizontal scrolls are not added here
        } else {
            // Add the children
            result.addAll(cells);

            // Add a footer. We need footers if:
            // 1: there are >1 items (single item containers shouldn't display footer)
            // 2: There is a ViewModelNav
            final ViewModelContainerFooterCell footerCell = new ViewModelContainerFooterCell();

            // Navigation is attached to the footer only at position 1. With the default position
            // of 0, a footer is still added when mNav exists, but it carries no navigation.
            if (mNav != null && getNavigationPosition() == 1)
            {
                footerCell.mContainerNavigation = mNav;
            }

            // A single child without navigation gets no footer. Zero children with navigation
            // still get one.
            if (cells.size() > 1 || mNav != null) {
                result.add(footerCell);
            }
        }

        return result;
    }

    private static PromptCell createEmptyDownloadsPromptCell() {
        final PromptCell downloadNotAvailablePromptCell = new PromptCell();
        downloadNotAvailablePromptCell.mTitle = TuneIn.get().getResources().getString(R.string.offline_no_downloads_msg);
        return downloadNotAvailablePromptCell;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public ViewModelContainerNavigation getViewModelPivot() {
        if(mNav != null)
        {
            // Copies the container title into the navigation on every call, so the clicked action
            // receives it as its activity title.
            mNav.setActivityTitle(mTitle);
        }
        return mNav;
    }

    /**
     * Return true if this container should have an header cell.
     */
    public boolean hasHeader() {
        return true;
    }

    @Override
    public boolean isDownloadsContainer() {
        // The isEmpty check keeps equals from running on a null mLocalSource. The match is
        // case-sensitive.
        return !TextUtils.isEmpty(mLocalSource) && mLocalSource.equals("Downloads");
    }
 
    public boolean isLocked() {
        // A missing IsLocked counts as unlocked.
        return (mIsLocked != null) && mIsLocked;
    } 

	/**
	 * Unlike isLocked, this returns null when IsVisible is absent, so callers see three states.
	 */
	public Boolean isVisible() {
		return mIsVisible;
	} 

    public void setCells(final ViewModelCell[] cells) {
        mCells = cells;
    }

    /**
     * Whether or not this viewmodel expects its viewmodel items to be rendered with static horizontal scrolls.
     * Subclasses of this class should override this method if they render static horizontal scroller cells.
     *
     * @return True if this viewmodel expects its viewmodel items to scroll horizontally, False if it expects views to scroll vertically.
     */
    public boolean scrollsHorizontally() {
        return false;
    }

    public void setVisible(final boolean visible) {
        mIsVisible = visible;
    }
}
