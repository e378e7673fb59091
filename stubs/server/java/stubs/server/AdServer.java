// Stand-in for the VAST ad server that the app's ad SDK (com.obleno.phantom.Phantom) asks for audio
// ads (see ApiServer): VAST 2 XML with InLine and Wrapper ads, tracking pixels it records, and the
// ad's audio file.
package stubs.server;

import java.io.IOException;
import java.util.Base64;
import java.util.Locale;

/**
 * Answers {any prefix}/www/delivery/swfIndex.php?reqType=AdsSetup&zoneId=...: an InLine audio ad
 * (zone "2": a second one), or a Wrapper ad (zoneId or zone_alias "wrapper") whose VASTAdTagURI
 * points back at this server's InLine ad (zoneId "overlay": both also carry a non-linear overlay
 * creative), or no ad (zoneId "empty"), or a server error (zoneId "error"). Tracking URLs
 * ({prefix}/vast/track?event=...) are recorded under the kind "vast";
 * {prefix}/ads/{id}.mp3 serves the ad's audio.
 */
class AdServer {
    private static final int AD_SECONDS = 15;
    private static final int AD_BITRATE = 64;
    private static final byte[] PIXEL = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    private final ApiServer mServer;

    AdServer(ApiServer server) {
        mServer = server;
    }

    void handle(ApiServer.Call call) throws IOException {
        String path = call.path.toLowerCase(Locale.ROOT);
        if (path.contains("/vast/track")) {
            mServer.record("vast", call.param("event") + (call.param("ad") == null ? "" : " " + call.param("ad")));
            call.send(200, "image/gif", PIXEL);
        } else if (path.contains("/ads/")) {
            mServer.writeAudio(call, AD_BITRATE, AD_SECONDS, false, false, null);
        } else if (path.contains("/vast/inline")) {
            call.sendText(200, "text/xml", vast(inline("ad-inline-1", path.contains("overlay"))));
        } else {
            String zone = call.param("zoneId") != null ? call.param("zoneId") : call.param("zone_alias");
            mServer.record("vast", "request " + zone);
            if ("empty".equalsIgnoreCase(zone)) {
                call.sendText(200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"2.0\"></VAST>");
            } else if ("wrapper".equalsIgnoreCase(zone) || "overlay".equalsIgnoreCase(zone)) {
                call.sendText(200, "text/xml", vast(wrapper("ad-wrapper-1", "overlay".equalsIgnoreCase(zone))));
            } else if ("error".equalsIgnoreCase(zone)) {
                call.sendText(500, "text/plain", "ad server error");
            } else if ("2".equals(zone)) {
                call.sendText(200, "text/xml", vast(inline("ad-inline-2", false)));
            } else {
                call.sendText(200, "text/xml", vast(inline("ad-inline-1", false)));
            }
        }
    }

    /**
     * The ad config the app config hands out ("adsConfig"): in the wrapped form, banners from a
     * MoPub ad unit that never fills, then the app's own fallback banner; and the splash screen's
     * interstitial.
     */
    static String remoteConfig() {
        return "{\"adConfigResponse\":{\"adConfigs\":[{\"networkTimeout\":10,\"refreshRate\":60,"
                + "\"formats\":[{\"name\":\"320x50\",\"networks\":["
                + "{\"name\":\"remote_banner\",\"adProvider\":\"mopub\",\"adUnitId\":\"nofill-320x50\",\"cpm\":3,\"refreshRate\":60,\"reportError\":true},"
                + "{\"name\":\"fallback_banner\",\"adProvider\":\"tunein_fallback\",\"cpm\":1,\"refreshRate\":60}]},"
                + "{\"name\":\"300x250\",\"options\":{\"disableOnClose\":true},\"networks\":["
                + "{\"name\":\"remote_medium\",\"adProvider\":\"mopub\",\"adUnitId\":\"medium-300x250\",\"cpm\":2,\"refreshRate\":60}]},"
                + "{\"name\":\"audio\",\"networks\":[{\"name\":\"obleno_audio\",\"adProvider\":\"obleno_audio\","
                + "\"host\":\"ad.obleno.com\",\"zoneId\":\"2\",\"hasCompanion\":true,\"cpm\":1}]},"
                + "{\"name\":\"interstitial\",\"networks\":[{\"name\":\"remote_interstitial\",\"adProvider\":\"mopub_interstitial\",\"adUnitId\":\"interstitial-remote\",\"cpm\":1}]}],"
                + "\"slots\":[{\"name\":\"banner\",\"formats\":[\"320x50\"]},{\"name\":\"medium\",\"formats\":[\"300x250\"]},"
                + "{\"name\":\"preroll\",\"formats\":[\"audio\"]},{\"name\":\"interstitial\",\"formats\":[\"interstitial\"]}],"
                + "\"screenConfigs\":[{\"name\":\"Default\",\"slots\":[{\"name\":\"banner\",\"formats\":[\"320x50\"]}]},"
                + "{\"name\":\"NowPlaying\",\"slots\":[{\"name\":\"medium\",\"formats\":[\"300x250\"]},"
                + "{\"name\":\"banner\",\"formats\":[\"320x50\"]},{\"name\":\"preroll\",\"formats\":[\"audio\"]}]},"
                + "{\"name\":\"Interstitial\",\"slots\":[{\"name\":\"interstitial\",\"formats\":[\"interstitial\"]}]}],"
                + "\"screens\":[{\"name\":\"Browse\",\"config\":\"Default\"},{\"name\":\"NowPlaying\",\"config\":\"NowPlaying\"},"
                + "{\"name\":\"Interstitial\",\"config\":\"Interstitial\"}]}]}}";
    }

