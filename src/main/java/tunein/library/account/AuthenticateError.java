package tunein.library.account;

/**
 * Why a sign-in was refused.
 */
public enum AuthenticateError {
    INVALID_CREDENTIALS,
    ACCOUNT_LOCKED,
    NETWORK_ERROR,
    UNKNOWN
}
