package tunein.base.network;

/**
 * A request gave up for now; the server asks to try again after the given number of seconds.
 */
public class AlarmExpiredException extends Exception {
    private final long mRetryTimeSeconds;

    public AlarmExpiredException(String message, long retryTimeSeconds) {
        super(message);
        mRetryTimeSeconds = retryTimeSeconds;
    }

    public long getRetryTimeSeconds() {
        return mRetryTimeSeconds;
    }
}
