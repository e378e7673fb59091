package tunein.prompts;

import android.app.Activity;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.Arrays;
import java.util.List;

import tunein.library.R;

/**
 * Presenter of the ratings feedback form: supplies the issue types and checks and sends the
 * complaint.
 */
public class RatingsFormPresenter extends MvpBasePresenter<IRatingsFormView> {
    /** The issue types as string resource ids; the first row means no choice yet. */
    public List<Integer> getStringResourceIdList() {
        return Arrays.asList(R.string.ratings_form_issue_choose, R.string.ratings_form_issue_playback,
                R.string.ratings_form_issue_content, R.string.ratings_form_issue_ads, R.string.ratings_form_issue_other);
    }

    /** Checks the form fields, marking each that is missing or wrong, then sends the complaint. */
    public void submitComplaint(Activity activity) {
        throw new UnsupportedOperationException("not written yet");
    }
}
