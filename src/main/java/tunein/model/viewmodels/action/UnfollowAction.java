/*
 * Unfollows mGuideId and unselects the button at once, without waiting for the server's answer.
 */
package tunein.model.viewmodels.action;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.model.viewmodels.IViewModelClickListener;
import tunein.network.controller.FollowController;

public class UnfollowAction extends BaseViewModelAction {
    @SerializedName("FavoriteId") @Expose String mFavoriteId;

    @Override
    public View.OnClickListener getClickListener(final IViewModelClickListener viewModelClickListener) {
        // Always returns a non-null listener: a tap sends the unfollow and unselects the button.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFollow(view.getContext(), FollowController.ICommand.UNFOLLOW, viewModelClickListener);
                if (mButtonUpdateListener != null) {
                    // If the unfollow fails, submitFollow's error path selects the button again,
                    // since the command is UNFOLLOW. On success the page is refreshed instead.
                    mButtonUpdateListener.getViewModelButton().setIsSelected(false);
                }
            }
        };
    }
}
