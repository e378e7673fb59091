package tunein.prompts;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * The ratings feedback form as its presenter sees it: the entered values, the field errors, the
 * restored data and the end of the form.
 */
public interface IRatingsFormView extends MvpView {
    String getComments();

    String getIssueSelection();

    int getSelectedPosition();

    String getUserEmail();

    String getUsername();

    void loadData(RatingsForm data);

    void finished();

    void throwEmptyCommentError();

    void throwEmptySelectOptionError();

    void throwEmptyUserEmailError();

    void throwEmptyUsernameError();

    void throwInvalidUserEmailError();
}
