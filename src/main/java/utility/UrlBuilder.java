package utility;

import tunein.library.common.Globals;
import tunein.library.opml.Opml;

/**
 * Builds the addresses of the web pages that the settings screens open.
 */
public class UrlBuilder {
    private static final String DEFAULT_PROTOCOL = "https";

    public static String getDefaultProtocol() {
        return DEFAULT_PROTOCOL;
    }

    public static String getContactUsUrl() {
        return Globals.getTuneInUrlFromPreferenceKey() + "contact/";
    }

    public static String getFaqUrl() {
        return Opml.getFaqUrl();
    }
}
