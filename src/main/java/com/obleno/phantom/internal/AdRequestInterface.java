package com.obleno.phantom.internal;

/**
 * One ad request run by RequestRunnable: the request itself, then its end on the caller's thread.
 */
public interface AdRequestInterface {
    void adRequest();

    void sayAdRequestEnded();
}
