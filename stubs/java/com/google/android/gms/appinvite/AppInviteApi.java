/** Stand-in for Google Play services' AppInviteApi: there is never a pending invitation; converting one succeeds. */
package com.google.android.gms.appinvite;

import android.app.Activity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class AppInviteApi {
    public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity, boolean autoLaunchDeepLink) {
        return new PendingResult<>(new AppInviteInvitationResult(new Status(CommonStatusCodes.ERROR, "No pending invitation"), null));
    }

    public PendingResult<Status> convertInvitation(GoogleApiClient client, String invitationId) {
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
