// Stand-in for the servers the code talks to, on 127.0.0.1:80 (stubs/hosts points their names
// here): the app's feed servers (mobile.celebfeed.example, mobile.videoportal.example,
// mobile.newsportal.example) and the analytics library's ad-events server
// (events.tordara.example). It works on the data in stubs/data:
//   any path     the file of that path under stubs/data (the feeds, the thumbnails)
//   /android/getSearch.php?s=Q           the feeds' items whose title or text holds Q, ignoring case
//   /android/showcomments.php?disqus_id=ID   a small page with the comments of stubs/data/comments/ID.txt
//   POST /adevents   keeps the events JSON it gets and answers with its settings pairs
// It runs inside the JVM that starts it (the tests, the start, the example) and stops with it.
package feedserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedServer {

	private static final Path DATA = Paths.get("stubs", "data").toAbsolutePath().normalize();
	private static final String[] FEEDS = { "video_pp.txt", "video_2013.txt", "videopopular_2013.txt" };

	/** The events JSON of each POST received, in order. */
	public static final List<String> adEventBatches = new CopyOnWriteArrayList<String>();
	/** The settings pairs each ad-events reply carries, first read from stubs/data/adevents_settings.json. */
	public static final Map<String, String> settings = new ConcurrentHashMap<String, String>();

	private static HttpServer server;

	/** Starts the server unless this JVM already runs it. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		JsonObject saved = JsonParser.parseString(read(DATA.resolve("adevents_settings.json"))).getAsJsonObject();
		for (Map.Entry<String, JsonElement> entry : saved.entrySet()) {
			settings.put(entry.getKey(), entry.getValue().getAsString());
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return; // a Robolectric sandbox of this JVM runs it already
		}
		server.createContext("/", FeedServer::file);
		server.createContext("/android/getSearch.php", FeedServer::search);
		server.createContext("/android/showcomments.php", FeedServer::comments);
		server.createContext("/adevents", FeedServer::adEvents);
		server.start();
	}

	private static void file(HttpExchange exchange) throws IOException {
		Path path = DATA.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
		if (!path.startsWith(DATA) || !Files.isRegularFile(path)) {
			reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = path.toString().endsWith(".png") ? "image/png" : "text/plain; charset=utf-8";
		reply(exchange, 200, type, Files.readAllBytes(path));
	}

	private static void search(HttpExchange exchange) throws IOException {
		String query = query(exchange).getOrDefault("s", "").toLowerCase(Locale.ROOT);
		JsonArray found = new JsonArray();
		for (String feed : FEEDS) {
			JsonObject response = JsonParser.parseString(read(DATA.resolve("android/cache/" + feed))).getAsJsonObject();
			for (JsonElement child : response.getAsJsonArray("children")) {
				JsonObject item = child.getAsJsonObject();
				String title = item.get("title").getAsString().toLowerCase(Locale.ROOT);
				String text = item.get("text").getAsString().toLowerCase(Locale.ROOT);
				if (title.contains(query) || text.contains(query)) {
					found.add(item);
				}
			}
		}
		JsonObject result = new JsonObject();
		result.add("children", found);
		reply(exchange, 200, "application/json; charset=utf-8", (result + "\n").getBytes(StandardCharsets.UTF_8));
	}

	private static void comments(HttpExchange exchange) throws IOException {
		String id = query(exchange).getOrDefault("disqus_id", "");
		File file = DATA.resolve("comments").resolve(id.replaceAll("[^0-9A-Za-z_-]", "") + ".txt").toFile();
		StringBuilder page = new StringBuilder("<html><body><h3>Commenti</h3>");
		if (file.isFile()) {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				page.append("<p>").append(line.replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
			}
		} else {
			page.append("<p>Nessun commento</p>");
		}
		page.append("</body></html>");
		reply(exchange, 200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void adEvents(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		try {
			JsonParser.parseString(body).getAsJsonObject();
		} catch (RuntimeException e) {
			reply(exchange, 400, "text/plain", "Bad events JSON".getBytes(StandardCharsets.UTF_8));
			return;
		}
		adEventBatches.add(body);
		JsonObject reply = new JsonObject();
		for (Map.Entry<String, String> entry : settings.entrySet()) {
			reply.addProperty(entry.getKey(), entry.getValue());
		}
		reply(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static String read(Path path) throws IOException {
		return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
