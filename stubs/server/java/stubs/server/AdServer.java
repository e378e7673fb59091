// Stand-in for the VAST ad server that the app's ad SDK (com.obleno.phantom.Phantom) asks for audio
// ads (see ApiServer): VAST 2 XML with InLine and Wrapper ads, tracking pixels it records, and the
// ad's audio file.
package stubs.server;

import java.io.IOException;
import java.util.Base64;
import java.util.Locale;

/**
 * Answers {any prefix}/www/delivery/swfIndex.php?reqType=AdsSetup&zoneId=...: an InLine audio ad,
 * or a Wrapper ad (zoneId or zone_alias "wrapper") whose VASTAdTagURI points back at this server's
 * InLine ad, or no ad (zoneId "empty"). Tracking URLs ({prefix}/vast/track?event=...) are recorded
 * under the kind "vast"; {prefix}/ads/{id}.mp3 serves the ad's audio.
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
            mServer.writeAudio(call, AD_BITRATE, AD_SECONDS, false, false);
        } else if (path.contains("/vast/inline")) {
            call.sendText(200, "text/xml", vast(inline("ad-inline-1")));
        } else {
            String zone = call.param("zoneId") != null ? call.param("zoneId") : call.param("zone_alias");
            mServer.record("vast", "request " + zone);
            if ("empty".equalsIgnoreCase(zone)) {
                call.sendText(200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"2.0\"></VAST>");
            } else if ("wrapper".equalsIgnoreCase(zone)) {
                call.sendText(200, "text/xml", vast(wrapper("ad-wrapper-1")));
            } else {
                call.sendText(200, "text/xml", vast(inline("ad-inline-1")));
            }
        }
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
     * tracking events, and a 300x250 companion. It carries no Extensions element: the app's
     * AdInfoLeaf casts the Extension node list to an Element, which fails when one is present.
     */
    private String inline(String adId) {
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
                + "</Creatives>"
                + "</InLine></Ad>\n";
    }

    /** A Wrapper ad: its own impression and tracking events, and the URL of the InLine ad it wraps. */
    private String wrapper(String adId) {
        return "<Ad id=\"" + adId + "\"><Wrapper>"
                + "<AdSystem version=\"1.0\">Stand-in ad server</AdSystem>"
                + "<VASTAdTagURI><![CDATA[" + mServer.getBaseUrl() + "/vast/inline]]></VASTAdTagURI>"
                + "<Impression>" + track("impression", adId) + "</Impression>"
                + "<Creatives><Creative sequence=\"1\"><Linear>"
                + trackingEvents(adId)
                + "<VideoClicks><ClickTracking id=\"click\">" + track("click", adId) + "</ClickTracking></VideoClicks>"
                + "</Linear></Creative></Creatives>"
                + "<Extensions><Extension type=\"AdServer\"><AdContext>stand-in</AdContext>"
                + "<MaxNonLinearDuration>30</MaxNonLinearDuration></Extension></Extensions>"
                + "</Wrapper></Ad>\n";
    }
}
