package tunein.fragments.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tunein.library.R;

/**
 * The sign-in step of the accounts flow: username or email and password, checked against the
 * app's account server.
 */
public class SignInFragment extends AccountsBaseFragment {
    @Override
    public String getTitle() {
        return getActivity().getString(R.string.sign_in);
    }

    @Override
    public boolean hasNextButton() {
        return true;
    }

    @Override
    public boolean isNextButtonEnabled() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        throw new UnsupportedOperationException("not written yet");
    }
}
