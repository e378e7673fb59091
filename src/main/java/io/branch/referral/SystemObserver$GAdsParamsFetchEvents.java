package io.branch.referral;

/**
 * The callback takes no arguments, so it only signals that the fetch finished.
 */
interface SystemObserver$GAdsParamsFetchEvents {

    /**
     * <p>An abstract method that defines a callback that can be used to do a take a defined action once Google Advertising
     * parameters are fetched.</p>
     */
    void onGAdsFetchFinished();
}
