/**
 * Stand-in for Google Play services' Google+ API: the signed-in user is the client's account
 * (or DEFAULT_ACCOUNT_NAME when none was set), answered as that user; no network.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final String DEFAULT_ACCOUNT_NAME = "user@example.com";

    public static final Api<PlusOptions> API = new Api<>();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final PeopleApi PeopleApi = new PeopleApi();
    public static final AccountApi AccountApi = new AccountApi();

    public static final class PlusOptions {
        private PlusOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static final class AccountApi {
        public String getAccountName(GoogleApiClient client) {
            String accountName = client.getAccountName();
            return accountName != null ? accountName : DEFAULT_ACCOUNT_NAME;
        }
    }

    public static final class PeopleApi {
        /** The person of the client's account: id "google-" plus the account name, named by the part before the '@'. */
        public Person getCurrentPerson(GoogleApiClient client) {
            final String accountName = AccountApi.getAccountName(client);
            final int at = accountName.indexOf('@');
            final String displayName = at > 0 ? accountName.substring(0, at) : accountName;
            return new Person() {
                @Override
                public String getId() {
                    return "google-" + accountName;
                }

                @Override
                public String getDisplayName() {
                    return displayName;
                }
            };
        }
    }
}
