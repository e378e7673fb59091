package tunein.fragments.accounts;

import android.support.v4.app.Fragment;

/**
 * Implemented by the activity that hosts the accounts flow: it shows the next step, fades it in,
 * and is told when the flow is complete.
 */
public interface IAccountsActivityInterface {
    void onAccountsFlowCompleted();

    void showNextFragment(Fragment fragment);

    void animateFadeIn();
}
