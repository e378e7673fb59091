/*
 * Opens the share flow with mShareText and mShareUrl through UIUtils.share when the action is
 * tapped.
 */
package tunein.model.viewmodels.action;

import android.app.Activity;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.model.viewmodels.IViewModelClickListener;
import tunein.ui.helpers.UIUtils;

public class ShareAction extends BaseViewModelAction {

    @SerializedName("ShareText") @Expose String mShareText;
    @SerializedName("ShareUrl") @Expose String mShareUrl;

    @Override
    public View.OnClickListener getClickListener(IViewModelClickListener viewModelClickListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the tapped view's context to be an Activity.
                UIUtils.share((Activity) view.getContext(), mShareText, mShareUrl, null);
            }
        };
    }
}
