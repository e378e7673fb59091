/*
 * Opens mUrl in the device browser when the action is tapped, using the tapped view's context. The
 * click listener passed in is not used.
 */
package tunein.model.viewmodels.action;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.model.viewmodels.IViewModelClickListener;

public class DonateAction extends BaseViewModelAction {

    @SerializedName("Url") @Expose String mUrl;

    @Override
    public View.OnClickListener getClickListener(IViewModelClickListener viewModelClickListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLinkInBrowser(view.getContext(), mUrl);
            }
        };
    }
}
