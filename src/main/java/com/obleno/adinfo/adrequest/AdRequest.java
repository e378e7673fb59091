package com.obleno.adinfo.adrequest;

import com.obleno.Constants;
import com.obleno.adinfo.AdInfo;
import com.obleno.adinfo.AdInfoComposite;
import com.obleno.adinfo.AdRequestListenerInterface;
import com.obleno.adinfo.EmptyAdInfoLeaf;
import com.obleno.debug.Awp;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Acts as the listener for a composite's follow-up load, forwarding its outcome to this request's
 * own listener.
 */
public class AdRequest implements AdRequestListenerInterface {
	private AdInfo _adInfo;
	private AdRequestListenerInterface _listener;
	private HttpURLConnection httpURLConnection;
	/**
	 * Shared by all requests, in milliseconds, and used for both connect and read. Zero means no
	 * timeout for HttpURLConnection.
	 */
	public static int timeout;
	private boolean responseReady = false;

	public AdRequest() {
		httpURLConnection = null;
	}

	/**
	 * This is the error handler for all exception possible during loading of
	 * the request
	 * 
	 * @param err
	 * 	the error text
	 */
	private void errorExit(String err) {
		// Unlike adRequestError, this leaves _adInfo unchanged, so an earlier or partial result
		// stays visible.
		Awp.error("obleno errorExit " + err);
		if (_listener != null)
			_listener.adRequestError();
	}

	@Override
	public void adRequestCompleted() {
		Awp.info("Request completed:" + _adInfo);
		Awp.info("anounce listener:" + _listener);
		if (_listener != null)
			_listener.adRequestCompleted();
	}

	@Override
	public void adRequestError() {
		// Replaces any partial composite, so after an error getAdInfo returns an empty leaf rather
		// than null.
		_adInfo = new EmptyAdInfoLeaf();
		if (_listener != null)
			_listener.adRequestError();
	}

	/**
	 * Getter.
	 * 
	 * @return
	 * 	the adinfo
	 */
	public AdInfo getAdInfo() {
		return _adInfo;
	}

	/**
	 * Turns off a parser feature, ignoring parsers that do not support it.
	 */
	private static void disableFeature(DocumentBuilderFactory dbf, String feature) {
		try {
			dbf.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
	}

	/**
	 * 
	 * Fetches the ad urls received from the server to a xml format Iterates
	 * through the response and creates objects accordingly {@link}
	 * AdInfoComposite and {@link} AdInfoLeaf
	 */
	public void load(String url) {

		Awp.info("load " + url);

		Document doc = null;

		URL u = null;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			errorExit(e.toString());
			return;
		}

		try {

			if (Constants.proxyIp != null) {
				// The proxy always uses port 8888. proxyIp must resolve to an IPv4 address, or the
				// cast throws.
				InetSocketAddress sa = new InetSocketAddress((Inet4Address) InetAddress.getByName(Constants.proxyIp), 8888);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
				httpURLConnection = (HttpURLConnection) u.openConnection(proxy);
			} else {
				httpURLConnection = (HttpURLConnection) u.openConnection();
			}

			// Setup HTTP timeouts
			httpURLConnection.setReadTimeout(timeout);
			httpURLConnection.setConnectTimeout(timeout);
		} catch (IOException e) {
			errorExit(e.toString());
			return;
		}

		Awp.info("set timer at " + timeout + " miliseconds");
		int responseCode = 0;
		try {
			// getResponseCode sends the request. The broad catch also reports runtime failures
			// from the connection.
			responseCode = httpURLConnection.getResponseCode();
		} catch (IOException e) {
			errorExit(e.toString());
			return;
		} catch (Exception e) {
			errorExit(e.toString());
			return;
		}
		// Only 200 is accepted; any other status, including other 2xx codes, is reported as an
		// error.
		if (responseCode == 200) {
			InputStream in = null;
			try {
				in = httpURLConnection.getInputStream();
			} catch (IOException e) {
				errorExit(e.toString());
				return;
			}

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities from the server response
			disableFeature(dbf, "http://xml.org/sax/features/external-general-entities");
			disableFeature(dbf, "http://xml.org/sax/features/external-parameter-entities");
			disableFeature(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
			DocumentBuilder db = null;
			try {
				db = dbf.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				errorExit(e.toString());
				return;
			}

			try {
				doc = db.parse(new InputSource(in));
				// The stream has been fully parsed, so the connection is released before building
				// the ad info.
				httpURLConnection.disconnect();
				responseReady = true;
				// normalize text representation
				doc.getDocumentElement().normalize();
				// A null factory result still ends in adRequestCompleted.
				_adInfo = AdInfo.factory(doc.getDocumentElement());
				// For a composite, completion or failure arrives later through this object's
				// callbacks, not from load.
				if (_adInfo != null && _adInfo.type.equalsIgnoreCase("composite")) {
					// we have a composite, have to make a new call now
					AdInfoComposite adInfoOther = (AdInfoComposite) _adInfo;

					// set listener and reuse of our call to the AdInfoComposite
					adInfoOther.setListener(this);
					adInfoOther.load();
				} else {
					adRequestCompleted();
				}
				
			} catch (SAXException e) {
				errorExit(e.toString());
			} catch (IOException e) {
				errorExit(e.toString());
			} catch (DOMException e) {
				errorExit(e.toString());
			}catch(Exception e){
				errorExit(e.toString());
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					// already closed
				}
				httpURLConnection.disconnect();
			}

		} else {
			errorExit("INCORRECT RETURN CODE: " + responseCode);
		}
	}

	public void setListener(AdRequestListenerInterface li) {
		_listener = li;
	}
}
