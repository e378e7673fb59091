package tunein.model.viewmodels.action;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.model.viewmodels.IViewModelClickListener;

public class UnfollowAction extends BaseViewModelAction {
    @SerializedName("FavoriteId") @Expose String mFavoriteId;

    @Override
    public View.OnClickListener getClickListener(IViewModelClickListener viewModelClickListener) {
        // Always returns a non-null listener, so callers invoke it, but a tap performs no work.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        };
    }
}
