// Stand-in for the marketplace API server and for Twitter's API (under /twitter/), used for running
// and testing the app here. Answers are computed from the data file marketplace.xml beside it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The marketplace API on HTTP basic credentials: categories, locations and offers near the asked
 * position within the radius (miles), banners, placeholder images, and the posted ratings, feedback,
 * shares, clicks, calls and views, which it keeps. Under /twitter/ it hands out OAuth tokens and keeps
 * the posted statuses, refusing one over 140 characters with 403.
 * Run: java -cp target/test-classes standin.MarketplaceServer [port]
 */
public class MarketplaceServer implements HttpHandler {

	private final static String CREDENTIALS = "bargainbees:honeycomb";
	private final static int PAGE_SIZE = 10; // a page of locations, and the top offers
	private final static double EARTH_RADIUS_MILES = 3958.8;
	private final static long HOUR = 3600000L;
	private final static List<String> POST_PATHS = Arrays.asList("/ratings.xml", "/feedbacks.xml", "/offer_shares.xml",
			"/api/brand/location_clicks.xml", "/api/brand/offer_clicks.xml", "/api/brand/phone_calls.xml",
			"/api/brand/location_views/bulk_create.xml", "/api/brand/offer_views/bulk_create.xml");
	private final static Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final HttpServer server;
	private final long startedAt = System.currentTimeMillis();
	private final Element data;
	private final Map<String, List<Map<String, String>>> posts = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, String> requestTokens = new HashMap<String, String>();
	private final Set<String> accessTokens = new HashSet<String>();
	private int tokenCount;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
		start(port);
		System.out.println("Marketplace stand-in at http://localhost:" + port);
	}

	public static MarketplaceServer start(int port) throws Exception {
		return new MarketplaceServer(port);
	}

	private MarketplaceServer(int port) throws Exception {
		data = parse(MarketplaceServer.class.getResourceAsStream("marketplace.xml"));
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void stop() {
		server.stop(0);
		((ExecutorService) server.getExecutor()).shutdownNow();
	}

	/**
	 * The fields of each accepted POST to the path (no query), in order: the child elements of an
	 * XML body, or the decoded form fields.
	 */
	public synchronized List<Map<String, String>> posts(String path) {
		List<Map<String, String>> list = posts.get(path);
		return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
	}

	public synchronized void clear() {
		posts.clear();
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		Map<String, String> q = pairs(exchange.getRequestURI().getRawQuery(), "&");
		byte[] body = readAll(exchange.getRequestBody());
		try {
			if (path.endsWith(".xml") && !authorized(exchange)) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Marketplace API\"");
				answer(exchange, 401, "text/plain", "Unauthorized");
			} else if (method.equals("POST") && (POST_PATHS.contains(path) || path.startsWith("/twitter/"))) {
				post(exchange, path, body.length > 0 && body[0] == '<' ? xmlFields(body) : pairs(new String(body, "UTF-8"), "&"));
			} else if (path.startsWith("/images/") && MarketplaceServer.class.getResource(path.substring(1)) != null) {
				answer(exchange, 200, "image/png", readAll(MarketplaceServer.class.getResourceAsStream(path.substring(1))));
			} else if (path.startsWith("/twitter/oauth/authenticate") || path.startsWith("/twitter/oauth/authorize")) {
				authorizePage(exchange, q.get("oauth_token"));
			} else {
				String xml = get(path, q);
				if (xml == null) {
					answer(exchange, 404, "text/plain", "Not found");
				} else {
					answer(exchange, 200, path.endsWith(".xml") ? "application/xml; charset=utf-8" : "text/html; charset=utf-8", xml);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			answer(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	// ---- GET: the feeds the parsers read

	private String get(String path, Map<String, String> q) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		double radius = number(q.get("radius"));
		if (path.equals("/api/brand/categories.xml")) {
			sb.append("<categories>");
			for (Element cat : children(data, "category")) {
				if (!near(q, radius, cat.getAttribute("id"), null).isEmpty()) {
					sb.append("<category>");
					field(sb, "id", cat.getAttribute("id"));
					field(sb, "name", cat.getAttribute("name"));
					field(sb, "parent_id", cat.hasAttribute("parent_id") ? cat.getAttribute("parent_id") : "0");
					field(sb, "display_order", cat.getAttribute("display_order"));
					sb.append("</category>");
				}
			}
			return sb.append("</categories>").toString();
		} else if (path.equals("/locations.xml") || path.equals("/api/brand/locations/local_buzz.xml")) {
			boolean buzz = path.endsWith("local_buzz.xml");
			List<Element> locs = near(q, radius, buzz ? null : q.get("cat"), buzz ? q.get("keyword") : null);
			int from = buzz ? 0 : (q.containsKey("page") ? Integer.parseInt(q.get("page")) - 1 : 0) * PAGE_SIZE;
			sb.append("<locations>");
			for (int i = Math.max(from, 0); i < locs.size() && (buzz || i < from + PAGE_SIZE); i++) {
				location(sb, locs.get(i), q, "true".equals(q.get("includedetails")));
			}
			return sb.append("</locations>").toString();
		} else if (path.matches("/locations/\\d+\\.xml")) {
			Element loc = byId("location", path.substring(11, path.length() - 4));
			return loc == null ? null : location(sb, loc, q, true).toString();
		} else if (path.equals("/api/brand/offers.xml") || path.equals("/api/campaign/offers/time_limited.xml")) {
			boolean timed = path.endsWith("time_limited.xml");
			Map<Element, Double> order = new LinkedHashMap<Element, Double>();
			for (Element loc : near(q, radius, null, null)) {
				for (Element offer : offers(loc)) {
					if (!timed || offer.hasAttribute("ends_in_hours")) {
						order.put(offer, timed ? (double) end(offer) : miles(loc, q));
					}
				}
			}
			List<Element> list = sorted(order);
			sb.append("<offers>");
			for (int i = 0; i < list.size() && (timed || i < PAGE_SIZE); i++) {
				offer(sb, list.get(i), "true".equals(q.get("includedetails")));
			}
			return sb.append("</offers>").toString();
		} else if (path.matches("/offers/\\d+(\\.xml)?")) {
			Element offer = byId("offer", path.replaceAll("\\D", ""));
			if (offer == null) {
				return null;
			} else if (path.endsWith(".xml")) {
				return offer(sb.append("<offers>"), offer, !"true".equals(q.get("nodetails"))).append("</offers>").toString();
			}
			Element loc = (Element) offer.getParentNode();
			return "<html><body><h1>" + escape(offer.getAttribute("headline")) + "</h1><h2>" + escape(offer.getAttribute("subheading"))
					+ "</h2><p>" + escape(offer.getTextContent()) + "</p><p>" + escape(loc.getAttribute("name")) + ", "
					+ escape(loc.getAttribute("address1")) + ", " + escape(attribute(loc, "city")) + "</p></body></html>";
		} else if (path.equals("/banner.xml")) {
			Element cat = byId("category", q.get("cat"));
			Element banner = null;
			for (Element b : children(data, "banner")) {
				String target = b.getAttribute("category");
				if (target.length() == 0 ? banner == null
						: cat != null && (target.equals(cat.getAttribute("id")) || target.equals(cat.getAttribute("parent_id")))) {
					banner = b;
				}
			}
			sb.append("<banner>");
			field(sb, "id", banner.getAttribute("id"));
			field(sb, "name", banner.getAttribute("name"));
			field(sb, "htmltext", banner.getTextContent());
			return sb.append("</banner>").toString();
		}
		return null;
	}

	/**
	 * Locations within the radius of the asked position, nearest first; of the category (or one of its
	 * sub-categories) when given, naming the keyword when given.
	 */
	private List<Element> near(Map<String, String> q, double radius, String category, String keyword) {
		Map<Element, Double> found = new LinkedHashMap<Element, Double>();
		for (Element loc : children(data, "location")) {
			double miles = miles(loc, q);
			String text = (loc.getAttribute("name") + " " + loc.getAttribute("description") + " " + loc.getAttribute("address1") + " "
					+ loc.getAttribute("address2") + " " + loc.getAttribute("group")).toLowerCase(Locale.US);
			boolean inCategory = category == null;
			for (String id : loc.getAttribute("categories").split(" ")) {
				Element cat = byId("category", id);
				inCategory |= id.equals(category) || cat.getAttribute("parent_id").equals(category);
			}
			if (miles <= radius && inCategory && (keyword == null || text.contains(keyword.toLowerCase(Locale.US)))) {
				found.put(loc, miles);
			}
		}
		return sorted(found);
	}

	private StringBuilder location(StringBuilder sb, Element loc, Map<String, String> q, boolean details) {
		sb.append("<location>");
		for (String name : new String[] { "id", "name", "description", "formatted_phone_number", "lat", "lng", "url", "address1",
				"address2", "city", "state", "country", "zip", "click_price", "distance", "icon", "photo", "payment_types",
				"hours_of_operation", "group" }) {
			if (name.equals("distance")) {
				field(sb, name, String.format(Locale.US, "%.2f", miles(loc, q)));
			} else if (details || !name.equals("description") && !name.equals("hours_of_operation")) {
				field(sb, name, attribute(loc, name));
			}
		}
		sb.append("<offers>");
		for (Element offer : offers(loc)) {
			offer(sb, offer, details);
		}
		return sb.append("</offers></location>");
	}

	private StringBuilder offer(StringBuilder sb, Element offer, boolean details) {
		Element loc = (Element) offer.getParentNode();
		long now = System.currentTimeMillis();
		long left = (end(offer) - now + 59999) / 60000;
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		sb.append("<offer>");
		field(sb, "id", offer.getAttribute("id"));
		field(sb, "headline", offer.getAttribute("headline"));
		field(sb, "subheading", offer.getAttribute("subheading"));
		if (details) {
			field(sb, "details", offer.getTextContent().trim());
		}
		field(sb, "offercode", offer.getAttribute("offercode"));
		field(sb, "time_left", left >= 1440 ? count(left / 1440, "day") + " " + count(left / 60 % 24, "hour")
				: count(left / 60, "hour") + " " + count(left % 60, "minute"));
		field(sb, "tz_value", data.getAttribute("tz_value"));
		field(sb, "timed", String.valueOf(offer.hasAttribute("ends_in_hours")));
		field(sb, "active_start_date", day.format(new Date(startedAt - 7 * 24 * HOUR)));
		field(sb, "active_end_date", day.format(new Date(end(offer))));
		if (offer.hasAttribute("imageurl")) {
			field(sb, "imageurl", offer.getAttribute("imageurl"));
		}
		field(sb, "updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(startedAt - 24 * HOUR)));
		field(sb, "location_id", loc.getAttribute("id"));
		field(sb, "location_name", loc.getAttribute("name"));
		field(sb, "lat", loc.getAttribute("lat"));
		field(sb, "lng", loc.getAttribute("lng"));
		field(sb, "click_price", loc.getAttribute("click_price"));
		return sb.append("</offer>");
	}

	/** The location's offers that have not ended. */
	private List<Element> offers(Element loc) {
		List<Element> list = new ArrayList<Element>();
		for (Element offer : children(loc, "offer")) {
			if (end(offer) > System.currentTimeMillis()) {
				list.add(offer);
			}
		}
		return list;
	}

	private long end(Element offer) {
		return startedAt + (offer.hasAttribute("ends_in_hours") ? Long.parseLong(offer.getAttribute("ends_in_hours"))
				: 24 * Long.parseLong(offer.getAttribute("ends_in_days"))) * HOUR;
	}

	/** Haversine distance in miles (the app's radius unit) from the asked lat/lng. */
	private double miles(Element loc, Map<String, String> q) {
		double lat1 = Math.toRadians(number(q.get("lat"))), lat2 = Math.toRadians(number(loc.getAttribute("lat")));
		double dLat = lat2 - lat1, dLng = Math.toRadians(number(loc.getAttribute("lng")) - number(q.get("lng")));
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
	}

	// ---- POST: kept fields, and the answers the app reads

	private void post(HttpExchange exchange, String path, Map<String, String> fields) throws IOException {
		String answer = "";
		int status = 201;
		if (path.startsWith("/twitter/")) {
			Map<String, String> oauth = new HashMap<String, String>(fields);
			String header = exchange.getRequestHeaders().getFirst("Authorization");
			for (Matcher m = OAUTH_PARAM.matcher(header == null ? "" : header); m.find();) {
				oauth.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
			}
			String token = oauth.get("oauth_token");
			status = 200;
			if (path.equals("/twitter/oauth/request_token")) {
				// Request tokens here come from one counter shared with access tokens, as
				// request-1, request-2 and so on, and no OAuth signature or secret is ever
				// checked. Twitter issues random tokens and rejects a request whose signature does
				// not verify.
				String issued = "request-" + ++tokenCount;
				requestTokens.put(issued, oauth.get("oauth_callback"));
				answer = "oauth_token=" + issued + "&oauth_token_secret=secret-" + tokenCount + "&oauth_callback_confirmed=true";
			} else if (path.equals("/twitter/oauth/access_token") && requestTokens.remove(token) != null
					&& ("verifier-" + token).equals(oauth.get("oauth_verifier"))) {
				// Reached only for a known request token, usable once since remove drops it, and
				// only with the verifier verifier-<token> that authorizePage puts in its link. On
				// Twitter the verifier is a random value that comes from the user's approval.
				String issued = ++tokenCount + "-access"; // twitter4j reads the user id before the dash
				accessTokens.add(issued);
				answer = "oauth_token=" + issued + "&oauth_token_secret=secret-" + tokenCount + "&user_id=" + tokenCount
						+ "&screen_name=bargainbees_fan";
			} else if (path.equals("/twitter/statuses/update.json") && accessTokens.contains(token)) {
				String text = fields.get("status");
				if (text.codePointCount(0, text.length()) > 140) {
					status = 403;
					answer = "{\"error\":\"Status is over 140 characters.\",\"request\":\"/1/statuses/update.json\"}";
				} else {
					SimpleDateFormat twitterDate = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
					twitterDate.setTimeZone(TimeZone.getTimeZone("UTC"));
					String created = twitterDate.format(new Date());
					// The status id is the number of statuses kept so far plus one, and the user
					// is always the same fixed account. On Twitter, status ids are large unique
					// numbers and the user is the one the token belongs to.
					answer = "{\"id\":" + (posts(path).size() + 1) + ",\"text\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"")
							.replace("\n", "\\n").replace("\r", "\\r") + "\",\"source\":\"Bargain Bees\",\"created_at\":\"" + created
							+ "\",\"truncated\":false,\"favorited\":false,\"user\":{\"id\":1,\"name\":\"Bargain Bees fan\","
							+ "\"screen_name\":\"bargainbees_fan\",\"created_at\":\"" + created + "\"}}";
				}
			} else {
				status = 401;
				answer = "{\"error\":\"Could not authenticate you.\",\"request\":\"" + path + "\"}";
			}
		} else if (path.equals("/offer_shares.xml")) {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><offer_share>");
			for (Map.Entry<String, String> e : fields.entrySet()) {
				field(sb, e.getKey(), e.getValue());
			}
			field(sb, "mini_offer_url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/offers/" + fields.get("offer_id"));
			answer = sb.append("</offer_share>").toString();
		}
		if (status < 300) {
			synchronized (this) {
				if (!posts.containsKey(path)) {
					posts.put(path, new ArrayList<Map<String, String>>());
				}
				posts.get(path).add(fields);
			}
		}
		answer(exchange, status, path.endsWith(".json") ? "application/json" : path.endsWith(".xml") ? "application/xml" : "text/plain",
				answer);
	}

	private void authorizePage(HttpExchange exchange, String token) throws IOException {
		String callback = requestTokens.get(token);
		if (callback == null) {
			answer(exchange, 401, "text/plain", "Unknown request token");
		} else {
			// Authorizing needs no sign-in or approval here: the page at once links back to the
			// callback with the token and verifier. On Twitter, the user signs in and approves the
			// app first.
			String link = callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=verifier-" + token;
			answer(exchange, 200, "text/html; charset=utf-8", "<html><body><p>Let Bargain Bees post for you?</p><a href=\""
					+ escape(link) + "\">Authorize app</a></body></html>");
		}
	}

	// ---- helpers

	private boolean authorized(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		return header != null && header.startsWith("Basic ")
				&& CREDENTIALS.equals(new String(Base64.getDecoder().decode(header.substring(6).trim())));
	}

	private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
		answer(exchange, status, type, text.getBytes("UTF-8"));
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private Element byId(String tag, String id) {
		boolean offer = tag.equals("offer");
		for (Element e : children(data, offer ? "location" : tag)) {
			for (Element candidate : offer ? children(e, "offer") : Collections.singletonList(e)) {
				if (candidate.getAttribute("id").equals(id)) {
					return candidate;
				}
			}
		}
		return null;
	}

	private String attribute(Element loc, String name) {
		return loc.hasAttribute(name) || !data.hasAttribute(name) ? loc.getAttribute(name) : data.getAttribute(name);
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(tag)) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/** The keys, in their insertion order, sorted (stably) by their values. */
	private static List<Element> sorted(final Map<Element, Double> keys) {
		List<Element> list = new ArrayList<Element>(keys.keySet());
		Collections.sort(list, new Comparator<Element>() {
			public int compare(Element a, Element b) {
				return Double.compare(keys.get(a), keys.get(b));
			}
		});
		return list;
	}

	private static Map<String, String> xmlFields(byte[] body) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (Node n = parse(new ByteArrayInputStream(body)).getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				fields.put(n.getNodeName(), n.getTextContent());
			}
		}
		return fields;
	}

	private static Map<String, String> pairs(String text, String separator) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : text == null ? new String[0] : text.split(separator)) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static Element parse(InputStream in) throws IOException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static double number(String text) {
		return text == null ? 0 : Double.parseDouble(text);
	}

	private static String count(long n, String unit) {
		return n + " " + unit + (n == 1 ? "" : "s");
	}

	private static void field(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
