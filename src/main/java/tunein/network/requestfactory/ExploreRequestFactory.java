package tunein.network.requestfactory;

/**
 * The URL of the explore feed, which recommendations are picked from.
 */
public class ExploreRequestFactory extends BaseRequestFactory {
    private static final String ENDPOINT = "explore";

    public String getRequestUrl() {
        return buildUri(ENDPOINT).toString();
    }
}
