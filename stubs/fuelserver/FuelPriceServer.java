/*
 * STAND-IN: replaces the app's fuel-price API server (the "…/1/" base that TankenRestAPI talks
 * to: sessions, petrol_stations, petrol_stations/{id}/complaints), which is not available here.
 * A small server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1, that works on the
 * station data in the class-path resource /fuelserver/stations.json.
 */
package fuelserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fuel-price API server for runs and tests. Every call to POST sessions issues a new session id;
 * petrol_stations and complaints answer 401 unless the X-Session-Id header holds one of them.
 * Station searches compute great-circle distances on the data file's stations, and fuel price
 * dates are computed at request time from each price's "minutes_ago".
 */
public class FuelPriceServer {

	/** The class-path resource holding versions, messages and stations. */
	public static final String DATA_RESOURCE = "/fuelserver/stations.json";

	private static final String BASE_PATH = "/1/";
	private static final String SESSION_HEADER = "X-Session-Id";
	private static final double EARTH_RADIUS_KM = 6371.0;
	private static final double DEFAULT_MAX_DISTANCE_KM = 5.0;
	private static final ZoneId ZONE = ZoneId.of("Europe/Berlin");
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

	private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom mRandom = new SecureRandom();
	private final JsonObject mData;
	/** Stations by _id, in data-file order. */
	private final Map<String, JsonObject> mStations = new LinkedHashMap<>();
	private final Set<String> mSessions = ConcurrentHashMap.newKeySet();
	private final List<Map<String, String>> mComplaints = new CopyOnWriteArrayList<>();
	private HttpServer mServer;
	private ExecutorService mExecutor;

	private FuelPriceServer(JsonObject data) {
		mData = data;
		for (JsonElement e : data.getAsJsonArray("petrol_stations")) {
			JsonObject station = e.getAsJsonObject();
			mStations.put(station.get("_id").getAsString(), station);
		}
	}

	/**
	 * Loads the data from the class path and starts serving on 127.0.0.1 at the given port
	 * (0 picks a free one).
	 */
	public static FuelPriceServer start(int port) throws IOException {
		FuelPriceServer server = new FuelPriceServer(loadData());
		server.bind(port);
		return server;
	}

	private static JsonObject loadData() throws IOException {
		try (InputStream in = FuelPriceServer.class.getResourceAsStream(DATA_RESOURCE)) {
			if (in == null) {
				throw new IOException("class-path resource " + DATA_RESOURCE + " not found");
			}
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	private void bind(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext(BASE_PATH, this::handle);
		mExecutor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "fuelserver");
			t.setDaemon(true);
			return t;
		});
		mServer.setExecutor(mExecutor);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** The base URL to save as the app's server, e.g. "http://127.0.0.1:8080/1/". */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + BASE_PATH;
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	/**
	 * The complaints received so far, oldest first: each holds the form fields as sent (e.g.
	 * "complaint[complaint_type]", "complaint[price]") plus "petrol_station_id".
	 */
	public List<Map<String, String>> getComplaints() {
		return Collections.unmodifiableList(new ArrayList<>(mComplaints));
	}

