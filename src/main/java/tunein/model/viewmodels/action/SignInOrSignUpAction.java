/*
 * Opens the sign-up screen from the tapped view's activity, with LoginEventsHelper.AUTO as the
 * login source.
 */
package tunein.model.viewmodels.action;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.helpers.LoginEventsHelper;
import tunein.model.viewmodels.IViewModelClickListener;
import tunein.ui.helpers.ActionBarHelper;

public class SignInOrSignUpAction extends BaseViewModelAction{

    @SerializedName("CanSignUp") @Expose
    boolean mCanSignUp;

    @Override
    public View.OnClickListener getClickListener(IViewModelClickListener viewModelClickListener) {
        // When sign-up is not allowed, there is no listener at all, so the tap has no handler.
        if (mCanSignUp) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    // A context that is not an AppCompatActivity makes the tap do nothing, since
                    // the sign-up screen needs one.
                    if (context instanceof AppCompatActivity) {
                        AppCompatActivity activity = (AppCompatActivity) context;
                        ActionBarHelper.showSignUpScreen(activity, null, null, true, LoginEventsHelper.AUTO, false, false);
                    }
                }
            };
        }

        return null;
    }
}
