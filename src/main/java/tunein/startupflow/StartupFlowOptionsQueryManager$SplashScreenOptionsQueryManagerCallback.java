package tunein.startupflow;

/**
 * Implemented by StartupFlowController, which handles a loaded options query exactly like an
 * interstitial callback.
 */
interface SplashScreenOptionsQueryManagerCallback {

    void handleOptionsQueryLoadedCallback();

}
