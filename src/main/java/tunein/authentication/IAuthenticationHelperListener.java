package tunein.authentication;

/**
 * The three phases of fetching a token: begin (main thread), attempt (worker thread, returns the
 * token or null) and complete (main thread, with that result).
 */
public interface IAuthenticationHelperListener {
    void onAuthenticationBegin();

    String onAuthenticationAttempt();

    void onAuthenticationComplete(String authToken);
}
