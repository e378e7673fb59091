/*
 * Follows mGuideId after checking that the user is logged in. The button is marked as updating at
 * the start of the tap. When the login check passes, the follow is sent and the button ends
 * selected. When the check does not pass and the listener has a current context name, the button
 * ends unselected. The login helper is given analytics reports for the success, failure and cancel
 * cases.
 */
package tunein.model.viewmodels.action;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.AnalyticsReportable;
import tunein.analytics.AnalyticsUtils;
import tunein.helpers.LoginEventsHelper;
import tunein.helpers.ProfilePlaybackHelper;
import tunein.model.report.EventReport;
import tunein.model.viewmodels.IViewModelClickListener;
import tunein.network.controller.FollowController;

public class FollowAction extends BaseViewModelAction {

    @SerializedName("FavoriteId") @Expose String mFavoriteId;

    @Override
    public View.OnClickListener getClickListener(final IViewModelClickListener viewModelClickListener) {
        // An empty guide id gives no listener, since there is nothing to follow.
        return TextUtils.isEmpty(mGuideId) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                // Marks the update as started before the login check, so the button shows work in
                // progress while login may run.
                mButtonUpdateListener.getViewModelButton().markUpdateStarted();
                if (ProfilePlaybackHelper.handleLoginResult(LoginEventsHelper.doLogin(context, new AnalyticsReportable() {
                    @Override
                    public EventReport getReportOnLoginSuccess() {
                        // Only the success report carries the truncated title and the guide id.
                        // The failure and cancel reports carry only category, action and label.
                        return EventReport.createDefault(AnalyticsConstants.EventCategory.FEATURE,
                                AnalyticsConstants.EventAction.CLICK, AnalyticsConstants.EventLabel.FOLLOW)
                                .withContainer(AnalyticsUtils.truncateAnalyticsLabel(mTitle))
                                .withGuideId(mGuideId);
                    }

                    @Override
                    public EventReport getReportOnLoginFailed() {
                        return EventReport.createDefault(AnalyticsConstants.EventCategory.FEATURE,
                                AnalyticsConstants.EventAction.FAIL, AnalyticsConstants.EventLabel.FOLLOW);
                    }

                    @Override
                    public EventReport getReportOnLoginCancelled() {
                        return EventReport.createDefault(AnalyticsConstants.EventCategory.FEATURE,
                                AnalyticsConstants.EventAction.CANCEL, AnalyticsConstants.EventLabel.FOLLOW);
                    }
                }), context, mDestinationRequestType, mGuideId, null)) {
                    // When handleLoginResult returns true, the follow is sent and the button ends
                    // its update in the selected state.
                    submitFollow(context, FollowController.ICommand.FOLLOW, viewModelClickListener);
                    // Selected is set at once, before the server answers. If the follow fails,
                    // submitFollow's error path unselects the button again, since FOLLOW is not
                    // UNFOLLOW.
                    if (mButtonUpdateListener != null) {
                        mButtonUpdateListener.getViewModelButton().markUpdateEnded();
                        mButtonUpdateListener.getViewModelButton().setIsSelected(true);
                        mButtonUpdateListener.onUpdated();
                    }
                } else if (!TextUtils.isEmpty(viewModelClickListener.getCurrentContextName())) {
                    // Reached when the login check is false and the listener gives a non-empty
                    // context name. With an empty context name the button stays marked as started.
                    mButtonUpdateListener.getViewModelButton().markUpdateEnded();
                    mButtonUpdateListener.getViewModelButton().setIsSelected(false);
                    mButtonUpdateListener.onUpdated();
                }
            }
        };
    }
}
