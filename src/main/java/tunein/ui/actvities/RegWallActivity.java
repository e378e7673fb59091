package tunein.ui.actvities;

import android.support.v4.app.Fragment;

import tunein.fragments.accounts.RegWallFragment;

/**
 * The reg wall: the accounts flow opening on RegWallFragment (sign in, sign up or skip).
 */
public class RegWallActivity extends AccountsActivity {

    @Override
    protected Fragment createFirstFragment() {
        return new RegWallFragment();
    }
}
