package tunein.startupflow;

/**
 * Implemented by StartupFlowController, which starts the options query only while the splash
 * activity is not destroyed.
 */
interface SplashScreenBranchManagerCallback {

    void maybeStartOptionsQuery();

}
