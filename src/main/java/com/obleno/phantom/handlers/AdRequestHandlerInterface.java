/*
 * Callback pair for an ad request: a ready AdResponse, or a PhantomError on failure.
 */
package com.obleno.phantom.handlers;

import com.obleno.phantom.AdResponse;
import com.obleno.utils.PhantomError;

/**
 * Receives the outcome of Phantom.requestAd.
 */
public interface AdRequestHandlerInterface {
    void onResponseReady(AdResponse response);

    void onResponseError(PhantomError error);
}
