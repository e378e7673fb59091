/*
 * Starts the subscription flow for mGuideId when the action is tapped. The upsell template,
 * auto-purchase flag and source are passed along with SubscriptionWall.SUB_ORIGIN_ACTION. The
 * inner listener is wrapped in a DebouncedClickListener.
 */
package tunein.model.viewmodels.action;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.model.viewmodels.IViewModelClickListener;
import tunein.ui.helpers.SubscriptionWall;

import utility.DebouncedClickListener;

public class SubscribeAction extends BaseViewModelAction {

    @SerializedName("UpsellTemplate") @Expose
    private String mTemplate;
    @SerializedName("AutoPurchase") @Expose
    private boolean mAutoPurchase;
    @SerializedName("Source") @Expose
    private String mSource;


    @Override
    public View.OnClickListener getClickListener(IViewModelClickListener viewModelClickListener) {
        return new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                // A context that is not an AppCompatActivity makes the tap do nothing.
                if (context instanceof AppCompatActivity) {
                    AppCompatActivity activity = (AppCompatActivity) context;
                    SubscriptionWall.trySubscribing(activity, mTemplate, SubscriptionWall.SUB_ORIGIN_ACTION, mGuideId, mAutoPurchase, null, null, mSource);
                }
            }
        });
    }

}
