package com.obleno.adinfo;

/**
 * Told when an ad request has loaded its response or failed.
 */
public interface AdRequestListenerInterface {
    void adRequestCompleted();

    void adRequestError();
}
