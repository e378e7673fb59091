/*
 * Starts playback of a guide item or a stream url. On tap, the click listener marks the header
 * button, or else the current button, as updating. For a guide id, it finds an activity and
 * context and either plays at once or plays after a login check. For a stream url, it hands the
 * url to the profile playback helper. play() and autoPlay() play without a click listener. Every
 * guide-id path first asks validateCanPlayPremiumContent, which refuses offline topics that can no
 * longer play and shows a dialog when a FragmentActivity is current.
 */
package tunein.model.viewmodels.action;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.analytics.AnalyticsConstants;
import tunein.helpers.LoginEventsHelper;
import tunein.helpers.PlaybackHelper;
import tunein.helpers.ProfilePlaybackHelper;
import tunein.library.common.TuneIn;
import tunein.model.viewmodels.IViewModelButton;
import tunein.model.viewmodels.IViewModelClickListener;
import tunein.offline.OfflineMetadataStore;
import tunein.offline.OfflineTopic;
import tunein.ui.activities.BasePlayerActivity;
import tunein.ui.actvities.fragments.BaseFragment;
import tunein.ui.fragments.IViewModelPageFragment;
import tunein.ui.fragments.OpmlErrorDialogFragment;

public class PlayAction extends BaseViewModelAction {

    /**
     * Passed as the preferred id next to mGuideId in every guide-id playback call.
     */
    @SerializedName("PreferredGuideId") @Expose public String mPreferredId;
    /**
     * Used only when mGuideId is empty. It is passed twice to the custom-url helpers.
     */
    @SerializedName("StreamUrl") @Expose public String mStreamUrl;

