package tunein.ads;

/**
 * Fetches the user's Lotame audiences for the advertising id and keeps them in LotameSettings.
 */
public class LotameManager {

    public void makeRequests(String adId) {
        throw new UnsupportedOperationException("not written yet");
    }
}
