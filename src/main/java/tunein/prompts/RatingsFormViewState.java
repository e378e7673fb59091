package tunein.prompts;

import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

/**
 * Keeps the form's values across view re-creation and puts them back into the view.
 */
public class RatingsFormViewState implements ViewState<IRatingsFormView> {
    private RatingsForm mData;

    public void setData(RatingsForm data) {
        mData = data;
    }

    @Override
    public void apply(IRatingsFormView view, boolean retained) {
        if (mData != null) {
            view.loadData(mData);
        }
    }
}
