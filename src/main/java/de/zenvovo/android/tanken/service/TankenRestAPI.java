/*
 * Provides static helpers that send HTTP requests through the loopj async client, whose response
 * handlers are called later instead of the caller waiting. API calls build their URL by appending
 * a relative path to a base URL, which setBASE_URL replaces for all later calls. The init request
 * instead uses its own fixed URL and a new client on each call.
 */
package de.zenvovo.android.tanken.service;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class TankenRestAPI {

	/**
	 * A single client shared by get and post. initClient creates it on first use, and it is reused
	 * after that.
	 */
	private static AsyncHttpClient client;
	private static String BASE_URL = "https://api.fuelapp.example/1/";

	private static void initClient(Context context) {
		if (client == null) {
			client = new AsyncHttpClient();
			// The timeout is in milliseconds, so 40 seconds.
			client.setTimeout(40000);
		}
	}
	
	public static void getInit(RequestParams params, AsyncHttpResponseHandler responseHandler) {
		
		AsyncHttpClient initClient = new AsyncHttpClient();
		initClient.setTimeout(40000);
		
		// The URL is not built from BASE_URL, so this request does not depend on setBASE_URL
		// having been called.
		initClient.get("https://www.fuelapp-init.example/init.json", params, responseHandler);
	}
	
	public static void setBASE_URL(String url) {
		BASE_URL = url;
	}

	public static void postSessions(Context context, Header[] headers, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		post(context, "sessions", headers, params, responseHandler);
	}

	public static void getPetrolStations(Context context, Header[] headers, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		get(context, "petrol_stations", headers, params, responseHandler);
	}

	public static void sendPetrolStationComplaint(Context context, Header[] headers, String petrolStationId, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// The station id is placed in the path; e.g. id 42 gives petrol_stations/42/complaints.
		String url = "petrol_stations/" + petrolStationId + "/complaints";
		post(context, url, headers, params, responseHandler);
	}

	public static void get(Context context, String url, Header[] headers, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		initClient(context);

		client.get(context, getAbsoluteUrl(url), headers, params, responseHandler);
	}

	public static void post(Context context, String url, Header[] headers, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String fullurl = getAbsoluteUrl(url);

		// This must run before client is used, or the first request would find client still null.
		initClient(context);

		// Parameters are sent as a form-encoded body.
		client.post(context, fullurl, headers, params, "application/x-www-form-urlencoded", responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}
}
