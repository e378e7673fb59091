/*
 * On tap, opens TwitterUtils.TUNEIN_SCREEN_NAME through TwitterUtils.viewOnTwitter, using the
 * tapped view's context.
 */
package tunein.model.viewmodels.action;

import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.model.viewmodels.IViewModelClickListener;

import utility.TwitterUtils;

public class TwitterLinkAction extends BaseViewModelAction {

    @SerializedName("Id") @Expose String mId;

    @Override
    public View.OnClickListener getClickListener(IViewModelClickListener viewModelClickListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TwitterUtils.viewOnTwitter(view.getContext(), TwitterUtils.TUNEIN_SCREEN_NAME);
            }
        };
    }
}
