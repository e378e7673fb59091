/** Stand-in for Google Play services' CredentialRequest: which kinds of saved credentials to ask for (the stand-in store answers with any). */
package com.google.android.gms.auth.api.credentials;

public final class CredentialRequest {

    private CredentialRequest() {
    }

    public static final class Builder {

        public Builder setSupportsPasswordLogin(boolean supportsPasswordLogin) {
            return this;
        }

        public Builder setAccountTypes(String... accountTypes) {
            return this;
        }

        public CredentialRequest build() {
            return new CredentialRequest();
        }
    }
}