    @Override
    public View.OnClickListener getClickListener(final IViewModelClickListener viewModelClickListener) {
        // With neither a guide id nor a stream url there is nothing to play, so no listener is
        // returned.
        if (TextUtils.isEmpty(mGuideId) && TextUtils.isEmpty(mStreamUrl)) {
            return null;
        }
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header button is the relevant button for play actions;
                // fall back to the current button otherwise
                IViewModelButton currentButtonForAction = viewModelClickListener.getHeaderButton();
                if (currentButtonForAction == null) {
                    currentButtonForAction = viewModelClickListener.getCurrentButton();
                }
                // With no header button and no current button, playback still proceeds; nothing is
                // marked.
                if (currentButtonForAction != null) {
                    currentButtonForAction.markUpdateStarted();
                }
                if (!TextUtils.isEmpty(mGuideId)) {
                    Activity currentActivity;
                    // Stays null when the click listener is itself an Activity, so play then gets
                    // a null context.
                    Context currentViewModelContext = null;
                    if (viewModelClickListener instanceof Activity) {
                        currentActivity = (Activity) viewModelClickListener;
                    } else {
                        currentActivity = TuneIn.get().getCurrentActivity();
                        // We can use the view's context if we have it
                        if (view != null && view.getContext() != null) {
                            currentViewModelContext = view.getContext();
                            // The view's context stands in for the activity only when TuneIn
                            // reports no current activity.
                            if (currentActivity == null && (currentViewModelContext instanceof Activity)) {
                                currentActivity = (Activity) currentViewModelContext;
                            }
                        }
                    }

                    // Plays directly when there is no activity, or when a fragment listener sits
                    // in a player activity. Otherwise playback waits for a login check run only
                    // in an AppCompatActivity; any other combination plays nothing.
                    if (currentActivity == null || (currentActivity instanceof BasePlayerActivity && viewModelClickListener instanceof BaseFragment)) {
                        // With no activity found, playback starts without the login check.
                        play(currentViewModelContext, viewModelClickListener);
                    } else if (currentActivity instanceof AppCompatActivity &&
                            ProfilePlaybackHelper.handleLoginResult(LoginEventsHelper.doLogin((AppCompatActivity) currentActivity, new LoginEventsHelper.ProfileLoginReportable(null, null)),
                                    (AppCompatActivity) currentActivity, mDestinationRequestType,
                                    mGuideId, (IViewModelPageFragment) viewModelClickListener)) {
                        // The login check casts the click listener to IViewModelPageFragment, so
                        // in this branch the listener must implement that interface.
                        play(currentViewModelContext, viewModelClickListener);
                    }
                } else if (!TextUtils.isEmpty(mStreamUrl)) {
                    Context currentContext;
                    // Unlike the guide-id branch, here a view context, when present, replaces the
                    // current activity as the context to play in.
                    if (viewModelClickListener instanceof Activity) {
                        currentContext = (Activity) viewModelClickListener;
                    } else {
                        currentContext = TuneIn.get().getCurrentActivity();
                        // We can use the view's context if we have it
                        if (view != null && view.getContext() != null) {
                            currentContext = view.getContext();
                        }
                    }
                    ProfilePlaybackHelper.playCustomUrlOutsideActivity(currentContext, viewModelClickListener, mStreamUrl, mStreamUrl);
                }
            }
        };
    }

    /**
     * this method gets called from the autoplay mechanism.
     *
     * @param autoClickReferenceId
     */
    public void autoPlay(String autoClickReferenceId) {
        TuneIn tuneIn = TuneIn.get();
        if (!TextUtils.isEmpty(mGuideId)) {
            // Differs from play(): the auto-click reference id takes the place of the item token,
            // and the first flag is false rather than true. An action with only a stream url is
            // not autoplayed.
            if (validateCanPlayPremiumContent(getCurrentFragmentActivity(), mGuideId)) {
                PlaybackHelper.playItem(tuneIn, mGuideId, mPreferredId, autoClickReferenceId,
                        false, false, false, false);
            }
        }
    }

    @Nullable
    private static FragmentActivity getCurrentFragmentActivity() {
        // Returns null when there is no current activity or when it is not a FragmentActivity. The
        // premium check then refuses without showing a dialog.
        Activity currentActivity = TuneIn.get().getCurrentActivity();
        FragmentActivity fragmentActivity = null;
        if (currentActivity != null && currentActivity instanceof FragmentActivity) {
            fragmentActivity = (FragmentActivity) currentActivity;
        }
        return fragmentActivity;
    }

    /**
     * Plays the item without a view model click listener.
     */
    public void play() {
        TuneIn tuneIn = TuneIn.get();
        if (!TextUtils.isEmpty(mGuideId)) {
            if (validateCanPlayPremiumContent(getCurrentFragmentActivity(), mGuideId)) {
                // Uses the application object as context, because no view or click listener is
                // available here.
                PlaybackHelper.playItem(tuneIn, mGuideId, mPreferredId, mItemToken, true, false, false, false);
            }
        } else if (!TextUtils.isEmpty(mStreamUrl)) {
            PlaybackHelper.playCustomUrlOutsideActivity(tuneIn, mStreamUrl, mStreamUrl);
        }
    }

    /**
     * Same choice as play(), but routed through ProfilePlaybackHelper with the caller's context
     * and click listener. The context may be null.
     */
    public void play(Context context, IViewModelClickListener viewModelClickListener) {
        if (!TextUtils.isEmpty(mGuideId)) {
            if (validateCanPlayPremiumContent(getCurrentFragmentActivity(), mGuideId)) {
                ProfilePlaybackHelper.playItem(context, viewModelClickListener, mGuideId, mPreferredId, mItemToken);
            }
        } else if (!TextUtils.isEmpty(mStreamUrl)) {
            ProfilePlaybackHelper.playCustomUrlOutsideActivity(context, viewModelClickListener, mStreamUrl, mStreamUrl);
        }
    }

    private static boolean validateCanPlayPremiumContent(@Nullable FragmentActivity currentActivity, String guideId) {
        // Content with no offline topic is always allowed. Only a stored topic whose canPlay() is
        // false blocks playback.
        OfflineTopic offlineTopic = OfflineMetadataStore.getInstance().getTopic(TuneIn.get(), guideId);
        boolean canPlay = true;
        if (offlineTopic != null) {
            canPlay = offlineTopic.canPlay();
            if (!canPlay) {
                if (currentActivity != null) {
                    DialogFragment premiumPlaybackErrorDialog = PremiumPlaybackErrorDialog.newInstance(guideId);
                    // The dialog is shown under a fixed tag; prepareForPrompt removes any earlier
                    // dialog found under DIALOG_FRAGMENT_TAG.
                    premiumPlaybackErrorDialog.show(currentActivity.getSupportFragmentManager(),
                            "premium_playback_lapsed_subscription_dialog");
                }
            }
        }
        return canPlay;
    }

    static class PremiumPlaybackErrorDialog extends OpmlErrorDialogFragment {

        /**
         * Instantiate a new PremiumPlaybackErrorDialog
         *
         * @param guideId the guideId
         * @return PlaybackErrorDialog
         */
        static DialogFragment newInstance(String guideId) {
            PremiumPlaybackErrorDialog PlaybackErrorDialog = new PremiumPlaybackErrorDialog();
            // Title and body come from the parent dialog's couldNotPlay and cannotPlayContentBody,
            // and the body is built for this guide id.
            PlaybackErrorDialog.setParameters(couldNotPlay(), cannotPlayContentBody(guideId), false);
            return PlaybackErrorDialog;
        }

        @Override
        protected String getPositiveAnalyticsTag() {
            return AnalyticsConstants.Screen.PREMIUM_PLAYBACK_LAPSED_SUBSCRIPTION_DIALOG;
        }

        /**
         * This will make sure we remove the older content dialogs hanging around
         *
         * @param fragmentManager The fragment manager
         */
        @Override
        protected void prepareForPrompt(FragmentManager fragmentManager) {
            // The transaction is committed only when an earlier dialog exists. Otherwise it is
            // left uncommitted with nothing in it.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment prevDeleteProfileDialog = fragmentManager
                    .findFragmentByTag(DIALOG_FRAGMENT_TAG);
            if (prevDeleteProfileDialog != null) {
                fragmentTransaction.remove(prevDeleteProfileDialog);
                fragmentTransaction.commitAllowingStateLoss();
                // Applies the removal at once instead of leaving it queued.
                // commitAllowingStateLoss lets the removal go through even after the activity's
                // state has been saved.
                fragmentManager.executePendingTransactions();
            }
        }

    }
}
