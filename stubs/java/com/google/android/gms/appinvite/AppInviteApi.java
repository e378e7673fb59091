/**
 * Stand-in for Google Play services' AppInviteApi: the pending invitation is the one the client's
 * activity was opened with (an intent carrying an invitation id), else there is none; converting
 * one succeeds.
 */
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class AppInviteApi {
    public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity, boolean autoLaunchDeepLink) {
        Activity owner = activity != null ? activity : client.getAutoManageActivity();
        Intent intent = owner == null ? null : owner.getIntent();
        if (AppInviteReferral.hasReferral(intent)) {
            return new PendingResult<>(new AppInviteInvitationResult(Status.RESULT_SUCCESS, new Intent(intent)));
        }
        return new PendingResult<>(new AppInviteInvitationResult(new Status(CommonStatusCodes.ERROR, "No pending invitation"), null));
    }

    public PendingResult<Status> convertInvitation(GoogleApiClient client, String invitationId) {
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
