/*
 * Holds one tracking URL and sends it as an HTTP request when an ad event fires. For AdReport and
 * AdCustomClick events, execute fills the volume, display time, delta time, paused and click
 * macros. It then passes the result through Util.replaceSpecialParameters, opens an
 * HttpURLConnection and reads the response code, logging but swallowing every failure.
 */
package com.obleno.tracker;

import com.obleno.debug.Awp;
import com.obleno.utils.Util;
import com.obleno.videocomponent.valueobject.PlayerInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

/**
 * Tracker class, contains the required infos to execute the tracking.
 */

public class Tracker {

    protected String id;
    protected String url;
    public int trackCounter = 0;
    /**
     * URL built by the latest execute call; used for the connection and for log messages.
     */
    private String _trackUrl;

    /**
     * Constructor
     *
     * @param trackingUrl the tracking url.
     */
    public Tracker(String trackingUrl, String id) {
        // Bruteforce replace of all newlines in the url.

        this.url = trackingUrl.trim().replaceAll("(\\r|\\n)", "");
        // url was trimmed and stripped of every CR and LF, so a URL broken across lines joins into
        // one; a null trackingUrl throws before this point.
        this.id = id;

        Awp.debug( "new tracker " + this + ": url=" + url + " id=" + id);
    }


    /**
     * Each macro matches case-insensitively in either [name] or {name} form. Volume is
     * PlayerInfo.volume times 100 and paused is always true; for example, volume 1 and display
     * time 5 turn ?v=[VOLUME]&t={displaytime} into ?v=100&t=5. With null data, display time
     * becomes 0 and the deltatime, clickx and clicky macros stay as written, as they do for
     * negative values.
     */
    private static String decorateReportingURL(String baseURL, AdStateInfo data) {

        Awp.info(baseURL + "::" + data);

        int volume = PlayerInfo.volume;
        Date currDate = new Date();
        long milliseconds = currDate.getTime();

        String decoratedRequestString = baseURL
                .replaceAll("(?i:\\[volume\\]|\\{volume\\})", volume * 100 + "")
                .replaceAll("(?i:\\[displayTime\\]|\\{displayTime\\})",
                        ((data != null) ? data.getDisplayTime() : 0) + "")
                .replaceAll("(?i:\\[paused\\]|\\{paused\\})", (true) + "");

        if(data != null && data.getDeltaTime() > -1) {
            decoratedRequestString = decoratedRequestString.replaceAll(
                    "(?i:\\[deltatime\\]|\\{deltatime\\})",
                    data.getDeltaTime() + "");
        }

        if(data != null && data.x > -1) {
            decoratedRequestString = decoratedRequestString.replaceAll(
                    "(?i:\\[clickx\\]|\\{clickx\\})", data.x + "");
        }
        if(data != null && data.y > -1) {
            decoratedRequestString = decoratedRequestString.replaceAll(
                    "(?i:\\[clicky\\]|\\{clicky\\})", data.y + "");
        }

        return decoratedRequestString;
    }

    /**
     * Tracker.execute method which is executed if VAST event occurs.
     *
     * @param adEvent      The ad event.
     * @param trackingInfo The tracking info.
     * @return false if this tracker has no url, true otherwise.
     */
    public boolean execute(AdEvent adEvent, TrackingInfo trackingInfo) {
        Awp.info(adEvent.getType()+" executing track event:"+"base url="+this.url);
        if (Util.isNotEmptyText(this.url)) {


            _trackUrl = this.url;
            // Decorate the url if the event is AdReport or AdCustomClick.
            if ("AdReport".equals(adEvent.getType()) ||
                    "AdCustomClick".equals(adEvent.getType())
                    ) {
                // Only these two event types get macro filling; every other event still goes
                // through replaceSpecialParameters below.
                _trackUrl = this.decorateReportingURL(_trackUrl, (AdStateInfo)adEvent.getData());
            }

            _trackUrl = Util.replaceSpecialParameters(_trackUrl);

            Awp.debug( "decorated url=" + _trackUrl);
            // Do the GET request and check if exception occurs
            // Add timeout read of 30 seconds.
            HttpURLConnection urlConnection = null;
            URL url = null;
            // A malformed URL is logged and leaves url null, so no connection is made but execute
            // still returns true.
            try {
                url = new URL(this._trackUrl);
            } catch (MalformedURLException ex) {
                String msg = ex.getMessage();
                Awp.error("MalformedURLException::" + msg);
            }

            if (url != null) {
                try {
                    // openConnection does not send anything yet; a non-HTTP scheme fails the cast
                    // and lands in the generic catch. Only a read timeout is set, no connect
                    // timeout.
                    urlConnection = (HttpURLConnection) url
                            .openConnection();
                    urlConnection.setReadTimeout(30000);
                    urlConnection.setInstanceFollowRedirects(true);

                } catch (IOException ex) {
                    Awp.error( "HttpURLConnection IOException::" + ex.getMessage());
                } catch (Exception e) {
                  Awp.error( "HttpURLConnection Exception::" + e.getMessage());
                }
            }

            if (urlConnection != null) {
                int code = 0;
                try {
                    // getResponseCode sends the GET and waits for the reply; if it throws, code is
                    // still 0 in the error log.
                    code = urlConnection.getResponseCode();
                    Awp.info( "Response:" + code + " on:" + this._trackUrl);

                } catch (IOException ex) {
                    Awp.error( "IOException::response code=" + code + " url:" + this._trackUrl + " error message:"
                            + ex.getMessage());
                } catch (Exception e) {
                 Awp.error( "Exception::response code=" + code + " url:" + this._trackUrl + " error message:"
                        + e.getMessage());
                } finally {
                    // Disconnect runs whether or not the response was read.
                    urlConnection.disconnect();
                }

            }

            // true means a request was attempted, not that it succeeded.
            return true;
        }

        // Reached when Util.isNotEmptyText rejects the url, with no request made.
        return false;

    }


}
