package tunein.model.viewmodels.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import tunein.intents.IntentFactory;
import tunein.model.viewmodels.IViewModelAction;
import tunein.model.viewmodels.IViewModelButtonUpdateListener;
import tunein.model.viewmodels.IViewModelClickListener;
import tunein.model.viewmodels.ViewModelUrlGenerator;
import tunein.network.controller.FollowController;

/**
 * base view model for view model action implements the default implementation for the IViewModelAction
 * interface
 */
public abstract class BaseViewModelAction implements IViewModelAction {

    @SerializedName("IsEnabled") @Expose public boolean mIsEnabled;
    @SerializedName("DestinationReferenceId") @Expose public String mDestinationReferenceId;
    @SerializedName("DestinationInfoAttributes") @Expose public HashMap<String, String> mDestinationInfoAttributes;
    @SerializedName("DestinationUrl") @Expose public String mDestinationUrl;
    @SerializedName("DestinationRequestType") @Expose public String mDestinationRequestType;
    @SerializedName("ItemToken") @Expose public String mItemToken;
    @SerializedName("GuideId") @Expose public String mGuideId;

    /**
     * These fields carry no Gson annotations. They are set in code through the setters below or by
     * subclasses; for example, BrowseLocalRecentsAction writes mConstructedUrl.
     */
    protected String mTitle;
    Uri mConstructedUrl;
    protected IViewModelButtonUpdateListener mButtonUpdateListener;
    String mParentCellReferenceId;

    /**
     * constructUrlFromDestinationInfo method. this methods uses available destination info to construct
     * a url for us. views will load this url and get cells.
     *
     * NOTE : not all view model actions have destination info.
     * @return Uri of a destination url if one is constructed.
     */
    public Uri constructUrlFromDestinationInfo(String type) {
        // A new generator is built on every call, so it always sees the current guide id, item
        // token and attributes. type selects the kind of request the url is built for.
        final ViewModelUrlGenerator urlGenerator = new ViewModelUrlGenerator(type, mGuideId, mItemToken,
                mDestinationInfoAttributes);
        return urlGenerator.constructUrlFromDestinationInfo();
    }

    public boolean isEnabled() {
        // Always true, whatever the deserialized mIsEnabled holds. DownloadAction overrides this
        // to depend on the connection type.
        return true;
    }

    public String getParentCellReferenceId() {
        return mParentCellReferenceId;
    }

    public void setParentCellReferenceId(String parentCellReferenceId) {
        mParentCellReferenceId = parentCellReferenceId;
    }

    /**
     * getActionTitleFromLocalResourceStrings returns title from local resource strings. The default
     * implementation has none; actions that take their title from local resource strings override this method.
     *
     * @return title from local resource strings if one exist, otherwise null.
     */
    @Nullable
    public String getActionTitleFromLocalResourceStrings() {
        return null;
    }

    /**
     * openLinkInBrowser method. Opens the given url in the device's web browser.
     *
     * @param context the context used to start the browser
     * @param urlString the url to open
     */
    protected void openLinkInBrowser(Context context, String urlString) {
        // The system picks the app that views the url. If no app can handle it, startActivity
        // throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlString));
        context.startActivity(intent);
    }

    public void setButtonUpdateListener(final IViewModelButtonUpdateListener buttonUpdateListener) {
        mButtonUpdateListener = buttonUpdateListener;
    }

    /**
     * The url this action leads to: its destination url, or else one built from its destination
     * info (null when neither gives one).
     */
    public Uri getActionUrl() {
        if (!TextUtils.isEmpty(mDestinationUrl)) {
            return Uri.parse(mDestinationUrl);
        }
        return constructUrlFromDestinationInfo(mDestinationRequestType);
    }

    /**
     * A listener that opens the page of mGuideId for the given request type ("Browse", "Profile").
     * An empty guide id yields no listener, as there is nothing to open.
     */
    protected View.OnClickListener getGuidePageClickListener(final IViewModelClickListener viewModelClickListener, final String requestType) {
        if (TextUtils.isEmpty(mGuideId)) {
            return null;
        }
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new IntentFactory().buildViewModelIntent(view.getContext(), requestType,
                        mDestinationInfoAttributes, mTitle, mItemToken, mGuideId);
                viewModelClickListener.onItemClick(intent, -1);
            }
        };
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Follows or unfollows mGuideId on the server. The page reloads to show the new state; a
     * failure is told in a toast and puts the button back.
     */
    protected void submitFollow(final Context context, final int command, final IViewModelClickListener viewModelClickListener) {
        new FollowController().submit(command, new String[]{mGuideId}, null, new FollowController.IFollowObserver() {
            @Override
            public void onFollow(int command, String[] guideIds) {
                viewModelClickListener.onRefresh();
            }

            @Override
            public void onFollowError(int command, String[] guideIds, String errorMessage) {
                FollowController.showErrorToast(context, command);
                if (mButtonUpdateListener != null) {
                    mButtonUpdateListener.getViewModelButton().setIsSelected(command == FollowController.ICommand.UNFOLLOW);
                }
            }
        });
    }
}
