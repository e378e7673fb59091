/** Stand-in for Google Play services' AppInviteReferral: reads the invitation id an invitation intent carries. */
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {
    public static final String EXTRA_INVITATION_ID = "com.google.android.gms.appinvite.INVITATION_ID";

    public static boolean hasReferral(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_INVITATION_ID);
    }

    public static String getInvitationId(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_INVITATION_ID);
    }
}
