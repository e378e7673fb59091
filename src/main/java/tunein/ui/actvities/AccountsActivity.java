package tunein.ui.actvities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import tunein.fragments.accounts.IAccountsActivityInterface;
import tunein.fragments.accounts.IOnBackPressedHandler;
import tunein.fragments.accounts.SignInFragment;
import tunein.library.R;
import tunein.log.LogHelper;

import utility.Utils;

/**
 * Hosts the accounts flow (sign in, sign up, forgot password): each step is a fragment shown in
 * the content view; the flow ends by finishing with RESULT_OK.
 */
public class AccountsActivity extends TuneInBaseActivity implements IAccountsActivityInterface {
    private static final String LOG_TAG = LogHelper.getTag(AccountsActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportFragmentManager().findFragmentById(android.R.id.content) != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, createFirstFragment())
                .commit();
    }

    /**
     * The step the flow opens with.
     */
    protected Fragment createFirstFragment() {
        return new SignInFragment();
    }

    /**
     * The step on screen hears of the back button first (the reg wall reports the skip).
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof IOnBackPressedHandler) {
            ((IOnBackPressedHandler) fragment).onBackPressed();
        }
        super.onBackPressed();
    }

    /**
     * The step on screen hears of permission results too (the reg wall's Smart Lock and Google
     * sign-up requests).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onAccountsFlowCompleted() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showNextFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void animateFadeIn() {
        View content = findViewById(android.R.id.content);
        if (content != null) {
            content.startAnimation(Utils.safeLoadAnimation(this, R.anim.ani_in_fade));
        }
    }

    /**
     * After a password reset the flow goes back to the step before it.
     */
    public void onSignupSuccess(String username) {
        LogHelper.d(LOG_TAG, "onSignupSuccess: %s", username);
        getSupportFragmentManager().popBackStack();
    }
}
