/**
 * Stand-in for Google Play services' CredentialsApi (Smart Lock for Passwords): keeps saved
 * credentials in memory; a request answers with the last one saved, or SIGN_IN_REQUIRED when
 * there is none.
 */
package com.google.android.gms.auth.api.credentials;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class CredentialsApi {
    private final List<Credential> mSaved = new ArrayList<>();
    private boolean mAutoSignInDisabled;

    /**
     * Ignores what the request asks for. When several credentials are saved, this stub returns the
     * newest one; Play services instead returns RESOLUTION_REQUIRED so the user can choose.
     */
    public synchronized PendingResult<CredentialRequestResult> request(GoogleApiClient client, CredentialRequest request) {
        if (mAutoSignInDisabled || mSaved.isEmpty()) {
            return new PendingResult<>(new CredentialRequestResult(new Status(CommonStatusCodes.SIGN_IN_REQUIRED), null));
        }
        return new PendingResult<>(new CredentialRequestResult(Status.RESULT_SUCCESS, mSaved.get(mSaved.size() - 1)));
    }

    public synchronized PendingResult<Status> save(GoogleApiClient client, Credential credential) {
        remove(credential);
        mSaved.add(credential);
        mAutoSignInDisabled = false;
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public synchronized PendingResult<Status> delete(GoogleApiClient client, Credential credential) {
        remove(credential);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public synchronized PendingResult<Status> disableAutoSignIn(GoogleApiClient client) {
        mAutoSignInDisabled = true;
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    private void remove(Credential credential) {
        for (int i = mSaved.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(mSaved.get(i).getId(), credential.getId())) {
                mSaved.remove(i);
            }
        }
    }
}
