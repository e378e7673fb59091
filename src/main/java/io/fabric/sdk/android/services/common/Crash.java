/*
 * Records a crash as the session id and exception name it belongs to; the two nested subclasses
 * add no state and differ only in type, marking logged versus fatal exceptions.
 */
package io.fabric.sdk.android.services.common;

public abstract class Crash {
    private final String exceptionName;
    private final String sessionId;

    public static class LoggedException extends Crash {
        public LoggedException(String sessionId, String exceptionName) {
            super(sessionId, exceptionName);
        }
    }

    public static class FatalException extends Crash {
        public FatalException(String sessionId, String exceptionName) {
            super(sessionId, exceptionName);
        }
    }

    /**
     * Argument order is session id first, then exception name, as in both subclasses.
     */
    public Crash(String sessionId, String exceptionName) {
        this.sessionId = sessionId;
        this.exceptionName = exceptionName;
    }

    public String getExceptionName() {
        return this.exceptionName;
    }

    public String getSessionId() {
        return this.sessionId;
    }
}
