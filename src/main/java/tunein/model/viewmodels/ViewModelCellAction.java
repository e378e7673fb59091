/*
 * Gson fills one field per JSON key found in a cell's action object and leaves the rest null.
 * getActions gathers every field into an array with a fixed order. getAction walks that array and
 * returns the first non-null entry, so the array order decides which action wins when a payload
 * carries more than one. setProfileAction lets code replace the profile action after
 * deserialization.
 */
package tunein.model.viewmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.model.viewmodels.action.AddCustomUrlAction;
import tunein.model.viewmodels.action.AddToQueueAction;
import tunein.model.viewmodels.action.BaseViewModelAction;
import tunein.model.viewmodels.action.BrowseAction;
import tunein.model.viewmodels.action.BrowseLocalRecentsAction;
import tunein.model.viewmodels.action.CancelDownloadAction;
import tunein.model.viewmodels.action.CollapseAction;
import tunein.model.viewmodels.action.DeleteDownloadAction;
import tunein.model.viewmodels.action.DonateAction;
import tunein.model.viewmodels.action.DownloadAction;
import tunein.model.viewmodels.action.EditProfileAction;
import tunein.model.viewmodels.action.EditSettingsAction;
import tunein.model.viewmodels.action.ExpandAction;
import tunein.model.viewmodels.action.FollowAction;
import tunein.model.viewmodels.action.GrowAction;
import tunein.model.viewmodels.action.ListAction;
import tunein.model.viewmodels.action.PlayAction;
import tunein.model.viewmodels.action.ProfileAction;
import tunein.model.viewmodels.action.RemoveFromQueueAction;
import tunein.model.viewmodels.action.ScheduleAction;
import tunein.model.viewmodels.action.SearchAction;
import tunein.model.viewmodels.action.ShareAction;
import tunein.model.viewmodels.action.ShrinkAction;
import tunein.model.viewmodels.action.SignInOrSignUpAction;
import tunein.model.viewmodels.action.SongPurchaseAction;
import tunein.model.viewmodels.action.SubscribeAction;
import tunein.model.viewmodels.action.TwitterLinkAction;
import tunein.model.viewmodels.action.UnfollowAction;
import tunein.model.viewmodels.action.WebLinkAction;

/**
 * A class to contain metadata sent with {@link ViewModelCell}s. Should be deserialized by gson.
 */
public class ViewModelCellAction {
    /**
     * Each field maps to the JSON key named in its SerializedName annotation; a key absent from
     * the payload leaves the field null, which getActions and getAction read as no such action.
     */
    @SerializedName("Profile")
    @Expose
    public ProfileAction mProfileAction;
    @SerializedName("Search")
    @Expose
    public SearchAction mSearchAction;
    @SerializedName("Play")
    @Expose
    public PlayAction mPlayAction;
    @SerializedName("Browse")
    @Expose
    public BrowseAction mBrowseAction;
    @SerializedName("BrowseLocalRecents")
    @Expose
    public BrowseLocalRecentsAction mRecentsAction;
    @SerializedName("List")
    @Expose
    public ListAction mListAction;
    @SerializedName("Subscribe")
    @Expose
    public SubscribeAction mSubscribeAction;
    @SerializedName("Follow")
    @Expose
    public FollowAction mFollowAction;
    @SerializedName("Unfollow")
    @Expose
    public UnfollowAction mUnfollowAction;
    @SerializedName("Share")
    @Expose
    public ShareAction mShareAction;
    @SerializedName("Expand")
    @Expose
    public ExpandAction mExpandAction;
    @SerializedName("EditProfile")
    @Expose
    public EditProfileAction mEditProfileAction;
    @SerializedName("EditSettings")
    @Expose
    public EditSettingsAction mEditSettingsAction;
    /**
     * SignIn and SignUp both deserialize into SignInOrSignUpAction but stay separate fields, so
     * the JSON key that was used is kept; getActions checks SignUp before SignIn.
     */
    @SerializedName("SignIn")
    @Expose
    public SignInOrSignUpAction mSignInAction;
    @SerializedName("SignUp")
    @Expose
    public SignInOrSignUpAction mSignUpAction;
    @SerializedName("Schedule")
    @Expose
    public ScheduleAction mScheduleAction;
    @SerializedName("Donate")
    @Expose
    public DonateAction mDonateAction;
    /**
     * Read from the JSON key "Link", not "WebLink".
     */
    @SerializedName("Link")
    @Expose
    public WebLinkAction mWebLinkAction;
    @SerializedName("AddCustomUrl")
    @Expose
    public AddCustomUrlAction mAddCustomUrlAction;
    @SerializedName("SongPurchase")
    @Expose
    public SongPurchaseAction mSongPurchaseAction;
    @SerializedName("TwitterLink")
    @Expose
    public TwitterLinkAction mTwitterLinkAction;
    @SerializedName("Grow")
    @Expose
    public GrowAction mGrowAction;
    @SerializedName("Shrink")
    @Expose
    public ShrinkAction mShrinkAction;
    @SerializedName("Collapse")
    @Expose
    public CollapseAction mCollapseAction;
    @SerializedName("Download")
    @Expose
    public DownloadAction mDownloadAction;
    @SerializedName("DeleteDownload")
    @Expose
    public DeleteDownloadAction mDeleteDownloadAction;
    @SerializedName("CancelDownload")
    @Expose
    public CancelDownloadAction mCancelDownloadAction;
    @SerializedName("AddToQueue")
    @Expose
    public AddToQueueAction mAddToQueueAction;
    @SerializedName("RemoveFromQueue")
    @Expose
    public RemoveFromQueueAction mRemoveFromQueueAction;

    /**
     * No-argument constructor, so Gson can create the instance and then set the fields by
     * reflection.
     */
    public ViewModelCellAction() {
        super();
    }

    /**
     * Priority follows the getActions array order, not the field order: with both Play and Browse
     * present, Play is returned because it sits at index 2, ahead of Browse at index 3.
     */
    public BaseViewModelAction getAction() {
        final BaseViewModelAction[] actions = getActions();
        for (final BaseViewModelAction action : actions) {
            if (action != null) {
                return action;
            }
        }

        // Reached only when all 29 fields are null.
        return null;
    }

    /**
     * A new array is built on each call and always has 29 slots, holding null for each absent
     * action, so callers must skip nulls. The order differs from the declarations, for example
     * TwitterLink and Link come before Donate and Expand. This order is what getAction and
     * ViewModelContainerNavigation use to choose an action.
     */
    public BaseViewModelAction[] getActions() {
        return new BaseViewModelAction[]{
                mProfileAction,
                mSearchAction,
                mPlayAction,
                mBrowseAction,
                mRecentsAction,
                mListAction,
                mSubscribeAction,
                mFollowAction,
                mUnfollowAction,
                mShareAction,
                mTwitterLinkAction,
                mWebLinkAction,
                mDonateAction,
                mExpandAction,
                mCollapseAction,
                mEditProfileAction,
                mEditSettingsAction,
                mSignUpAction,
                mSignInAction,
                mScheduleAction,
                mAddCustomUrlAction,
                mSongPurchaseAction,
                mGrowAction,
                mShrinkAction,
                mDownloadAction,
                mDeleteDownloadAction,
                mCancelDownloadAction,
                mAddToQueueAction,
                mRemoveFromQueueAction
        };
    }

    /**
     * Overwrites any deserialized Profile action; Profile is first in getActions, so a non-null
     * value here makes getAction return it ahead of every other action.
     */
    public void setProfileAction(final ProfileAction action) {
        mProfileAction = action;
    }
}
