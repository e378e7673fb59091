/** Stand-in for Google Play services' IdentityProviders: account type names of identity providers. */
package com.google.android.gms.auth.api.credentials;

public final class IdentityProviders {
    public static final String GOOGLE = "https://accounts.google.com";
}
