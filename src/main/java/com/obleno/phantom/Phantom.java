/*
 * Public entry point that turns an ad request description into a fetched ad and reports events for
 * it. The public requestAd runs the work on a daemon thread: it checks the request fields, builds
 * the query URL with session id, listener id, optional location and a random suffix, loads it, and
 * maps each parsed AdSettings into an AdResponse with its own EventTracker. A timer set to the
 * request timeout decides, through a Handler, whether the caller's handler gets the first response
 * or an error, and it reports once. trackEvent then maps event names onto that response's tracker.
 */
package com.obleno.phantom;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;

import com.obleno.adinfo.AdRequestListenerInterface;
import com.obleno.adinfo.adrequest.AdRequest;
import com.obleno.adinfo.filter.vo.AdMatch;
import com.obleno.adinfo.vo.AdSettings;
import com.obleno.debug.Awp;
import com.obleno.phantom.handlers.AdRequestHandlerInterface;
import com.obleno.phantom.internal.AdRequestInterface;
import com.obleno.phantom.runners.RequestRunnable;
import com.obleno.tracker.AdEvent;
import com.obleno.tracker.AdStateInfo;
import com.obleno.tracker.EventTracker;
import com.obleno.tracker.TrackingInfo;
import com.obleno.utils.PhantomError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("all")
public class Phantom{

	/**
	 * Static across instances but reset by each constructor, so the first request after building a
	 * Phantom always starts a new stored session.
	 */
	private static boolean appStarted = false;
	private String _listenerId="";
	private String _sessionId="";

	private Thread requestThred;