    private static String vast(String ad) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"2.0\">\n" + ad + "</VAST>\n";
    }

    private String track(String event, String adId) {
        return "<![CDATA[" + mServer.getBaseUrl() + "/vast/track?event=" + event + "&ad=" + adId + "&ts=[TIMESTAMP]]]>";
    }

    private String trackingEvents(String adId) {
        StringBuilder xml = new StringBuilder("<TrackingEvents>");
        for (String event : new String[] {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            xml.append("<Tracking event=\"").append(event).append("\">").append(track(event, adId)).append("</Tracking>");
        }
        return xml.append("</TrackingEvents>").toString();
    }

    /**
     * An InLine audio ad: one linear creative with its media file, duration, click-through and
     * tracking events, a 300x250 companion, and an AdServer extension with the ad's context and a
     * custom firstQuartile tracker; with overlay also a 300x50 non-linear image.
     */
    private String inline(String adId, boolean overlay) {
        String base = mServer.getBaseUrl();
        return "<Ad id=\"" + adId + "\"><InLine>"
                + "<AdSystem version=\"1.0\">Stand-in ad server</AdSystem>"
                + "<AdTitle>Stand-in audio ad</AdTitle>"
                + "<Error>" + track("error", adId) + "</Error>"
                + "<Impression>" + track("impression", adId) + "</Impression>"
                + "<Creatives>"
                + "<Creative sequence=\"1\"><Linear>"
                + "<Duration>00:00:" + AD_SECONDS + "</Duration>"
                + trackingEvents(adId)
                + "<VideoClicks><ClickThrough><![CDATA[" + base + "/premium/mobile/]]></ClickThrough>"
                + "<ClickTracking id=\"click\">" + track("click", adId) + "</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"audio/mpeg\" bitrate=\"" + AD_BITRATE
                + "\" width=\"0\" height=\"0\"><![CDATA[" + base + "/ads/" + adId + ".mp3]]></MediaFile></MediaFiles>"
                + "</Linear></Creative>"
                + "<Creative sequence=\"1\"><CompanionAds><Companion width=\"300\" height=\"250\">"
                + "<StaticResource creativeType=\"image/png\"><![CDATA[" + base + "/images/" + adId + "q.png]]></StaticResource>"
                + "<CompanionClickThrough><![CDATA[" + base + "/premium/mobile/]]></CompanionClickThrough>"
                + "</Companion></CompanionAds></Creative>"
                + (overlay ? "<Creative sequence=\"1\"><NonLinearAds><NonLinear width=\"300\" height=\"50\">"
                        + "<StaticResource creativeType=\"image/png\"><![CDATA[" + base + "/images/" + adId + "o.png]]></StaticResource>"
                        + "</NonLinear></NonLinearAds></Creative>" : "")
                + "</Creatives>"
                + "<Extensions><Extension type=\"AdServer\"><AdContext>context-" + adId + "</AdContext></Extension>"
                + "<Extension type=\"CustomTracking\"><TrackingEvents><Tracking event=\"firstQuartile\">"
                + track("custom-firstQuartile", adId) + "</Tracking></TrackingEvents></Extension></Extensions>"
                + "</InLine></Ad>\n";
    }

    /**
     * A Wrapper ad: its own impression and tracking events, and the URL of the InLine ad it wraps;
     * with overlay also tracking events for the wrapped ad's non-linear creative and a custom tracker.
     */
    private String wrapper(String adId, boolean overlay) {
        return "<Ad id=\"" + adId + "\"><Wrapper>"
                + "<AdSystem version=\"1.0\">Stand-in ad server</AdSystem>"
                + "<VASTAdTagURI><![CDATA[" + mServer.getBaseUrl() + "/vast/inline" + (overlay ? "-overlay" : "") + "]]></VASTAdTagURI>"
                + "<Impression>" + track("impression", adId) + "</Impression>"
                + "<Creatives><Creative sequence=\"1\"><Linear>"
                + trackingEvents(adId)
                + "<VideoClicks><ClickTracking id=\"click\">" + track("click", adId) + "</ClickTracking></VideoClicks>"
                + "</Linear></Creative>"
                + (overlay ? "<Creative sequence=\"2\"><NonLinearAds><TrackingEvents><Tracking event=\"creativeView\">"
                        + track("overlay-view", adId) + "</Tracking></TrackingEvents></NonLinearAds></Creative>" : "")
                + "</Creatives>"
                + "<Extensions><Extension type=\"AdServer\"><AdContext>stand-in</AdContext>"
                + "<MaxNonLinearDuration>30</MaxNonLinearDuration></Extension>"
                + (overlay ? "<Extension type=\"CustomTracking\"><TrackingEvents><Tracking event=\"creativeView\">"
                        + track("custom-overlay-view", adId) + "</Tracking></TrackingEvents></Extension>" : "")
                + "</Extensions>"
                + "</Wrapper></Ad>\n";
    }
}
