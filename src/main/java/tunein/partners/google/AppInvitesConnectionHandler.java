package tunein.partners.google;

import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import tunein.log.LogHelper;

/**
 * Logs a failed connection of the App Invites client; the bounty is then skipped.
 */
public class AppInvitesConnectionHandler implements GoogleApiClient.OnConnectionFailedListener {
    private static final String LOG_TAG = LogHelper.getTag(AppInvitesConnectionHandler.class);

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LogHelper.w(LOG_TAG, "App Invites connection failed: " + connectionResult);
    }
}
