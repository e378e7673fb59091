package tunein.authentication;

/**
 * Told whether a step of the app's own login succeeded or failed.
 */
public interface IAuthenticationListener {
    /** The login step being taken. */
    enum Step {
        SIGN_IN
    }

    void onSuccess(Step step);

    void onFailure(Step step);
}
