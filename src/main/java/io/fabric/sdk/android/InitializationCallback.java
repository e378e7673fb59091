/*
 * Receives an initialization outcome, either success with a result or failure with an exception;
 * EMPTY ignores both.
 */
package io.fabric.sdk.android;

public interface InitializationCallback<T> {
    public static final InitializationCallback EMPTY = new InitializationCallback() {
        public void success(Object ignored) {
        }

        public void failure(Exception e) {
        }
    };

    void failure(Exception exception);

    void success(T t);
}
