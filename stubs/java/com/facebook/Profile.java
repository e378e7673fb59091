/** Stand-in for the Facebook SDK's Profile: the signed-in user's id and name, set when a login completes. */
package com.facebook;

public final class Profile {
    private static Profile sCurrentProfile;

    private final String mId;
    private final String mName;

    public Profile(String id, String name) {
        mId = id;
        mName = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return sCurrentProfile;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        sCurrentProfile = profile;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
