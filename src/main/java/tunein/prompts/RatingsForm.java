/*
 * Immutable value object: each field is set once in the constructor and only read back, so
 * RatingsFormViewState can hold one and hand it to the view.
 */
package tunein.prompts;

/**
 * The values entered in the ratings feedback form.
 */
public class RatingsForm {
    private final String mComments;
    private final String mUserEmail;
    private final String mUsername;
    private final int mSelectOption;

    /**
     * Values are stored exactly as given, with no trimming or null check.
     */
    public RatingsForm(String comments, String userEmail, String username, int selectOption) {
        mComments = comments;
        mUserEmail = userEmail;
        mUsername = username;
        mSelectOption = selectOption;
    }

    public String getComments() {
        return mComments;
    }

    public String getUserEmail() {
        return mUserEmail;
    }

    public String getUsername() {
        return mUsername;
    }

    public int getSelectOption() {
        return mSelectOption;
    }
}
