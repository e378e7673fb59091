package tunein.chromecast;

/**
 * The app-side cast state that the audio session updates: the route being cast to.
 */
public interface ChromecastLocalState {

    /**
     * @param routeId the route cast to, or null when not casting
     */
    void setRouteId(String routeId);
}
