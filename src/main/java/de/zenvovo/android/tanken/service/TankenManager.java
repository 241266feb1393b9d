/*
 * Runs the app's session with a fuel-price web service and keeps the station lists the screens
 * show, as one shared instance. init asks for the server address and then calls loadSessions,
 * which stores the session id, the app version and the info messages that have not been shown yet.
 * Every later request carries a timestamp, a token hashed from it and that session id. Station
 * responses are parsed by Gson on a worker thread, checked against today's holidays and opening
 * times, then filtered, sorted and cleaned up before the callback runs on the UI thread. The sort
 * methods reorder the stored lists in place afterwards.
 */
package de.zenvovo.android.tanken.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.zenvovo.android.tanken.R;
import de.zenvovo.android.tanken.model.InfoMessage;
import de.zenvovo.android.tanken.model.OpeningTime;
import de.zenvovo.android.tanken.model.OpeningTimes;
import de.zenvovo.android.tanken.model.PetrolStation;
import de.zenvovo.android.tanken.model.Preferences;
import de.zenvovo.android.tanken.model.Response;
import de.zenvovo.android.tanken.model.comparator.PetrolStationAddedDateComparator;
import de.zenvovo.android.tanken.model.comparator.PetrolStationDirectionWeightComparator;
import de.zenvovo.android.tanken.model.comparator.PetrolStationDistanceComparator;
import de.zenvovo.android.tanken.model.comparator.PetrolStationPriceComparator;
import de.zenvovo.android.util.SecurePreferences;
import de.zenvovo.android.util.geo.GeoUtil;
import de.zenvovo.android.util.tracking.analytics.AnalyticsUtil;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TankenManager {
	
	/**
	 * Set by loadSessions from the last "versions" entry whose "os" is "android"; it stays null
	 * until a session has loaded.
	 */
	private String appVersion;
	
	/**
	 * Salt and the time it was received, both filled by loadSessions and replaced with each new
	 * session.
	 */
	private String salt;
	
	private DateTime saltTime;
	
	/**
	 * Sent as X-Session-Id on station and complaint requests; it is null until loadSessions
	 * succeeds, so those calls belong after init has reported success.
	 */
	private String sessionId;
	
	private Context mContext;

	private SharedPreferences mSharedPreferences;
	
	private Gson mGson;
	
	/**
	 * Single shared instance, created on first use by getInstance.
	 */
	private static TankenManager sTankenManager;
	
	/**
	 * Supplied from outside through setBestKnownLocation and read for "currentlocation" searches
	 * and location complaints.
	 */
	private Location mBestKnownLocation;

    private DetectedActivity mDetectedActivity;
	
	/**
	 * Result of the last search, already filtered, sorted by price and cut to the limit; it is
	 * replaced as a whole on each success.
	 */
	private ArrayList<PetrolStation> mPetrolStations;
	
	/**
	 * Result of the last favourites load, in server order and not filtered, until one of the
	 * favourite sort methods runs.
	 */
	private ArrayList<PetrolStation> mPetrolStationFavorites;

	/**
	 * Messages from the last session that the user has not seen yet, or force-update messages,
	 * which are offered again every session.
	 */
	private ArrayList<InfoMessage> appMessages;
	
	private IInitCallback mInitCallBack;
	
	/**
	 * Gson gets custom adapters for DateTime, Location and OpeningTimes; the date format applies
	 * to plain Date values, which DateTimeTypeConverter uses as its fallback.
	 */
	private TankenManager(Context context) {
		mContext = context;
		mSharedPreferences = new SecurePreferences(context.getApplicationContext());

		mGson = new GsonBuilder()
		.registerTypeAdapter(DateTime.class, new DateTimeTypeConverter())
		.registerTypeAdapter(Location.class, new LocationTypeConverter())
		.registerTypeAdapter(OpeningTimes.class, new OpeningTypeConverter())
		.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
		.create();		
	}
	
	/**
	 * Stores the application context instead of the given one, so the shared instance does not
	 * keep an Activity alive; the context given on later calls is ignored.
	 */
	public static TankenManager getInstance(Context context) {
		if (sTankenManager == null) {
			sTankenManager = new TankenManager(context.getApplicationContext());
		}
	    return sTankenManager;
	}

    private String getSessionId() {
        return sessionId;
    }

    /**
     * First step of startup: the init response may name a different server, and loadSessions runs
     * only after the base URL has been settled, so the session is opened on that server.
     */
    public void init(final IInitCallback initCallback, final Activity activity) {

		mInitCallBack = initCallback;

		RequestParams params = new RequestParams();
		TankenRestAPI.getInit(params, new JsonHttpResponseHandler() {

			// falls back to the last saved server, if any
			private void handleFault() {
				// Preferences returns an empty string when no server was ever saved, in which case
				// the default base URL stays in use.
				String altServer = Preferences.getPreferenceServer(activity);
				if (!altServer.equals("")) {
					TankenRestAPI.setBASE_URL(altServer);
				}
				loadSessions(initCallback, activity);
			}

			@Override
			public void onSuccess(JSONObject response) {
				
				if (response != null) {
					try {									
		    			JSONObject init = response.getJSONObject("init");
	    				String srv = init.getString("srv");
	    				init.getString("version");
	    				// A non-empty "srv" becomes the base URL at once and is saved so
	    				// handleFault can reuse it on a later failed start.
	    				if (srv != null && srv.length() > 0) {
	    					TankenRestAPI.setBASE_URL(srv);
	    					Preferences.savePreferenceServer(activity, srv);
	    					loadSessions(initCallback, activity);
	    				} else {
							handleFault();
	    				}
					} catch (JSONException e) {
						handleFault();
					}
	    		}
			}

			@Override
			public void onSuccess(JSONArray timeline) {
				// A JSON array is not a valid init answer, so it is treated like a failure and the
				// saved or default server is used.
				handleFault();
			}

			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				super.onFailure(e, errorResponse);
				handleFault();
			}
			
			@Override
		    public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				handleFault();
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				handleFault();
			}
			
		});
	}

	/**
	 * Opens a session; the headers carry no session id yet because this call is what creates it,
	 * and the callback learns of success or failure only here.
	 */
	private void loadSessions(final IInitCallback initCallback, final Activity activity) {
				
		RequestParams params = new RequestParams();
		// The epoch milliseconds are both sent as X-Timestamp and hashed into X-Token, so both
		// headers must come from the same string.
		String timestamp = Long.toString(new Date().getTime());
		Header header_ts = new BasicHeader("X-Timestamp", timestamp);
		Header header_token = new BasicHeader("X-Token", calcToken(timestamp));
		Header header_client_version = new BasicHeader("X-Client-Version", "1.6");
		Header[] headers = { header_ts, header_token, header_client_version };
		TankenRestAPI.postSessions(mContext, headers, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject response) {
				
				if (response != null) {
					try {									
		    			JSONObject session = response.getJSONObject("response");
		    			
		    			JSONArray versions = session.getJSONArray("versions");
		    			JSONArray messages = session.getJSONArray("messages");
		    			
		    			// A missing "versions", "messages", "salt" or "session_id" key throws
		    			// JSONException and ends in callbackInitDoneError rather than a
		    			// half-filled session.
		    			salt = session.getString("salt"); 
		    			saltTime = new DateTime();
		    			sessionId = session.getString("session_id");

		    			// The stored list of shown message ids is rebuilt from this response: ids
		    			// the server no longer sends drop out. Example: stored [a, b], server
		    			// sends b, c (force_update) and d; appMessages gets c and d, and [b, d] is
		    			// saved, so c shows again next session.
		    			appMessages = new ArrayList<InfoMessage>();
		    			if (messages != null && messages.length() > 0) {
		    				// Ids read before this loop, so messages saved during it cannot hide
		    				// each other within the same response.
		    				String[] mids = Preferences.getDisplayedMessageIds(activity);
		    				ArrayList<String> msgIds = new ArrayList<String>(Arrays.asList(mids));
		    				ArrayList<String> saveMsgIds = new ArrayList<String>();
		    				for (int i=0; i<messages.length(); i++) {
		    					JSONObject msg = messages.getJSONObject(i);
		    					if (!msgIds.contains(msg.getString("_id"))) {
		    						InfoMessage message = new InfoMessage();
		    						message.setSubject(msg.getString("subject"));
		    						message.setBody(msg.getString("body"));
		    						message.setUrl(msg.getString("url"));
		    						message.setForce_update(msg.getBoolean("force_update"));
		    						message.setClient_version(msg.getString("client_version"));
		    						appMessages.add(message);
		    						// Force-update messages are not recorded as shown, which keeps
		    						// them in appMessages on every start until the server stops
		    						// sending them.
		    						if (!message.isForce_update()) {
			    						saveMsgIds.add(msg.getString("_id"));
		    						}
		    					} else {
		    						saveMsgIds.add(msg.getString("_id"));
		    					}
		    				}
		    				String[] destArr = new String[saveMsgIds.size()];
		    				Preferences.saveDisplayedMessageIds(activity, saveMsgIds.toArray(destArr));
		    				String[] testread = Preferences.getDisplayedMessageIds(activity);
		    				Toast.makeText(activity, "old / session / saved " + msgIds.size() + " - " + messages.length() + " - " + testread.length, 2000);
		    			}

		    			// If several entries have "os" equal to "android", the last one wins
		    			// because each match overwrites appVersion.
		    			for (int i=0; i<versions.length(); i++) {
		    				JSONObject version = versions.getJSONObject(i);
		    				if (version.getString("os").equals("android")) {
		    					appVersion = version.getString("version");
		    				}
		    			}

						// Reached only after salt, session id, messages and version are all
						// stored, so callers may read them from this callback.
						initCallback.callbackInitDone();
						
					} catch (JSONException e) {
						initCallback.callbackInitDoneError("Session Error ", e);
					}
	    		}
			}
			
			@Override
			public void onSuccess(JSONArray timeline) {
				initCallback.callbackInitDoneError("Session Error ", null);
			}
			
			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				super.onFailure(e, errorResponse);
				initCallback.callbackInitDoneError("Session Error ", null);
			}
			
			@Override
		    public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				initCallback.callbackInitDoneError("Session Error ", null);
			}
			
			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				initCallback.callbackInitDoneError("Session Error ", null);
			}
			
		});
		
	}

	public ArrayList<PetrolStation> getPetrolStations() {
		return mPetrolStations;
	}

	public ArrayList<PetrolStation> getPetrolStationFavorites() {
		return mPetrolStationFavorites;
	}

	/**
	 * Searches stations and stores the result in mPetrolStations. A position override wins over
	 * the saved search type, and a radius override wins over the saved maximum distance. For
	 * "route", or any other type, no location or postcode is sent.
	 */
	public void loadPetrolStationWithParameters(final ITankenCallback tankenCallback, final Activity activity, LatLng positionOverride, Float radiusOverride) {
		
		RequestParams params = new RequestParams();

		String searchType = Preferences.getSearchPreferenceType(activity);
		// Coordinates are sent as decimal strings, for example 52.52 and 13.40 become "52.52" and
		// "13.4" through String.valueOf.
		if (positionOverride != null) {
			params.put("latitude", String.valueOf(positionOverride.latitude));
			params.put("longitude", String.valueOf(positionOverride.longitude));
		} else if (searchType.equals("plz")) {
			String postcode = Preferences.getSearchPreferencePostcode(activity);
			if (postcode != null && !postcode.equals("")) {
				params.put("postcode", postcode);
			}
		} else if (searchType.equals("currentlocation")) {
			Location location = this.getBestKnownLocation();
			if (location != null) {
				params.put("latitude", String.valueOf(location.getLatitude()));
				params.put("longitude", String.valueOf(location.getLongitude()));
			} else {
				// Without a known location the request is not sent; the error reaches the callback
				// directly on the calling thread.
				tankenCallback.callbackServiceError(activity.getString(R.string.error_cant_access_location), null);
				return;
			}
		} else if (searchType.equals("route")) {
		}
		
		// A brand list whose first entry is empty counts as "no brand filter", so no brand[]
		// parameter is sent.
		String[] brands = Preferences.getSearchPreferenceBrands(activity);
		if (brands != null && brands.length > 0 && !brands[0].equals("")) {
			ArrayList<String> brandList = new ArrayList<String>(Arrays.asList(brands));
			params.put("brand[]", brandList);
		}

		if (radiusOverride != null) {
			params.put("max_distance", String.valueOf(radiusOverride));
		} else {
			params.put("max_distance", String.valueOf(Preferences.getSearchPreferenceMaxDistance(activity)));
		}
		// The limit is sent to the server and applied again locally after filtering, as seen
		// below.
		String limit = String.valueOf(Preferences.getSearchPreferenceLimit(activity));
		params.put("limit", limit);

		// Each request gets a fresh timestamp and token; the session id header requires a finished
		// loadSessions.
		String timestamp = Long.toString(new Date().getTime());
		Header header_ts = new BasicHeader("X-Timestamp", timestamp);
		Header header_token = new BasicHeader("X-Token", calcToken(timestamp));
		Header header_client_version = new BasicHeader("X-Client-Version", "1.6");
		Header header_session = new BasicHeader("X-Session-Id", getSessionId());
		Header[] headers = { header_ts, header_token, header_client_version, header_session };
		TankenRestAPI.getPetrolStations(mContext, headers, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(final String response) {

				// Parsing, filtering and sorting run on a new thread; every callback is posted
				// back with runOnUiThread, so the callback always runs on the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Response r = mGson.fromJson(response, Response.class);
							ArrayList<PetrolStation> petrolStations = r.getResponse();

							DateTime now = new DateTime();
							for (Iterator<PetrolStation> iterator = petrolStations.iterator(); iterator.hasNext();) {
								PetrolStation station = iterator.next();

								// The holiday flag must be set before opening times are checked,
								// because the filter below relies on isOpenNow.
								if (station.getPublic_holiday_identifier() != null && !station.getPublic_holiday_identifier().equals("")) {
									// Drops the first two characters of the identifier and
									// lowercases the rest, giving the code compared with the lists
									// in checkPublicHoliday; without an identifier only nationwide
									// dates count.
									String state = station.getPublic_holiday_identifier().substring(2).toLowerCase();
									station.getOpening_times_by_day().setPublicHoliday(checkPublicHoliday(now.toLocalDate(), state));
								} else {
									station.getOpening_times_by_day().setPublicHoliday(checkPublicHoliday(now.toLocalDate(), ""));
								}
		    					station.getOpening_times_by_day().isOpenNow();
							}

							// keep only open stations that offer the selected fuel
							String petrol = Preferences.getSearchPreferencePetrol(activity);
							// Removal goes through the iterator, so the list can shrink safely
							// while it is walked.
							for (Iterator<PetrolStation> iterator = petrolStations.iterator(); iterator.hasNext();) {
								PetrolStation station = iterator.next();
								boolean open = station.getOpening_times_by_day().isOpenNow();
								if (!(open && station.getLatest_fuel_prices().containsKey(petrol))) {
									iterator.remove();
								}
							}

							// Sorting happens before trimming, so the cheapest stations for the
							// chosen fuel are the ones kept. Example: limit 5 and 8 open matches
							// keep the 5 lowest prices.
							Comparator<PetrolStation> comparator = new PetrolStationPriceComparator(petrol);
							Collections.sort(petrolStations, comparator);

							// subList is copied into a new list so the stored result does not
							// depend on the larger parsed list.
							int limit = Preferences.getSearchPreferenceLimit(activity);
							if (petrolStations.size() > limit) {
								mPetrolStations = new ArrayList<PetrolStation>(petrolStations.subList(0, limit));
							} else {
								mPetrolStations = petrolStations;
							}

							// Names and display texts are fixed after trimming, so only the kept
							// stations are processed.
							correctPetrolStationData(activity, mPetrolStations);
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									tankenCallback.callbackPetrolStations();				
								}
							});
						} catch (Exception e) {
							// A body that is no station list is reported like a failed request.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									tankenCallback.callbackServiceError(activity.getString(R.string.error_service), null);
								}
							});
						}
					}
				}).start();
			}
			
			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				tankenCallback.callbackServiceError(activity.getString(R.string.error_service), null);
			}
			
		});
	}
	
	// SHA-1 hex digest of the timestamp plus the shared salt
	private String calcToken(String timestamp) {
		// Returns the empty string if hashing throws, so the X-Token header is then empty rather
		// than the request failing here.
		String sha1 = "";
		String salted = timestamp + "YOUR_API_TOKEN_SALT";
		try {
			byte[] schlottisBytes = salted.getBytes("UTF-8");
			MessageDigest crypt = MessageDigest.getInstance("SHA1");
			byte[] digest = crypt.digest(schlottisBytes);
			StringBuffer hexString = new StringBuffer();
			for (int i=0;i<digest.length;i++) {
				// Adding 0x100 forces three hex digits, and substring(1) keeps the last two, which
				// zero-pads each byte. Example: byte 0x0a gives 10 + 256 = 266, "10a", then "0a";
				// byte 0xff gives 511, "1ff", then "ff".
				hexString.append(Integer.toString((digest[i]&0xff) + 0x100, 16).substring(1));
			}
			sha1 = hexString.toString();
		} catch (Exception e) {
		}
		return sha1;
	}

	/**
	 * Fixed-date holidays are checked first for every year; movable dates are listed only for 2014
	 * to 2020, so in other years only the fixed dates return true. State-bound entries need a
	 * matching lowercase code. Example: 6 January gives true for "by" and false for "" or "nw".
	 */
	private boolean checkPublicHoliday(LocalDate pDate, String pBundesland) {
		boolean ret = false;
		int y = pDate.getYear();
		int m = pDate.getMonthOfYear();
		int d = pDate.getDayOfMonth();
		if (m == 1 && d == 1) {
			ret = true;
		} else if (m == 1 && d == 6 && (pBundesland.equals("bw") || pBundesland.equals("by") || pBundesland.equals("st"))) {
			ret = true;	
		} else if (m == 5 && d == 1) {
			ret = true;
		} else if (m == 8 && d == 15 && (pBundesland.equals("by") || pBundesland.equals("sl"))) {
			ret = true;
		} else if (m == 10 && d == 3) {
			ret = true;
		} else if (m == 10 && d == 31 && (pBundesland.equals("bb") || pBundesland.equals("mv") || pBundesland.equals("sn") || pBundesland.equals("st") || pBundesland.equals("th"))) {
			ret = true;
		} else if (m == 11 && d == 1 && (pBundesland.equals("bw") || pBundesland.equals("by") || pBundesland.equals("nw") || pBundesland.equals("rp") || pBundesland.equals("sl"))) {
			ret = true;
		} else if (m == 12 && d == 25) {
			ret = true;
		} else if (m == 12 && d == 26) {
			ret = true;
		} else {
			// Reached only when no fixed date matched; a year without its own branch leaves ret
			// false.
			if (y == 2014) {
				if (m == 11 && d == 19 && pBundesland.equals("sn")) { 
					ret = true;	
				}
			} else if (y == 2015) {
				if (m == 4 && d == 3) { // Karfreitag
					ret = true;	
				} else if (m == 4 && d == 6) {
					ret = true;	 // Ostermontag
				} else if (m == 5 && d == 14) { // Ascension Day
					ret = true;	
				} else if (m == 5 && d == 25) { // Whit Monday
					ret = true;	
				} else if (m == 6 && d == 4 && (pBundesland.equals("bw") || pBundesland.equals("by") || pBundesland.equals("he") || pBundesland.equals("nw") || pBundesland.equals("rp") || pBundesland.equals("sl"))) {
					ret = true;	
				} else if (m == 11 && d == 18 && pBundesland.equals("sn")) { //  Buß- und Bettag
					ret = true;	
				}
			} else if (y == 2016) {
				if (m == 3 && d == 25) { // Karfreitag
					ret = true;	
				} else if (m == 3 && d == 28) {
					ret = true;	 // Ostermontag
				} else if (m == 5 && d == 5) { // Ascension Day
					ret = true;	
				} else if (m == 5 && d == 16) { // Whit Monday
					ret = true;	
				} else if (m == 5 && d == 26 && (pBundesland.equals("bw") || pBundesland.equals("by") || pBundesland.equals("he") || pBundesland.equals("nw") || pBundesland.equals("rp") || pBundesland.equals("sl"))) {
					ret = true;	
				} else if (m == 11 && d == 16 && pBundesland.equals("sn")) { //  Buß- und Bettag
					ret = true;	
				}
			} else if (y == 2017) {
				if (m == 4 && d == 14) { // Karfreitag
					ret = true;	
				} else if (m == 4 && d == 17) {
					ret = true;	 // Ostermontag
				} else if (m == 5 && d == 25) { // Ascension Day
					ret = true;	
				} else if (m == 6 && d == 5) { // Whit Monday
					ret = true;	
				} else if (m == 6 && d == 15 && (pBundesland.equals("bw") || pBundesland.equals("by") || pBundesland.equals("he") || pBundesland.equals("nw") || pBundesland.equals("rp") || pBundesland.equals("sl"))) {
					ret = true;	
				} else if (m == 11 && d == 22 && pBundesland.equals("sn")) { //  Buß- und Bettag
					ret = true;	
				}
			} else if (y == 2018) {
				if (m == 3 && d == 30) { // Karfreitag
					ret = true;	
				} else if (m == 4 && d == 2) {
					ret = true;	 // Ostermontag
				} else if (m == 5 && d == 10) { // Ascension Day
					ret = true;	
				} else if (m == 5 && d == 21) { // Whit Monday
					ret = true;	
				} else if (m == 5 && d == 31 && (pBundesland.equals("bw") || pBundesland.equals("by") || pBundesland.equals("he") || pBundesland.equals("nw") || pBundesland.equals("rp") || pBundesland.equals("sl"))) {
					ret = true;	
				} else if (m == 11 && d == 21 && pBundesland.equals("sn")) { //  Buß- und Bettag
					ret = true;	
				}
			} else if (y == 2019) {
				if (m == 4 && d == 19) { // Karfreitag
					ret = true;	
				} else if (m == 4 && d == 22) {
					ret = true;	 // Ostermontag
				} else if (m == 5 && d == 30) { // Ascension Day
					ret = true;	
				} else if (m == 6 && d == 10) { // Whit Monday
					ret = true;	
				} else if (m == 6 && d == 20 && (pBundesland.equals("bw") || pBundesland.equals("by") || pBundesland.equals("he") || pBundesland.equals("nw") || pBundesland.equals("rp") || pBundesland.equals("sl"))) {
					ret = true;	
				} else if (m == 11 && d == 20 && pBundesland.equals("sn")) { //  Buß- und Bettag
					ret = true;	
				}
			} else if (y == 2020) {
				if (m == 4 && d == 10) { // Karfreitag
					ret = true;	
				} else if (m == 4 && d == 13) {
					ret = true;	 // Ostermontag
				} else if (m == 5 && d == 21) { // Ascension Day
					ret = true;	
				} else if (m == 6 && d == 1) { // Whit Monday
					ret = true;	
				} else if (m == 6 && d == 11 && (pBundesland.equals("bw") || pBundesland.equals("by") || pBundesland.equals("he") || pBundesland.equals("nw") || pBundesland.equals("rp") || pBundesland.equals("sl"))) {
					ret = true;	
				} else if (m == 11 && d == 18 && pBundesland.equals("sn")) { //  Buß- und Bettag
					ret = true;	
				}
			}
		} 
		
		return ret;						
	}

	/**
	 * Loads the favourite stations by their saved ids; returns false and sends no request, and no
	 * callback, when there are none, so callers must handle that case themselves.
	 */
	public boolean loadPetrolStationsById(final ITankenCallback tankenCallback, final Activity activity) {	
		ArrayList<String> ids = Preferences.getPetrolStationFavorites(activity);
		if (ids == null || ids.size() < 1) {
			return false;
		}

		RequestParams params = new RequestParams();
		// All ids go into one request as an id[] array, so the reply holds every favourite the
		// server still knows.
		params.put("id[]", ids);

		String timestamp = Long.toString(new Date().getTime());
		Header header_ts = new BasicHeader("X-Timestamp", timestamp);
		Header header_token = new BasicHeader("X-Token", calcToken(timestamp));
		Header header_client_version = new BasicHeader("X-Client-Version", "1.6");
		Header header_session = new BasicHeader("X-Session-Id", getSessionId());
		Header[] headers = { header_ts, header_token, header_client_version, header_session };
		TankenRestAPI.getPetrolStations(mContext, headers, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(final String response) {

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Response r = mGson.fromJson(response, Response.class);
							// Favourites replace the stored list unfiltered: closed stations and
							// stations without the chosen fuel stay in, and no limit is applied.
							mPetrolStationFavorites = r.getResponse();

							DateTime now = new DateTime();
							for (Iterator<PetrolStation> iterator = mPetrolStationFavorites.iterator(); iterator.hasNext();) {
								PetrolStation station = iterator.next();
								if (station.getPublic_holiday_identifier() != null && !station.getPublic_holiday_identifier().equals("")) {
									String state = station.getPublic_holiday_identifier().substring(2).toLowerCase();
									station.getOpening_times_by_day().setPublicHoliday(checkPublicHoliday(now.toLocalDate(), state));
								} else {
									station.getOpening_times_by_day().setPublicHoliday(checkPublicHoliday(now.toLocalDate(), ""));
								}
		    					station.getOpening_times_by_day().isOpenNow();
							}

							// Cleanup runs on the worker thread before the UI callback, so the
							// screen never sees raw names.
							correctPetrolStationData(activity, mPetrolStationFavorites);
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									tankenCallback.callbackPetrolStations();				
								}
							});
						} catch (Exception e) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									tankenCallback.callbackServiceError(activity.getString(R.string.error_service), null);			
								}
							});
						}
					}
				}).start();
				
			}
			
			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				tankenCallback.callbackServiceError(activity.getString(R.string.error_service), null);
			}
			
		});
		return true;

	}

	/**
	 * Sends a complaint about one station. Parameters are nested under "complaint", and the
	 * content goes into the field that matches the complaint type.
	 */
	public void sendComplaints(final IComplaintCallback complaintCallback, final String petrolStationId, String complaintType, String complaintContent) {
		RequestParams params = new RequestParams();
		String code = buildComplaintParam("complaint_type");
		params.put(code, complaintType);

		// For the three price complaint types the content is sent as complaint[price].
		if (complaintType.equals("wrongPriceE5") || complaintType.equals("wrongPriceE10") || complaintType.equals("wrongPriceDiesel")) {
			params.put(buildComplaintParam("price"), complaintContent);
		} else if (complaintType.equals("wrongPetrolStationLocation")) {
			// For a location complaint the content is ignored and the current location is sent;
			// with no known location only complaint[complaint_type] is sent.
			Location location = getBestKnownLocation();
			if (location != null) {
				params.put(buildComplaintParam("latitude"), String.valueOf(location.getLatitude()));
				params.put(buildComplaintParam("longitude"), String.valueOf(location.getLongitude()));
			}
		} else {
			params.put(buildComplaintParam("content"), complaintContent);
		}
		
		String timestamp = Long.toString(new Date().getTime());
		Header header_ts = new BasicHeader("X-Timestamp", timestamp);
		Header header_token = new BasicHeader("X-Token", calcToken(timestamp));
		Header header_client_version = new BasicHeader("X-Client-Version", "1.6");
		Header header_session = new BasicHeader("X-Session-Id", getSessionId());
		Header[] headers = { header_ts, header_token, header_client_version, header_session };
		// Only a JSON object reply counts as success; an array reply or any failure calls
		// callbackComplaintError with null.
		TankenRestAPI.sendPetrolStationComplaint(mContext, headers, petrolStationId, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject response) {
    			try {									
    				complaintCallback.callbackComplaint();
				} catch (Exception e) {
					complaintCallback.callbackComplaintError(e);					
				}
			}
			
			@Override
			public void onSuccess(JSONArray timeline) {
				complaintCallback.callbackComplaintError(null);				
			}
			
			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				super.onFailure(e, errorResponse);
				complaintCallback.callbackComplaintError(null);
			}
			
		    @Override
		    public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				complaintCallback.callbackComplaintError(null);					
			}
			
			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				complaintCallback.callbackComplaintError(null);
			}
			
		});		
	}
	
	/**
	 * Example: "price" becomes "complaint[price]", the nested form the request parameters use.
	 */
	private String buildComplaintParam(String field) {
		return "complaint" + "[" + field + "]";
	}

	// strips place and brand from the station name and builds the display texts
	private void correctPetrolStationData(Activity activity, ArrayList<PetrolStation> stations) {
		// An exception for one station is logged to analytics with its id and does not stop the
		// loop, so that station keeps whatever changes were already made.
		for (Iterator<PetrolStation> iterator = stations.iterator(); iterator.hasNext();) {
			PetrolStation station = iterator.next();
			try {
				// Each branch breaks after one removal, so only the first occurrence of the place
				// is cut. A trailing space or ", " is removed along with it. Example: name
				// "STATION BERLIN NORD", place "Berlin": "Berlin " is found at index 8, characters
				// 8 to 15 are overlaid with "", and "STATION NORD" is left. A null place never
				// matches.
				while (StringUtils.containsIgnoreCase(station.getName(), station.getPlace())) {
					int ix = StringUtils.indexOfIgnoreCase(station.getName(), station.getPlace() + " ");
					if (ix > -1) {
				        station.setName(StringUtils.overlay(station.getName(), "", ix, ix + station.getPlace().length() + 1));
				        break;
					}
					ix = StringUtils.indexOfIgnoreCase(station.getName(), station.getPlace() + ", ");
					if (ix > -1) {
				        station.setName(StringUtils.overlay(station.getName(), "", ix, ix + station.getPlace().length() + 2));
				        break;
					}
					ix = StringUtils.indexOfIgnoreCase(station.getName(), station.getPlace());
					if (ix > -1) {
				        station.setName(StringUtils.overlay(station.getName(), "", ix, ix + station.getPlace().length()));
				        break;
					}
				}
				// Brands of one character are skipped so that a single letter is not cut out of
				// the name; otherwise the same one-cut rule as for the place applies.
				if (station.getBrand() != null && station.getName() != null) {
					while (station.getBrand().length() > 1 && StringUtils.containsIgnoreCase(station.getName(), station.getBrand())) {
						int ix = StringUtils.indexOfIgnoreCase(station.getName(), station.getBrand() + " ");
						if (ix > -1) {
					        station.setName(StringUtils.overlay(station.getName(), "", ix, ix + station.getBrand().length() + 1));
					        break;
						}
						ix = StringUtils.indexOfIgnoreCase(station.getName(), station.getBrand() + ", ");
						if (ix > -1) {
					        station.setName(StringUtils.overlay(station.getName(), "", ix, ix + station.getBrand().length() + 2));
					        break;
						}
						ix = StringUtils.indexOfIgnoreCase(station.getName(), station.getBrand());
						if (ix > -1) {
					        station.setName(StringUtils.overlay(station.getName(), "", ix, ix + station.getBrand().length()));
					        break;
						}					
					}
				}
				// capitalizeFully lowercases everything and uppercases the letter after each space
				// or hyphen, for example "STATION NORD-OST" becomes "Station Nord-Ost".
				char[] delimiters = " -".toCharArray();
				station.setName(WordUtils.capitalizeFully(station.getName(), delimiters));
				station.setStreet(WordUtils.capitalizeFully(station.getStreet(), delimiters));
				station.setPlace(WordUtils.capitalizeFully(station.getPlace(), delimiters));
				// The display name puts the brand, which is not reformatted, in front of the
				// cleaned name, for example brand "ABC" and name "Station Nord" give "ABC Station
				// Nord".
				String displayName = "";
				if (station.getBrand() != null && station.getBrand().length() > 0) {
					displayName = station.getBrand() + " ";
				}
				displayName += station.getName();
				station.setDisplayName(displayName);
				// The house number is appended with a space only when present, so a null number
				// leaves just the street.
				String displayStreet = station.getStreet();
				if (station.getHouse_number() != null) {
					displayStreet += " " + station.getHouse_number();
				}
				station.setDisplayStreet(displayStreet);
			} catch (Exception ex) {
				String sId = "";
				if (station != null) {
					sId = station.get_id() + " station data correct error ";
				}
				AnalyticsUtil.trackException(activity, ex, sId);
			}
		}
	}
	
	// sorting for station data
	
	public void sortPetrolStationsByPrice(Activity activity) {
		sortByPrice(activity, mPetrolStations);		
	}

	public void sortFavoritesByPrice(Activity activity) {
		sortByPrice(activity, mPetrolStationFavorites);		
	}

	/**
	 * The price comparator uses the fuel currently chosen in the preferences, so a changed fuel
	 * choice reorders by that fuel's price. A null list is left alone.
	 */
	private void sortByPrice(Activity activity, ArrayList stations) {
		if (stations != null) {
			String petrol = Preferences.getSearchPreferencePetrol(activity);
			Comparator<PetrolStation> comparator = new PetrolStationPriceComparator(petrol);
			Collections.sort(stations, comparator);
		}
	}

	public void sortPetrolStationsByDistance(Activity activity, Location currLocation) {
		sortByDistance(activity, currLocation, mPetrolStations);		
	}

	public void sortFavoritesByDistance(Activity activity, Location currLocation) {
		sortByDistance(activity, currLocation, mPetrolStationFavorites);		
	}

	/**
	 * Sorts in place by distance from currLocation; the activity argument is not used here, and a
	 * null list is left alone.
	 */
	private void sortByDistance(Activity activity, Location currLocation, ArrayList stations) {
		if (stations != null) {
			Comparator<PetrolStation> comparator = new PetrolStationDistanceComparator(currLocation);
			Collections.sort(stations, comparator);
		}
	}
	
	/**
	 * The comparator gets the saved favourite ids in their stored order, so the list follows the
	 * order in which favourites were added.
	 */
	public void sortFavoritesByAddedDate(Activity activity) {
		if (mPetrolStationFavorites != null) {
			ArrayList<String> ids = Preferences.getPetrolStationFavorites(activity);
			Comparator<PetrolStation> comparator = new PetrolStationAddedDateComparator(ids);
			Collections.sort(mPetrolStationFavorites, comparator);
		}
	}

	/**
	 * Writes a direction weight onto each station relative to location and then sorts by that
	 * weight. A sortByDirection value other than the four handled keeps the weights from the last
	 * call.
	 */
	public void sortPetrolStationsByDirection(FragmentActivity activity, Location location, String sortByDirection) {
		if (sortByDirection.equals("sortByNorth")) {
			for (PetrolStation p : mPetrolStations) {
				p.setDirectionWeight(GeoUtil.getDirectionWeightedByNorth(location, p.getLocation()));
			}
		} else if (sortByDirection.equals("sortByEast")) {
			for (PetrolStation p : mPetrolStations) {
				p.setDirectionWeight(GeoUtil.getDirectionWeightedByEast(location, p.getLocation()));
			}
		} else if (sortByDirection.equals("sortBySouth")) {
			for (PetrolStation p : mPetrolStations) {
				p.setDirectionWeight(GeoUtil.getDirectionWeightedBySouth(location, p.getLocation()));
			}
		} else if (sortByDirection.equals("sortByWest")) {
			for (PetrolStation p : mPetrolStations) {
				p.setDirectionWeight(GeoUtil.getDirectionWeightedByWest(location, p.getLocation()));
			}
		}
		Comparator<PetrolStation> comparator = new PetrolStationDirectionWeightComparator(location);
		Collections.sort(mPetrolStations, comparator);
	}

    // Infos etc ...

    public ArrayList<InfoMessage> getAppMessages() {
        return appMessages;
    }

	/**
	 * Null until setBestKnownLocation has been called; searches and complaints handle that case
	 * differently, as described above.
	 */
	public Location getBestKnownLocation() {
		return mBestKnownLocation;
	}

	public void setBestKnownLocation(Location bestKnownLocation) {
		this.mBestKnownLocation = bestKnownLocation;
	}
	
	public void setDetectedActivity(DetectedActivity detectedActivity) {
		this.mDetectedActivity = detectedActivity;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	private static class OpeningTypeConverter implements JsonDeserializer<OpeningTimes>, JsonSerializer<OpeningTimes> {
		
		@Override
		public JsonElement serialize(OpeningTimes src, Type typeOfSrc, JsonSerializationContext context) {
			// Returns null, so OpeningTimes values are left out when this Gson writes JSON.
			return null;
		}
		
		@Override
		public OpeningTimes deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// Starts from an empty OpeningTimes, so days or holiday periods missing from the JSON
			// stay unset.
			OpeningTimes openingTimes = new OpeningTimes();
			
			if (((JsonObject)json).has("publicHoliday")) {
				JsonArray oTimes = ((JsonObject)json).getAsJsonArray("publicHoliday");
				OpeningTime oTimeHoliday[] = new OpeningTime[oTimes.size()];
				// Any bad entry drops the whole holiday array, because the setter runs only after
				// every period has parsed.
				try {
					for (int i=0; i<oTimes.size(); i++) {
				    	JsonObject time = (JsonObject) oTimes.get(i);
						OpeningTime oTime = new OpeningTime(time.get("start_time_of_period").getAsString(), time.get("end_time_of_period").getAsString());
						oTimeHoliday[i] = oTime;
					}
					openingTimes.setOpeningTimesPublicHoliday(oTimeHoliday);
				} catch (Exception ex) {
					// malformed holiday periods are ignored
				}
			}

			// only the opening times of the current weekday are read
			DateTime dtc = new DateTime();
			// Joda numbers weekdays from 1 (Monday) to 7 (Sunday), so subtracting one gives an
			// index from 0 to 6 into weekdaysJAVA. The day is fixed when the response is parsed,
			// not when the result is shown.
			String weekday = Preferences.weekdaysJAVA[dtc.getDayOfWeek() - 1];
			if (((JsonObject)json).has(weekday)) {
				JsonArray oTimes = ((JsonObject)json).getAsJsonArray(weekday);
				OpeningTime oTimeDays[] = new OpeningTime[oTimes.size()];
				try {
					for (int i=0; i<oTimes.size(); i++) {
				    	JsonObject time = (JsonObject) oTimes.get(i);
						OpeningTime oTime = new OpeningTime(time.get("start_time_of_period").getAsString(), time.get("end_time_of_period").getAsString());
						oTimeDays[i] = oTime;
					}
					openingTimes.setOpeningTimes(oTimeDays);
				} catch (Exception ex) {
					// malformed day periods are ignored
				}
			}

			return openingTimes;
		}

	}
	
	private static class LocationTypeConverter implements JsonDeserializer<Location>, JsonSerializer<Location> {

		@Override
		public JsonElement serialize(Location src, Type srcType, JsonSerializationContext context) {
			// Writes the Location's toString text, which deserialize below cannot read back, since
			// it expects a coordinate array.
			return new JsonPrimitive(src.toString());
		}

		// coordinates arrive as [longitude, latitude]
		@Override
		public Location deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
			Location loc = null;
			try {
				JsonArray coords = json.getAsJsonArray();
				// The provider name is empty because these locations come from server data, not
				// from a device provider.
				loc = new Location("");
				loc.setLatitude(coords.get(1).getAsDouble());
				loc.setLongitude(coords.get(0).getAsDouble());
			} catch (IllegalArgumentException ex) {
				// Only IllegalArgumentException is caught here; it turns into a null location for
				// that station.
				loc = null;
			}
			return loc;
		}

	}
	
	private static class DateTimeTypeConverter implements JsonDeserializer<DateTime>, JsonSerializer<DateTime> {

		@Override
		public JsonElement serialize(DateTime src, Type srcType, JsonSerializationContext context) {
			return new JsonPrimitive(src.toString());
		}

		@Override
		public DateTime deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
			DateTime dt = null;
			try {
				// The string constructor parses ISO-8601 text; when that fails, the fallback lets
				// Gson read the value as a Date with the "yyyy-MM-dd'T'HH:mm:ssZ" format set in
				// the constructor.
				dt = new DateTime(json.getAsString());
			} catch (IllegalArgumentException ex) {
				Date date = context.deserialize(json, Date.class);
				dt = new DateTime(date);
			}
			return dt;
		}
	}

}
