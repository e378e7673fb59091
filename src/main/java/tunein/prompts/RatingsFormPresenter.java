/*
 * Checks the feedback form that the attached view holds and, when every field passes, posts it as
 * a form to the OPML report endpoint. getStringResourceIdList supplies the issue rows, and its
 * first row stands for no choice. submitComplaint reads the view and reports every faulty field at
 * once rather than stopping at the first one. It sends only after all checks pass. The view is
 * closed as soon as the request is queued, so the outcome reaches only the log.
 */
package tunein.prompts;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Patterns;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tunein.base.network.response.ErrorInfo;
import tunein.library.R;
import tunein.library.opml.Opml;
import tunein.log.LogHelper;
import tunein.model.common.OpmlResponseObject;
import tunein.network.NetworkRequestExecutor;
import tunein.network.request.FormPostRequest;
import tunein.network.request.RequestTrackingCategory;
import tunein.network.response.OpmlResponseObserver;
import tunein.network.response.OpmlUtil;

/**
 * Presenter of the ratings feedback form: supplies the issue types and checks and sends the
 * complaint.
 */
public class RatingsFormPresenter extends MvpBasePresenter<IRatingsFormView> {
    private static final String LOG_TAG = LogHelper.getTag(RatingsFormPresenter.class);

    /** The issue types as string resource ids; the first row means no choice yet. */
    public List<Integer> getStringResourceIdList() {
        return Arrays.asList(R.string.ratings_form_issue_choose, R.string.ratings_form_issue_playback,
                R.string.ratings_form_issue_content, R.string.ratings_form_issue_ads, R.string.ratings_form_issue_other);
    }

    /** Checks the form fields, marking each that is missing or wrong, then sends the complaint. */
    public void submitComplaint(Activity activity) {
        // Without a view there are no values to read, so nothing is checked or sent.
        if (!isViewAttached()) {
            return;
        }
        IRatingsFormView view = getView();
        boolean valid = true;
        // After trim, a comment of only spaces counts as empty. Each check clears valid instead of
        // returning, so all errors show together.
        if (TextUtils.isEmpty(view.getComments().trim())) {
            view.throwEmptyCommentError();
            valid = false;
        }
        // Position 0 is the "choose an issue" row.
        if (view.getSelectedPosition() == 0) {
            view.throwEmptySelectOptionError();
            valid = false;
        }
        String email = view.getUserEmail().trim();
        if (TextUtils.isEmpty(email)) {
            view.throwEmptyUserEmailError();
            valid = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            view.throwInvalidUserEmailError();
            valid = false;
        }
        if (TextUtils.isEmpty(view.getUsername().trim())) {
            view.throwEmptyUsernameError();
            valid = false;
        }
        if (!valid) {
            return;
        }

        // The URL is built from the OPML base, for example base/Report.ashx?c=feedback, and then
        // goes through getCorrectUrlImpl with both flags false.
        String url = Uri.parse(Opml.getOpmlUrl()).buildUpon().appendPath("Report.ashx")
                .appendQueryParameter("c", "feedback").toString();
        // The trimmed values that passed the checks are the ones sent; the issue text goes as the
        // view returns it.
        Map<String, String> params = new ArrayMap<>(4);
        params.put("issue", view.getIssueSelection());
        params.put("comments", view.getComments().trim());
        params.put("email", email);
        params.put("username", view.getUsername().trim());
        FormPostRequest<OpmlResponseObject> request = new FormPostRequest<>(Opml.getCorrectUrlImpl(url, false, false), RequestTrackingCategory.EVENT_REPORT, OpmlUtil.getParser(), params);
        NetworkRequestExecutor.getInstance(activity).executeRequest(request, new OpmlResponseObserver() {
            @Override
            public void onOpmlResponseSuccess(OpmlResponseObject response) {
                LogHelper.d(LOG_TAG, "Feedback sent");
            }

            @Override
            public void onOpmlResponseError(OpmlResponseObject response) {
                LogHelper.d(LOG_TAG, "Feedback refused: " + response.getErrorMessage());
            }

            @Override
            public void onResponseError(ErrorInfo errorInfo) {
                LogHelper.d(LOG_TAG, "Feedback failed: " + errorInfo.getErrorMessage());
            }
        });
        // This is called without waiting for the response; the listener only logs a success, a
        // refusal or a failure.
        view.finished();
    }
}
