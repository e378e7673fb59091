/** Stand-in for Google Play services' Credential: an id (email) with a password or an account type, and a display name. */
package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;
import android.os.Parcelable;

public class Credential implements Parcelable {
    private final String mId;
    private final String mName;
    private final String mPassword;
    private final String mAccountType;

    private Credential(String id, String name, String password, String accountType) {
        mId = id;
        mName = name;
        mPassword = password;
        mAccountType = accountType;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getAccountType() {
        return mAccountType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mPassword);
        dest.writeString(mAccountType);
    }

    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel in) {
            return new Credential(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };

    public static class Builder {
        private final String mId;
        private String mName;
        private String mPassword;
        private String mAccountType;

        public Builder(String id) {
            mId = id;
        }

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setPassword(String password) {
            mPassword = password;
            return this;
        }

        public Builder setAccountType(String accountType) {
            mAccountType = accountType;
            return this;
        }

        /**
         * Builds with no checks, so a null or empty id is kept as given. Play services' Credential
         * rejects such an id.
         */
        public Credential build() {
            return new Credential(mId, mName, mPassword, mAccountType);
        }
    }
}
