/*
 * Stand-in for the travel agency's API server. A small HTTP server on the JDK's
 * com.sun.net.httpserver that reads its catalogue from a JSON data file and answers the calls the
 * app makes: GET {method}?{params}&session_token=T (the contact form as a POST of form fields),
 * replying {"status": "ok"|"error", "error": {"code", "description"}, "result": ...}. It issues and
 * checks session tokens, filters countries, concepts and hotels by city, country, place, category,
 * food, concept and keyword, pages search results, looks things up by id, records contact form
 * posts and push ids for tests, and serves a small solid-colour PNG for every image URL it hands
 * out (http://localhost:PORT/image/{name}.png?w=..&h=..).
 *
 * Settings: system property "coral.port" (default 8089) and "coral.data" (default
 * stubs/data/coral-data.json, resolved against the working directory).
 */
package com.elnotor.coral.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class CoralStubServer {

	public static final String PORT_PROPERTY = "coral.port";
	public static final String DATA_PROPERTY = "coral.data";
	public static final int DEFAULT_PORT = 8089;
	public static final String DEFAULT_DATA = "stubs/data/coral-data.json";

	private static final int ERROR_BAD_PARAMETER = 400;
	private static final int ERROR_TOKEN = 401;
	private static final int ERROR_NOT_FOUND = 404;

	// Size of an image whose URL carries no size (the full-size hotel photos).
	private static final int DEFAULT_IMAGE_WIDTH = 640;
	private static final int DEFAULT_IMAGE_HEIGHT = 480;

	private static final String[] CONTACT_FIELDS = { "name", "surname", "patronymic", "sex", "birthday", "address", "phone", "email", "time_from", "time_to" };

	private final JsonObject mData;
	private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom mRandom = new SecureRandom();
	private final Set<String> mTokens = Collections.synchronizedSet(new HashSet<String>());
	private final List<Map<String, String>> mContactPosts = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<String> mPushIds = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer mServer;
	private String mBaseUrl;

	private CoralStubServer(JsonObject data) {
		mData = data;
	}

	/**
	 * Starts a server with the settings: port from "coral.port", data file from "coral.data".
	 */
	public static CoralStubServer start() throws IOException {
		int port = Integer.parseInt(System.getProperty(PORT_PROPERTY, Integer.toString(DEFAULT_PORT)));
		File dataFile = new File(System.getProperty(DATA_PROPERTY, DEFAULT_DATA)).getAbsoluteFile();
		return start(port, dataFile);
	}

	/**
	 * Reads the data file and listens on localhost at port (0 picks a free port, see getPort).
	 */
	public static CoralStubServer start(int port, File dataFile) throws IOException {
		JsonObject data;
		Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8);
		try {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		} finally {
			reader.close();
		}
		final CoralStubServer server = new CoralStubServer(data);
		server.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				server.handle(exchange);
			}
		});
		server.mServer.start();
		server.mBaseUrl = "http://localhost:" + server.getPort() + "/";
		return server;
	}

	public void stop() {
		mServer.stop(0);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/**
	 * Accepted contact form posts in arrival order, each the ten form fields as sent.
	 */
	public List<Map<String, String>> getContactPosts() {
		synchronized (mContactPosts) {
			return new ArrayList<Map<String, String>>(mContactPosts);
		}
	}

	/**
	 * Registration ids received by push, in arrival order.
	 */
	public List<String> getPushIds() {
		synchronized (mPushIds) {
			return new ArrayList<String>(mPushIds);
		}
	}

	public static void main(String[] args) throws IOException {
		CoralStubServer server = start();
		System.out.println("Coral stub API server listening on " + server.mBaseUrl);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = parseParameters(exchange.getRequestURI().getRawQuery());
			if ("POST".equalsIgnoreCase(exchange.getRequestMethod()))
				params.putAll(parseParameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			if (path.startsWith("/image/")) {
				sendImage(exchange, path.substring("/image/".length()), params);
				return;
			}
			String method = path.substring(1);
			if (method.endsWith("/"))
				method = method.substring(0, method.length() - 1);
			JsonObject reply;
			try {
				reply = ok(call(method, params));
			} catch (ApiException e) {
				reply = error(e.mCode, e.getMessage());
			}
			send(exchange, "application/json; charset=utf-8", mGson.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private JsonElement call(String method, Map<String, String> params) throws ApiException {
		if (method.equals("session"))
			return session();
		String token = params.get("session_token");
		if (token == null || !mTokens.contains(token))
			throw new ApiException(ERROR_TOKEN, token == null ? "Missing session_token" : "Unknown session_token");
		if (method.equals("cities"))
			return cities();
		if (method.equals("countries"))
			return countries(params);
		if (method.equals("concept"))
			return concepts(params);
		if (method.equals("country"))
			return country(params);
		if (method.equals("place"))
			return place(params);
		if (method.equals("food"))
			return mData.getAsJsonArray("foods");
		if (method.equals("search"))
			return search(params);
		if (method.equals("hotelsofday"))
			return hotelsOfDay(params);
		if (method.equals("hotel"))
			return hotel(params);
		if (method.equals("contacts"))
			return mData.getAsJsonArray("contacts");
		if (method.equals("contact"))
			return contact(params);
		if (method.equals("push"))
			return push(params);
		throw new ApiException(ERROR_NOT_FOUND, "Unknown method " + method);
	}

	/* Methods */

	private JsonElement session() {
		byte[] bytes = new byte[16];
		mRandom.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes)
			token.append(String.format("%02x", b & 0xff));
		mTokens.add(token.toString());
		JsonObject result = new JsonObject();
		result.addProperty("session_token", token.toString());
		return result;
	}

	private JsonElement cities() {
		JsonArray result = new JsonArray();
		for (JsonElement element : mData.getAsJsonArray("cities")) {
			JsonObject city = element.getAsJsonObject();
			JsonObject item = new JsonObject();
			item.add("id", city.get("id"));
			item.add("name", city.get("name"));
			result.add(item);
		}
		return result;
	}

	/**
	 * The countries of the city id_city (all countries when absent), by their order; flag sized
	 * width_f x height_f, logo width_l x height_l.
	 */
	private JsonElement countries(Map<String, String> params) throws ApiException {
		List<JsonObject> countries = new ArrayList<JsonObject>();
		Integer idCity = optionalId(params, "id_city");
		JsonArray cityCountries = idCity == null ? null : cityList(idCity, "countries");
		for (JsonElement element : mData.getAsJsonArray("countries")) {
			JsonObject country = element.getAsJsonObject();
			if (cityCountries == null || cityCountries.contains(country.get("id")))
				countries.add(country);
		}
		Collections.sort(countries, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Integer.compare(a.get("order").getAsInt(), b.get("order").getAsInt());
			}
		});
		JsonArray result = new JsonArray();
		for (JsonObject country : countries) {
			JsonObject item = new JsonObject();
			item.add("id", country.get("id"));
			item.add("name", country.get("name"));
			item.addProperty("flag", imageUrl(country.get("flag").getAsString(), params.get("width_f"), params.get("height_f")));
			item.addProperty("logo", imageUrl(country.get("logo").getAsString(), params.get("width_l"), params.get("height_l")));
			item.add("description", country.get("summary"));
			item.add("order", country.get("order"));
			result.add(item);
		}
		return result;
	}

	/**
	 * The concepts of the city id_city (all when absent); logo sized width x height.
	 */
	private JsonElement concepts(Map<String, String> params) throws ApiException {
		Integer idCity = optionalId(params, "id_city");
		JsonArray cityConcepts = idCity == null ? null : cityList(idCity, "concepts");
		JsonArray result = new JsonArray();
		for (JsonElement element : mData.getAsJsonArray("concepts")) {
			JsonObject concept = element.getAsJsonObject();
			if (cityConcepts != null && !cityConcepts.contains(concept.get("id")))
				continue;
			JsonObject item = concept.deepCopy();
			item.addProperty("logo", imageUrl(concept.get("logo").getAsString(), params.get("width"), params.get("height")));
			result.add(item);
		}
		return result;
	}

	private JsonElement country(Map<String, String> params) throws ApiException {
		JsonObject country = find("countries", requiredId(params, "countryId"));
		if (country == null)
			throw new ApiException(ERROR_NOT_FOUND, "No country " + params.get("countryId"));
		JsonObject result = new JsonObject();
		result.add("id", country.get("id"));
		result.add("name", country.get("name"));
		result.add("description", country.get("description"));
		result.add("viewport", country.get("viewport"));
		JsonArray places = new JsonArray();
		for (JsonElement element : country.getAsJsonArray("places")) {
			JsonObject place = new JsonObject();
			place.add("id", element.getAsJsonObject().get("id"));
			place.add("name", element.getAsJsonObject().get("name"));
			places.add(place);
		}
		result.add("places", places);
		return result;
	}

	private JsonElement place(Map<String, String> params) throws ApiException {
		int id = requiredId(params, "townId");
		JsonObject place = findPlace(id);
		if (place == null)
			throw new ApiException(ERROR_NOT_FOUND, "No place " + id);
		return place;
	}

	/**
	 * Hotels matching every given filter, page pageNumber (from 1) of count hotels; photos sized
	 * width x height.
	 */
	private JsonElement search(Map<String, String> params) throws ApiException {
		Integer countryId = optionalId(params, "countryId");
		Integer placeId = optionalId(params, "placeId");
		Integer categoryId = optionalId(params, "categoryId");
		Integer foodId = optionalId(params, "foodId");
		Integer conceptId = optionalId(params, "conceptId");
		Integer idCity = optionalId(params, "id_city");
		String keyword = params.get("keyword");
		keyword = keyword == null || keyword.trim().length() == 0 ? null : keyword.trim().toLowerCase(Locale.ROOT);
		JsonArray cityCountries = idCity == null ? null : cityList(idCity, "countries");

		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement element : mData.getAsJsonArray("hotels")) {
			JsonObject hotel = element.getAsJsonObject();
			if (countryId != null && hotel.get("country").getAsInt() != countryId)
				continue;
			if (placeId != null && hotel.get("place").getAsInt() != placeId)
				continue;
			if (categoryId != null && hotel.get("category").getAsInt() != categoryId)
				continue;
			if (foodId != null && !hotel.getAsJsonArray("foods").contains(new JsonPrimitive(foodId)))
				continue;
			if (conceptId != null && !hotel.getAsJsonArray("concepts").contains(new JsonPrimitive(conceptId)))
				continue;
			if (cityCountries != null && !cityCountries.contains(hotel.get("country")))
				continue;
			if (keyword != null && !hotel.get("name").getAsString().toLowerCase(Locale.ROOT).contains(keyword))
				continue;
			found.add(hotel);
		}

		int count = params.get("count") == null ? found.size() : number(params, "count");
		int pageNumber = params.get("pageNumber") == null ? 1 : number(params, "pageNumber");
		if (count < 1 && params.get("count") != null)
			throw new ApiException(ERROR_BAD_PARAMETER, "count must be positive");
		if (pageNumber < 1)
			throw new ApiException(ERROR_BAD_PARAMETER, "pageNumber starts at 1");
		JsonArray hotels = new JsonArray();
		long from = (long) (pageNumber - 1) * count;
		for (long i = from; i < from + count && i < found.size(); i++)
			hotels.add(simpleHotel(found.get((int) i), params));
		JsonObject result = new JsonObject();
		result.add("hotels", hotels);
		return result;
	}

	/**
	 * The offer of the city id_city (the first city's offer when absent); photos sized width x
	 * height.
	 */
	private JsonElement hotelsOfDay(Map<String, String> params) throws ApiException {
		Integer idCity = optionalId(params, "id_city");
		JsonObject offer = null;
		for (JsonElement element : mData.getAsJsonArray("hotels_of_day")) {
			JsonObject candidate = element.getAsJsonObject();
			if (idCity == null || candidate.get("city").getAsInt() == idCity) {
				offer = candidate;
				break;
			}
		}
		if (offer == null)
			throw new ApiException(ERROR_NOT_FOUND, "No hotels of the day for city " + idCity);
		JsonArray hotels = new JsonArray();
		for (JsonElement id : offer.getAsJsonArray("hotels"))
			hotels.add(simpleHotel(find("hotels", id.getAsInt()), params));
		JsonObject result = new JsonObject();
		result.add("hotels", hotels);
		result.add("discount", offer.get("discount"));
		result.add("term_discount", offer.get("term_discount"));
		return result;
	}

	/**
	 * Hotel id with its details; photo thumbs sized width x height, full images without a size.
	 */
	private JsonElement hotel(Map<String, String> params) throws ApiException {
		int id = requiredId(params, "id");
		JsonObject hotel = find("hotels", id);
		if (hotel == null)
			throw new ApiException(ERROR_NOT_FOUND, "No hotel " + id);
		JsonObject result = new JsonObject();
		result.add("id", hotel.get("id"));
		result.add("description", hotel.get("description"));
		result.add("price", hotel.get("price"));
		result.add("link", hotel.get("link"));
		JsonArray foods = new JsonArray();
		for (JsonElement foodId : hotel.getAsJsonArray("foods")) {
			JsonObject food = new JsonObject();
			food.add("name", find("foods", foodId.getAsInt()).get("name"));
			foods.add(food);
		}
		result.add("food", foods);
		result.add("info", hotel.get("info"));
		result.add("detail", hotel.get("detail"));
		JsonArray photos = new JsonArray();
		for (JsonElement name : hotel.getAsJsonArray("photos")) {
			JsonObject photo = new JsonObject();
			photo.addProperty("thumb", imageUrl(name.getAsString(), params.get("width"), params.get("height")));
			photo.addProperty("image", imageUrl(name.getAsString(), null, null));
			photos.add(photo);
		}
		result.add("photo", photos);
		return result;
	}

	/**
	 * Records the form; refused when neither phone nor email holds more than blanks.
	 */
	private JsonElement contact(Map<String, String> params) throws ApiException {
		if (isBlank(params.get("phone")) && isBlank(params.get("email")))
			throw new ApiException(ERROR_BAD_PARAMETER, "Phone or email is required");
		Map<String, String> post = new LinkedHashMap<String, String>();
		for (String field : CONTACT_FIELDS)
			post.put(field, params.get(field));
		mContactPosts.add(Collections.unmodifiableMap(post));
		return new JsonObject();
	}

	private JsonElement push(Map<String, String> params) throws ApiException {
		String registrationId = params.get("registration_id");
		if (isBlank(registrationId))
			throw new ApiException(ERROR_BAD_PARAMETER, "Missing registration_id");
		mPushIds.add(registrationId);
		return new JsonObject();
	}

	/* Data helpers */

	private JsonObject simpleHotel(JsonObject hotel, Map<String, String> params) {
		JsonObject item = new JsonObject();
		item.add("id", hotel.get("id"));
		item.add("name", hotel.get("name"));
		item.add("category", hotel.get("category"));
		item.add("place", findPlace(hotel.get("place").getAsInt()).get("name"));
		item.add("country", find("countries", hotel.get("country").getAsInt()).get("name"));
		item.addProperty("photo", imageUrl(hotel.getAsJsonArray("photos").get(0).getAsString(), params.get("width"), params.get("height")));
		JsonArray concepts = new JsonArray();
		for (JsonElement conceptId : hotel.getAsJsonArray("concepts")) {
			JsonObject concept = new JsonObject();
			concept.add("id", conceptId);
			concept.add("name", find("concepts", conceptId.getAsInt()).get("name"));
			concepts.add(concept);
		}
		item.add("concept", concepts);
		return item;
	}

	private JsonObject find(String list, int id) {
		for (JsonElement element : mData.getAsJsonArray(list))
			if (element.getAsJsonObject().get("id").getAsInt() == id)
				return element.getAsJsonObject();
		return null;
	}

	private JsonObject findPlace(int id) {
		for (JsonElement country : mData.getAsJsonArray("countries"))
			for (JsonElement place : country.getAsJsonObject().getAsJsonArray("places"))
				if (place.getAsJsonObject().get("id").getAsInt() == id)
					return place.getAsJsonObject();
		return null;
	}

	/**
	 * A city's list of country or concept ids; an unknown city has none.
	 */
	private JsonArray cityList(int idCity, String list) {
		JsonObject city = find("cities", idCity);
		return city == null ? new JsonArray() : city.getAsJsonArray(list);
	}

	private String imageUrl(String name, String width, String height) {
		String url = mBaseUrl + "image/" + name + ".png";
		if (width != null && height != null)
			url += "?w=" + width + "&h=" + height;
		return url;
	}

	/* Parameters */

	/**
	 * A filter id: absent, "0" and "-1" mean any (null).
	 */
	private static Integer optionalId(Map<String, String> params, String name) throws ApiException {
		String value = params.get(name);
		if (value == null || value.equals("0") || value.equals("-1"))
			return null;
		return number(params, name);
	}

	private static int requiredId(Map<String, String> params, String name) throws ApiException {
		if (params.get(name) == null)
			throw new ApiException(ERROR_BAD_PARAMETER, "Missing " + name);
		return number(params, name);
	}

	private static int number(Map<String, String> params, String name) throws ApiException {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (NumberFormatException e) {
			throw new ApiException(ERROR_BAD_PARAMETER, "Bad " + name + ": " + params.get(name));
		}
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	private static Map<String, String> parseParameters(String raw) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (raw == null || raw.length() == 0)
			return params;
		for (String pair : raw.split("&")) {
			if (pair.length() == 0)
				continue;
			int sep = pair.indexOf('=');
			String name = sep < 0 ? pair : pair.substring(0, sep);
			String value = sep < 0 ? "" : pair.substring(sep + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	/* Replies */

	private static JsonObject ok(JsonElement result) {
		JsonObject reply = new JsonObject();
		reply.addProperty("status", "ok");
		reply.add("result", result);
		return reply;
	}

	private static JsonObject error(int code, String description) {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("description", description);
		JsonObject reply = new JsonObject();
		reply.addProperty("status", "error");
		reply.add("error", error);
		return reply;
	}

	/**
	 * A PNG of w x h pixels (default 640 x 480) in one colour picked from the name.
	 */
	private void sendImage(HttpExchange exchange, String file, Map<String, String> params) throws IOException {
		String name = file.endsWith(".png") ? file.substring(0, file.length() - 4) : file;
		int width = DEFAULT_IMAGE_WIDTH;
		int height = DEFAULT_IMAGE_HEIGHT;
		try {
			if (params.get("w") != null)
				width = Math.max(1, Integer.parseInt(params.get("w")));
			if (params.get("h") != null)
				height = Math.max(1, Integer.parseInt(params.get("h")));
		} catch (NumberFormatException e) {
			exchange.sendResponseHeaders(400, -1);
			return;
		}
		int hash = name.hashCode();
		int rgb = Color.HSBtoRGB((hash & 0xffff) / 65536f, 0.45f + ((hash >>> 16) & 0xff) / 1024f, 0.85f);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int[] row = new int[width];
		Arrays.fill(row, rgb);
		for (int y = 0; y < height; y++)
			image.setRGB(0, y, width, 1, row, 0, width);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, "image/png", png.toByteArray());
	}

	private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static class ApiException extends Exception {

		private static final long serialVersionUID = 1L;

		private final int mCode;

		ApiException(int code, String description) {
			super(description);
			mCode = code;
		}

	}

}