	// routing

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
			String method = exchange.getRequestMethod();
			String[] parts = path.split("/");
			if (path.equals("sessions")) {
				if (requireMethod(exchange, "POST")) {
					handleSessions(exchange);
				}
			} else if (path.equals("petrol_stations")) {
				if (requireMethod(exchange, "GET") && requireSession(exchange)) {
					handlePetrolStations(exchange, parseQuery(exchange.getRequestURI().getRawQuery()));
				}
			} else if (parts.length == 3 && parts[0].equals("petrol_stations") && parts[2].equals("complaints")) {
				if (requireMethod(exchange, "POST") && requireSession(exchange)) {
					String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					handleComplaint(exchange, parts[1], parseQuery(body));
				}
			} else {
				sendError(exchange, 404, "unknown path " + method + " " + exchange.getRequestURI().getPath());
			}
		} catch (IllegalArgumentException e) {
			sendError(exchange, 400, e.getMessage());
		} catch (RuntimeException e) {
			sendError(exchange, 500, String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	private boolean requireMethod(HttpExchange exchange, String method) throws IOException {
		if (exchange.getRequestMethod().equalsIgnoreCase(method)) {
			return true;
		}
		sendError(exchange, 405, "use " + method);
		return false;
	}

	private boolean requireSession(HttpExchange exchange) throws IOException {
		String sessionId = exchange.getRequestHeaders().getFirst(SESSION_HEADER);
		if (sessionId != null && mSessions.contains(sessionId)) {
			return true;
		}
		sendError(exchange, 401, "missing or unknown " + SESSION_HEADER);
		return false;
	}

	// POST sessions

	private void handleSessions(HttpExchange exchange) throws IOException {
		String sessionId = UUID.randomUUID().toString();
		mSessions.add(sessionId);
		byte[] salt = new byte[16];
		mRandom.nextBytes(salt);
		StringBuilder saltHex = new StringBuilder();
		for (byte b : salt) {
			saltHex.append(String.format("%02x", b));
		}
		JsonObject session = new JsonObject();
		session.addProperty("session_id", sessionId);
		session.addProperty("salt", saltHex.toString());
		session.add("versions", mData.getAsJsonArray("versions").deepCopy());
		session.add("messages", mData.getAsJsonArray("messages").deepCopy());
		sendResponse(exchange, session);
	}

	// GET petrol_stations

	private void handlePetrolStations(HttpExchange exchange, Map<String, List<String>> query) throws IOException {
		JsonArray result = new JsonArray();
		List<String> ids = query.get("id");
		if (ids != null) {
			// by id: in the order asked for, unknown ids are skipped
			for (String id : new LinkedHashSet<>(ids)) {
				JsonObject station = mStations.get(id);
				if (station != null) {
					result.add(withDates(station));
				}
			}
			sendResponse(exchange, result);
			return;
		}

		final double[] center;
		if (first(query, "postcode") != null) {
			center = postcodeCentroid(first(query, "postcode"));
		} else if (first(query, "latitude") != null && first(query, "longitude") != null) {
			center = new double[] { number(query, "latitude"), number(query, "longitude") };
		} else {
			throw new IllegalArgumentException("give id[], postcode or latitude/longitude");
		}
		double maxDistance = first(query, "max_distance") != null ? number(query, "max_distance") : DEFAULT_MAX_DISTANCE_KM;
		int limit = first(query, "limit") != null ? (int) number(query, "limit") : Integer.MAX_VALUE;
		List<String> brands = query.get("brand");

		if (center != null) {
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject station : mStations.values()) {
				boolean brandOk = brands == null || containsIgnoreCase(brands, station.get("brand").getAsString());
				if (brandOk && distanceKm(center, station) <= maxDistance) {
					found.add(station);
				}
			}
			found.sort(Comparator.comparingDouble(station -> distanceKm(center, station)));
			for (JsonObject station : found.subList(0, Math.min(Math.max(limit, 0), found.size()))) {
				result.add(withDates(station));
			}
		}
		sendResponse(exchange, result);
	}

	/** The mean position of the stations with this postcode, or null when there are none. */
	private double[] postcodeCentroid(String postcode) {
		double lat = 0;
		double lon = 0;
		int count = 0;
		for (JsonObject station : mStations.values()) {
			if (station.get("postcode").getAsString().equals(postcode)) {
				JsonArray location = station.getAsJsonArray("location");
				lon += location.get(0).getAsDouble();
				lat += location.get(1).getAsDouble();
				count++;
			}
		}
		return count == 0 ? null : new double[] { lat / count, lon / count };
	}

	/** Great-circle distance in km from {latitude, longitude} to the station. */
	private static double distanceKm(double[] center, JsonObject station) {
		JsonArray location = station.getAsJsonArray("location");
		return distanceKm(center[0], center[1], location.get(1).getAsDouble(), location.get(0).getAsDouble());
	}

	/** Great-circle distance in km (haversine). */
	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** A copy of the station whose prices carry "date" (now minus "minutes_ago") instead. */
	private JsonObject withDates(JsonObject station) {
		JsonObject copy = station.deepCopy();
		ZonedDateTime now = ZonedDateTime.now(ZONE).truncatedTo(ChronoUnit.SECONDS);
		for (Map.Entry<String, JsonElement> fuel : copy.getAsJsonObject("latest_fuel_prices").entrySet()) {
			JsonObject price = fuel.getValue().getAsJsonObject();
			JsonElement minutesAgo = price.remove("minutes_ago");
			long minutes = minutesAgo != null ? minutesAgo.getAsLong() : 0;
			price.addProperty("date", ISO.format(now.minusMinutes(minutes)));
		}
		return copy;
	}

	// POST petrol_stations/{id}/complaints

	private void handleComplaint(HttpExchange exchange, String stationId, Map<String, List<String>> form) throws IOException {
		if (!mStations.containsKey(stationId)) {
			sendError(exchange, 404, "unknown petrol station " + stationId);
			return;
		}
		String type = first(form, "complaint[complaint_type]");
		if (type == null || type.isEmpty()) {
			throw new IllegalArgumentException("complaint[complaint_type] is missing");
		}
		Map<String, String> complaint = new LinkedHashMap<>();
		for (Map.Entry<String, List<String>> field : form.entrySet()) {
			complaint.put(field.getKey(), field.getValue().get(field.getValue().size() - 1));
		}
		complaint.put("petrol_station_id", stationId);
		mComplaints.add(Collections.unmodifiableMap(complaint));

		JsonObject answer = new JsonObject();
		answer.addProperty("_id", UUID.randomUUID().toString());
		answer.addProperty("petrol_station_id", stationId);
		answer.addProperty("complaint_type", type);
		answer.addProperty("created_at", ISO.format(ZonedDateTime.now(ZONE)));
		sendResponse(exchange, answer);
	}

	// helpers

	/**
	 * Parses a query string or form body. Keys lose any trailing "[]" (android-async-http 1.4.4
	 * turns the app's list key "id[]" into "id[][]"), so "id[]=a&id%5B%5D=b" gives id=[a, b].
	 */
	static Map<String, List<String>> parseQuery(String raw) {
		Map<String, List<String>> params = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return params;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			while (key.endsWith("[]")) {
				key = key.substring(0, key.length() - 2);
			}
			params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
		}
		return params;
	}

	private static String first(Map<String, List<String>> params, String key) {
		List<String> values = params.get(key);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	private static double number(Map<String, List<String>> params, String key) {
		try {
			return Double.parseDouble(first(params, key));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(key + " is not a number");
		}
	}

	private static boolean containsIgnoreCase(List<String> values, String value) {
		for (String v : values) {
			if (v.equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	private void sendResponse(HttpExchange exchange, JsonElement response) throws IOException {
		JsonObject body = new JsonObject();
		body.add("response", response);
		send(exchange, 200, body);
	}

	private void sendError(HttpExchange exchange, int status, String message) throws IOException {
		JsonObject body = new JsonObject();
		body.addProperty("error", message);
		send(exchange, status, body);
	}

	private void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
		byte[] bytes = mGson.toJson(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Starts on the port in args[0] (default 0), prints the base URL and keeps running. */
	public static void main(String[] args) throws IOException, InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		FuelPriceServer server = start(port);
		System.out.println(server.getBaseUrl());
		Thread.currentThread().join();
	}
}
