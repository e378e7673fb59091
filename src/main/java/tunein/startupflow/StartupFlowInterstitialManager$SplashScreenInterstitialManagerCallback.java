package tunein.startupflow;

/**
 * Implemented by StartupFlowController, which acts on the interstitial callback only after the
 * options query callback has arrived.
 */
interface SplashScreenInterstitialManagerCallback {

    void handleInterstitialCallback();

    void handleActionInterstitialClicked();

    void handleActionInterstitialDismissed();

}
