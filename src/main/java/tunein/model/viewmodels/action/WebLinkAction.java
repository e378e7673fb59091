/*
 * Opens mWebUrl in the device browser when the action is tapped, using the tapped view's context.
 */
package tunein.model.viewmodels.action;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.model.viewmodels.IViewModelClickListener;

public class WebLinkAction extends BaseViewModelAction {

    @SerializedName("WebUrl") @Expose String mWebUrl;

    @Override
    public View.OnClickListener getClickListener(IViewModelClickListener viewModelClickListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLinkInBrowser(view.getContext(), mWebUrl);
            }
        };
    }
}
