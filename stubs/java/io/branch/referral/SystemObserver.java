/** Stand-in for the Branch SDK's SystemObserver: only its ad-parameters callback interface, as the first commit holds it. */
package io.branch.referral;

class SystemObserver {

    /**
     * The callback takes no arguments, so it only signals that the fetch finished.
     */
    interface GAdsParamsFetchEvents {

        /**
         * <p>An abstract method that defines a callback that can be used to do a take a defined action once Google Advertising
         * parameters are fetched.</p>
         */
        void onGAdsFetchFinished();
    }
}