	/**
	 * The context argument is not kept; each requestAd call passes its own.
	 */
	public Phantom(Context context){
		Awp.info( "1.1.13");
		appStarted = false;
	}
	/**
	 * Checks only enabled providers and keeps the fix with the smallest accuracy value, meaning
	 * the tightest radius; returns null if none has a fix.
	 */
	private Location getLastKnownLocation(LocationManager locationManager) {
	    List<String> providers = locationManager.getProviders(true);
	    Location bestLocation = null;
	    for (String provider : providers) {
	        Location location = locationManager.getLastKnownLocation(provider);
	        if (location != null && (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy())) {
	            bestLocation = location;
	        }
	    }
	    return bestLocation;
	}
	/**
	 * Encodes as UTF-8 form data, for example a space becomes + and : becomes %3A; returns the raw
	 * value if the charset is rejected.
	 */
	private static String encodeParam(String value){
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	/**
	 * Caches the first non-empty id per instance; ListenerId.get rejects calls from the main
	 * thread.
	 */
	private String getListenerId(Context context){
		if (!_listenerId.equals("")) return _listenerId;
		_listenerId = ListenerId.get(context);
		return _listenerId;
	}
	/**
	 * Returns a map with latitude and longitude keys, or null when there is no location service,
	 * no fix or any exception such as a missing permission.
	 */
	private HashMap<String,Double> getLocation(Context context){
	    
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Awp.debug( "LocationManager=" + locationManager); 

	    if (null != locationManager) {
	      Location location = null;
	      try{
	    	  location = getLastKnownLocation(locationManager);
	      }
	      catch (java.lang.SecurityException securityException) {
		        Awp.error( "SecurityException");
	            return null;	    	  
	      }
	      catch (java.lang.IllegalArgumentException illegalArgumentException) {
		        Awp.error( "IllegalArgumentException"); 
		        return null;
		  }	       
		  catch (Exception e){
			  	Awp.error( "Error: " + e.getMessage());
			  	return null;
			  	}        	
	         
		  Awp.debug( "location=" + location);
	      if (null != location) {
			  double latitude = location .getLatitude();
			  double longitude = location .getLongitude();
			  HashMap<String, Double> geo = new HashMap<String, Double>();
			  geo.put("latitude", latitude);
			  geo.put("longitude", longitude);
			  
			  return geo;
		  }
		  else {
			  return null;
		  }
	    }
	    return null;
	}
	/**
	 * A fresh candidate id, millis plus a random 0 to 999, is made on every call and only kept
	 * when no other id is stored.
	 */
	private String getSessionId(Context context){
		_sessionId = System.currentTimeMillis() + "." + (new Random()).nextInt(1000);
		
		SharedPreferences settings = context.getSharedPreferences("OblenoSessionId", 0);
		SharedPreferences timeStamp = context.getSharedPreferences("OblenoTimeId", 0);
		long _sessionTime=timeStamp.getLong("OblenoTimeId", System.currentTimeMillis());
		long currentTime=System.currentTimeMillis();
		
		Awp.debug( "_sessionTime="+_sessionTime);
		Awp.debug( "System.currentTimeMillis()="+System.currentTimeMillis());
		Awp.debug( "diff="+(currentTime-_sessionTime));
		 
		// First call since construction: overwrite both the stored id and its timestamp.
		if (!appStarted){
			Awp.debug( "_sessionId generate new vaue");
		    SharedPreferences.Editor editor = settings.edit();
		    editor.remove("OblenoSessionId");
		    editor.commit();
		    editor.putString("OblenoSessionId", _sessionId);
		    editor.commit();

		    SharedPreferences.Editor editorTime = timeStamp.edit();
		    editorTime.remove("OblenoTimeId");
		    editorTime.commit();
		    editorTime.putLong("OblenoTimeId", System.currentTimeMillis());
		    editorTime.commit();			
			appStarted=true;
		}
		else{
			Awp.debug( "_sessionId read last value");
				String sessionIdSaved=settings.getString("OblenoSessionId", _sessionId);
				// Since the candidate is new each time, a stored id such as 900.7 differs from
				// candidate 1000.42 and is reused, keeping one session across requests; the else
				// branch only runs when nothing was stored.
				if (!sessionIdSaved.equals(_sessionId)){
				  //reuse the saved sessionId
					_sessionId=sessionIdSaved;
					Awp.debug( "we use the last sessionId:" + _sessionId);
				  //refresh the stored session timestamp
					long newTimeStamp=System.currentTimeMillis();
					Awp.debug( "we update the currentTimeMillis:" + newTimeStamp);
				    SharedPreferences.Editor editorTime = timeStamp.edit();
				    editorTime.remove("OblenoTimeId");
				    editorTime.commit();
				    editorTime.putLong("OblenoTimeId", newTimeStamp);
				    editorTime.commit();	
					
				}
				else{
					Awp.debug( "_sessionId write new vaue");
				    SharedPreferences.Editor editor = settings.edit();
				    editor.remove("OblenoSessionId");
				    editor.commit();
				    editor.putString("OblenoSessionId", _sessionId);
				    editor.commit();

				    SharedPreferences.Editor editorTime = timeStamp.edit();
				    editorTime.remove("OblenoTimeId");
				    editorTime.commit();
				    editorTime.putLong("OblenoTimeId", System.currentTimeMillis());
				    editorTime.commit();				  
				}
				
			}
		
		
		return _sessionId;
	}
	
	/**
	 * Returns null without a network call when the request fails validation; otherwise the list
	 * from the URL-based overload, which can also be null.
	 */
	private ArrayList<AdResponse> requestAd(AdRequestObjectInterface adRequestObject, Context context) throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException{
		Awp.info("requestAd");
		if  ((adRequestObject.referrer==null) || (adRequestObject.referrer.indexOf("http://") == -1 && adRequestObject.referrer.indexOf("https://") == -1)||((adRequestObject.zoneId==null || adRequestObject.zoneId.equals("")) && (adRequestObject.zone_alias==null || adRequestObject.zone_alias.equals("")))||(adRequestObject.server==null || adRequestObject.server.equals("") || (adRequestObject.server.indexOf(".obleno.com") == -1)))
			{
			return null;
			}
		else
			{
			String requestUrl="";
			// Only the version passes through replace and split; 1.1.13 has no space or dash, so
			// the suffix is 1.1.13.
			requestUrl="http://".concat(adRequestObject.server + "/www/delivery/swfIndex.php?reqType=AdsSetup" + "&protocolVersion=" + adRequestObject.protocolVersion + "&componentVersion=Obleno_Android_VAST_" + "1.1.13".replace(" ", "_").split("-")[0] );
			if ((adRequestObject.zoneId!=null)&&(!adRequestObject.zoneId.equals(""))){
				requestUrl=requestUrl.concat("&zoneId=" + adRequestObject.zoneId + "&");
			}
			// The base URL has no trailing &, and the zoneId part ends with one, so & is added
			// only when zoneId is absent; zoneId 5 with alias x gives &zoneId=5&zone_alias=x&.
			if ((adRequestObject.zone_alias!=null)&&(!adRequestObject.zone_alias.equals(""))){
				if ((adRequestObject.zoneId==null)||(adRequestObject.zoneId.equals(""))){
					requestUrl=requestUrl.concat("&");
				}
				requestUrl=requestUrl.concat("zone_alias=" + adRequestObject.zone_alias + "&");
			}
			
			// zoneId, zone_alias and companionZones go into the URL as given, while referrer and
			// tagsArray are URL-encoded.
			if (!adRequestObject.companionZones.equals("")){
				requestUrl=requestUrl.concat("companionZones=" + adRequestObject.companionZones + "&");
			}
			//the referrer is needed!!!!
			requestUrl=requestUrl.concat("referer=" + encodeParam(adRequestObject.referrer) + "&");
			
			if (!adRequestObject.tagsArray.equals("")){
				requestUrl=requestUrl.concat("tagsArray=" + encodeParam(adRequestObject.tagsArray) + "&");
			}
			
			String sessionId = getSessionId(context);
			requestUrl=requestUrl.concat("sessionId=" + sessionId + "&");
			
			//generate listenerId:
	        String identity=getListenerId(context);
			// Called after getSessionId, so this runs the blocking listener id lookup on the
			// calling thread.
			requestUrl=requestUrl.concat("foreignListenerId=" + identity + "&");
	        // Latitude and longitude are appended only when a fix exists.
	        HashMap<String, Double> geo=getLocation(context);
	        Awp.info("geo=:" + geo);
	        if (geo!=null){
	        	requestUrl=requestUrl.concat("latitude=" + geo.get("latitude") + "&");
	        	requestUrl=requestUrl.concat("longitude=" + geo.get("longitude") + "&");
	        }
			// Appended last and without a trailing &: millis, a dot and a random 0 to 99, so
			// repeated requests get distinct URLs.
			requestUrl=requestUrl.concat("cb=" + System.currentTimeMillis() + "." + (new Random()).nextInt(100));
			Awp.info("1.1.13 ad Request requestUrl=" + requestUrl);
			return requestAd(requestUrl,adRequestObject.timeout);
			}
	}
	/**
	 * The result is whatever the listener put in responseArray by the time load returns; an empty
	 * list becomes null.
	 */
	private ArrayList<AdResponse> requestAd(String requestUrl,int timeout) {
		Awp.info("request ad url=" + requestUrl);
		final ArrayList<AdResponse> responseArray = new ArrayList<AdResponse>();
		final AdMatch adMatch = new AdMatch() ;
		final AdRequest adr= new AdRequest();
		AdRequestListenerInterface listener;

		listener = new AdRequestListenerInterface() {    	
	        // Clears earlier results first, then builds one AdResponse per AdSettings; a null ad
	        // info or settings list leaves the array empty.
	        public void adRequestCompleted() {
	    		responseArray.clear();
	
	    		if (adr.getAdInfo() == null) {
	    			return;
	    		}
				if (adr.getAdInfo().ad_settings(adMatch) == null) {
					return;
				}
				
				int length = adr.getAdInfo().ad_settings(adMatch).size();

				if (length > 0) {

					for (int i=0;i<length;i++){
						AdResponse response =new AdResponse();
						Awp.error("adResponseCompleted() length: " + length);
						
						response.mediaFile=((AdSettings) adr.getAdInfo().ad_settings(adMatch).get(i)).linearCreativeInfo.mediaFile;
				    	response.duration=((AdSettings) adr.getAdInfo().ad_settings(adMatch).get(i)).linearCreativeInfo.duration;
						
				    	response.clickThru="";
				    	// Only the first click-through URL is used; an empty list leaves the empty
				    	// string.
				    	if (((AdSettings) adr.getAdInfo().ad_settings(adMatch).get(i)).linearCreativeInfo.clickThrough.size()>0){
							response.clickThru=((AdSettings) adr.getAdInfo().ad_settings(adMatch).get(i)).linearCreativeInfo.clickThrough.get(0);
				    	}
						
						response.context=((AdSettings) adr.getAdInfo().ad_settings(adMatch).get(i)).context;
							
					    TrackingInfo trackingInfo = new TrackingInfo();
					    trackingInfo.clickThroughDestination = response.clickThru;
					    trackingInfo.clickTracking = ((AdSettings) adr.getAdInfo().ad_settings(adMatch).get(i)).linearCreativeInfo.clickTrackings;
					    trackingInfo.customClicks  = ((AdSettings) adr.getAdInfo().ad_settings(adMatch).get(i)).linearCreativeInfo.customClicks;
					    // Errors get a fresh empty list, so AdSettings errors are not tracked.
					    trackingInfo.errors = new ArrayList();
					    trackingInfo.eTagImpressions = ((AdSettings) adr.getAdInfo().ad_settings(adMatch).get(i)).etag_impressions;
					    trackingInfo.impressions = ((AdSettings) adr.getAdInfo().ad_settings(adMatch).get(i)).impressions;
					    trackingInfo.trackingEvents = ((AdSettings) adr.getAdInfo().ad_settings(adMatch).get(i)).linearCreativeInfo.trackingEvents;
					    Awp.d("The impression tracking url ="+trackingInfo.impressions);
					    response.eventTracker = new EventTracker(trackingInfo);
						
					    responseArray.add(response);
					}


				}
	        }
	        // Any error leaves the array empty, which the caller sees as null.
	        public void adRequestError() {
	        	responseArray.clear();
	        }
	    };

	    //adMatch instantiation
	    ArrayList protocols = new ArrayList() ;
	    protocols.add("http://");
	    adMatch.protocol = protocols ;
	    
	    adr.timeout = timeout;
	    adr.setListener(listener);

	    adr.load(requestUrl);
	    
		return responseArray.isEmpty() ? null : responseArray;
		
	}
	/**
	 * Returns at once; the result comes later through requestHandler, either onResponseReady with
	 * the first ad or onResponseError, called on the thread whose looper backs the Handler below.
	 */
	public void requestAd(final AdRequestObjectInterface myadRequestObject,final AdRequestHandlerInterface requestHandler,final Context context) throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException{
		
		synchronized(this){
			requestThred = new Thread (new RequestRunnable(new AdRequestInterface() {
				// Built while this anonymous object is created, on the thread calling requestAd,
				// so posts run on that thread's looper.
				private Handler handler = new Handler();
				private AdResponse response;
				// Set by the first report so later timer firings or calls do nothing.
				private boolean returned = false;
				private long timeStartThread;
				// Daemon timer so a pending task does not keep the process alive.
				Timer timer = new Timer("retrunRequestWizz", true);
				
				public void adRequest() {
					timeStartThread=android.os.SystemClock.elapsedRealtime();
					 // The check runs once, after timeout milliseconds, regardless of how soon the
					 // fetch finishes.
					 timer.schedule(new TimerTask() { 
	                     @Override
	                     public void run() {
	                            // Will call the sayAdRequestEnded on the handler's thread.
	                            handler.post(new Runnable() {
	                                @Override
	                                public void run() {
	                                	sayAdRequestEnded();
	                                }
	                            });
	                     }
	             }, myadRequestObject.timeout);
					 Awp.error("adRequestObject "+myadRequestObject);
				      try {

				  		// A null result or empty list makes get(0) throw a NullPointerException,
				  		// caught below, which leaves response null.
				  		response = ((AdResponse) requestAd(myadRequestObject,context).get(0));
				      }
				      catch (java.lang.IllegalArgumentException illegalArgumentException) {
				    	  illegalArgumentException.printStackTrace();
				    	  response=null;
				      }
				      catch (java.lang.SecurityException securityException) {
				    	  securityException.printStackTrace();
				    	  response=null;
				      }				      
				      catch (java.lang.IllegalAccessException illegalAccessException) {
				    	  illegalAccessException.printStackTrace();
				    	  response=null;
				      }
				      catch (java.lang.NoSuchFieldException noSuchFieldException) {
				    	  noSuchFieldException.printStackTrace();
				    	  response=null;
				      }
				      catch (java.lang.NullPointerException npe){
				    	  npe.printStackTrace();
				    	  response=null;
				      }
				}

				// The elapsed time is tested first, so past the timeout an error is sent even if a
				// response is set; otherwise a set response is delivered, else a no response
				// error.
				public void sayAdRequestEnded() {
					if(returned){
						return;
					}
					long elapsedTime=android.os.SystemClock.elapsedRealtime()-timeStartThread;
					Log.d("Obleno Phantom","ad request end elapsed time:"+elapsedTime+"  response:"+response);
					if(elapsedTime>myadRequestObject.timeout){
						returned = true;
						timer.cancel();
						requestHandler.onResponseError(new PhantomError("timeout"));
						return;
					}
					else{
					if (response != null) {
						returned = true;
						timer.cancel();
						requestHandler.onResponseReady(response);
						return;
						}
					else{
						if (!returned){
						returned = true;
						timer.cancel();
						requestHandler.onResponseError(new PhantomError("no response from the ad request"));
						}
						return;
						}
					}
				}
				
			}));

			// Daemon so an unfinished request does not block process exit.
			requestThred.setDaemon(true);
			requestThred.setName("RequestWizz");	      
			requestThred.start();

		}
	      
	}
	/**
	 * Unknown names do nothing; a response without an EventTracker throws when the first matching
	 * handler is called.
	 */
	public void trackEvent(AdResponse response, String event){
		Awp.info("TRACK EVENT eventName=" + event);
		EventTracker adEventRelay = response.eventTracker;
	      // An impression also fires the creative view event, before the impression itself.
	      if(event.equals("AdImpression")){
	    	  adEventRelay.onCreativeView(new AdEvent("AdImpression"));
	    	  adEventRelay.trackImpression(new AdEvent("AdImpression"));
	    	  
	      }
    	  // A click fires both click tracking and a custom click with the same state info, while
    	  // AdCustomClick alone sends no state info.
    	  if(event.equals("AdClickTracking")){
    		  adEventRelay.onClickTracking(new AdEvent("AdClickTracking", new AdStateInfo(0, true, 0)));
    		  adEventRelay.onCustomClick(new AdEvent("AdCustomClick", new AdStateInfo(0, true, 0)));
    	  }
    	  if(event.equals("AdVideoStart")){
    		  adEventRelay.onVideoStart(new AdEvent("AdVideoStart"));
    	  }
    	  if(event.equals("AdVideoFirstQuartile")){
    		  adEventRelay.onVideoFirstQuartile(new AdEvent("AdVideoFirstQuartile"));
    	  }
    	  if(event.equals("AdVideoMidpoint")){
    		  adEventRelay.onVideoMidPoint(new AdEvent("AdVideoMidpoint"));
    	  }
    	  if(event.equals("AdVideoThirdQuartile")){
    		  adEventRelay.onVideoThirdQuartile(new AdEvent("AdVideoThirdQuartile"));
    	  }
    	  if(event.equals("AdVideoComplete")){
    		  adEventRelay.onVideoComplete(new AdEvent("AdVideoComplete"));
    	  }
    	  if(event.equals("AdReport")){
    		  adEventRelay.onAdReport(new AdEvent("AdReport"));
    	  }
    	  if(event.equals("AdCustomClick")){
    		  adEventRelay.onCustomClick(new AdEvent("AdCustomClick"));
    	  }
	}

}
