// Stand-in for the web sources that the app names, which are gone: one small HTTP server on this
// machine that the app reaches as its HTTP proxy (http.proxyHost/http.proxyPort), answering by each
// request's host and path from the song catalogue in stubs/catalogue.tsv. Requests come in through
// a relay that takes a path in raw UTF-8, as a real web server does.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class WebServer {
	static class Song {
		int id;
		String title, artist, album, lyrics, hulkshareFile;
		Set<String> sources, charts;
		Set<String> words;
	}

	static final Pattern FILE = Pattern.compile(".*/(\\d+)\\.mp3$");
	static final Pattern HULKSHARE_LINK = Pattern.compile("/ap-hs(\\d+)/.*");
	private static HttpServer server;
	private static ServerSocket relay;
	private static List<Song> catalogue;

	/** Starts the server and its relay once and points the JVM's HTTP proxy at the relay; returns its port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			catalogue = load();
			Executor threads = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "web stand-in");
				t.setDaemon(true);
				return t;
			});
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", WebServer::handle);
			server.setExecutor(threads);
			server.start();
			relay = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			threads.execute(() -> accept(threads));
		}
		int port = relay.getLocalPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	/**
	 * Joins each connection to the relay with one to the server. The server reads a request line as
	 * ISO-8859-1, where the bytes of raw UTF-8 are control characters or other letters, so the relay
	 * writes each such byte of a request as %XX, which the handlers decode as UTF-8.
	 */
	static void accept(Executor threads) {
		while (true) {
			try {
				Socket client = relay.accept();
				Socket inner = new Socket("127.0.0.1", server.getAddress().getPort());
				threads.execute(() -> copy(client, inner, true));
				threads.execute(() -> copy(inner, client, false));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Copies from one socket to the other until either closes, then closes both. */
	static void copy(Socket from, Socket to, boolean escape) {
		try (from; to) {
			InputStream in = from.getInputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int i = 0; i < n; i++) {
					if (escape && buf[i] < 0) {
						out.writeBytes(String.format("%%%02X", buf[i] & 0xFF).getBytes(StandardCharsets.US_ASCII));
					} else {
						out.write(buf[i]);
					}
				}
				out.writeTo(to.getOutputStream());
			}
		} catch (IOException e) {
			// the other side closed the connection
		}
	}

	static List<Song> load() throws IOException {
		List<Song> songs = new ArrayList<Song>();
		for (String line : Files.readAllLines(Paths.get("stubs", "catalogue.tsv"), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split("\t");
			Song s = new Song();
			s.id = Integer.parseInt(f[0]);
			s.title = f[1];
			s.artist = f[2];
			s.album = f[3];
			s.sources = new HashSet<String>(Arrays.asList(f[4].split(",")));
			s.charts = new HashSet<String>(Arrays.asList(f[5].split(",")));
			s.lyrics = f[6];
			s.hulkshareFile = f.length > 7 ? f[7] : s.artist + " - " + s.title + ".mp3";
			s.words = words(s.title + " " + s.artist + " " + s.album);
			songs.add(s);
		}
		return songs;
	}

	/** Lower-cased words: runs of letters and digits. */
	static Set<String> words(String text) {
		Set<String> words = new HashSet<String>();
		for (String w : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
			if (!w.isEmpty()) {
				words.add(w);
			}
		}
		return words;
	}

	/** The songs of source that hold every word of the query, in catalogue order. */
	static List<Song> search(String source, String query) {
		Set<String> wanted = words(query);
		List<Song> found = new ArrayList<Song>();
		for (Song s : catalogue) {
			if (!wanted.isEmpty() && (source == null || s.sources.contains(source)) && s.words.containsAll(wanted)) {
				found.add(s);
			}
		}
		return found;
	}

	static Song byId(String id) {
		for (Song s : catalogue) {
			if (String.valueOf(s.id).equals(id)) {
				return s;
			}
		}
		return null;
	}

	static Map<String, String> params(URI uri) {
		Map<String, String> params = new HashMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
				}
			}
		}
		return params;
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** Characters that HTML needs as entities; non-ASCII as numeric ones. */
	static String html(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&#39;"); break;
			default:
				if (c > 127) {
					b.append("&#").append((int) c).append(';');
				} else {
					b.append(c);
				}
			}
		}
		return b.toString();
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			String path = uri.getRawPath();
			Matcher file = FILE.matcher(path);
			Matcher hulkshareLink = HULKSHARE_LINK.matcher(path);
			if (host.endsWith("xiami.com") && path.startsWith("/app/nineteen/search/key/")) {
				xiamiSearch(ex, path);
			} else if (host.endsWith("xiami.com") && path.startsWith("/app/android/song/id/")) {
				Song s = byId(path.substring("/app/android/song/id/".length()));
				if (s == null || !s.sources.contains("xiami")) {
					send(ex, 404, "text/plain", "no such song");
				} else {
					send(ex, 200, "application/json", "{\"song\":{\"song_id\":\"" + s.id
							+ "\",\"song_location\":\"http://m1.xiami.net/song/" + s.id + ".mp3\"}}");
				}
			} else if (host.endsWith("hulkshare.com") && path.equals("/search.php")) {
				hulkshareSearch(ex, params(uri));
			} else if (host.endsWith("hulkshare.com") && hulkshareLink.matches()) {
				Song s = byId(hulkshareLink.group(1));
				if (s == null || !s.sources.contains("hulkshare")) {
					send(ex, 404, "text/plain", "no such song");
				} else {
					ex.getResponseHeaders().set("Location", "http://dl.hulkshare.com/song/" + s.id + ".mp3");
					send(ex, 302, "text/plain", "");
				}
			} else if (host.endsWith("mp3poisk.net") && !file.matches()) {
				mp3poiskSearch(ex, path);
			} else if (host.equals("music.baidu.com") && path.equals("/search/lrc")) {
				lyrics(ex, params(uri).get("key"));
			} else if (host.equals("ws.audioscrobbler.com") && path.startsWith("/2.0")) {
				lastFm(ex, params(uri));
			} else if (host.equals("charts.example")) {
				chart(ex, path);
			} else if (path.endsWith(".png")) {
				image(ex, path);
			} else if (file.matches() && byId(file.group(1)) != null) {
				Song s = byId(file.group(1));
				ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
				byte[] body = songFile(s);
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			} else {
				send(ex, 404, "text/plain", "not found: " + uri);
			}
		} finally {
			ex.close();
		}
	}

	/** A song's file: its tag line repeated to 16 KiB. */
	static byte[] songFile(Song s) {
		// The body is a text line repeated to 16 KiB and sent as audio/mpeg, though it holds no
		// MPEG audio that a real player could decode.
		byte[] line = (s.id + " " + s.title + " - " + s.artist + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] body = new byte[16 * 1024];
		for (int i = 0; i < body.length; i++) {
			body[i] = line[i % line.length];
		}
		return body;
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
		}
	}

	/** /app/nineteen/search/key/KEYWORD/page/N: 8 a page. */
	static void xiamiSearch(HttpExchange ex, String path) throws IOException {
		String[] parts = path.substring("/app/nineteen/search/key/".length()).split("/page/");
		List<Song> found = search("xiami", decode(parts[0]));
		int page = Integer.parseInt(parts[1]);
		StringBuilder b = new StringBuilder("{\"results\":[");
		for (int i = (page - 1) * 8; i >= 0 && i < Math.min(found.size(), page * 8); i++) {
			Song s = found.get(i);
			b.append(i > (page - 1) * 8 ? "," : "").append("{\"song_id\":\"").append(s.id)
					.append("\",\"song_name\":\"").append(encode(html(s.title)))
					.append("\",\"artist_name\":\"").append(encode(html(s.artist)))
					.append("\",\"album_name\":\"").append(encode(html(s.album))).append("\"}");
		}
		send(ex, 200, "application/json", b.append("]}").toString());
	}

	/** /search.php?q=&p=: 25 a page, with Previous and Next links. */
	static void hulkshareSearch(HttpExchange ex, Map<String, String> params) throws IOException {
		String q = params.get("q") == null ? "" : params.get("q");
		int page = params.get("p") == null ? 1 : Integer.parseInt(params.get("p"));
		List<Song> found = search("hulkshare", q);
		StringBuilder b = new StringBuilder("<html><body>\n");
		for (int i = (page - 1) * 25; i < Math.min(found.size(), page * 25); i++) {
			Song s = found.get(i);
			b.append("<div class=\"searchResultsItem\"><div class=\"resTP\"><a href=\"/user/uploader\">uploader</a> ")
					.append("<a href=\"/hs").append(s.id).append("\">").append(html(s.title)).append("</a> ")
					.append("<a href=\"/hs").append(s.id).append("/download\">Download</a></div>")
					.append("<font class=\"filename\">Filename: ").append(html(s.hulkshareFile)).append("</font>")
					.append("<span class=\"vidDuration\">").append(duration(s)).append("</span></div>\n");
		}
		String link = "search.php?q=" + html(q.replace(' ', '+')) + "&amp;p=";
		b.append("<div class=\"nhsNavigation\">");
		if (page > 1) {
			b.append("<a href=\"").append(link).append(page - 1).append("\">Previous</a> ");
		}
		if (found.size() > page * 25) {
			b.append("<a href=\"").append(link).append(page + 1).append("\">Next</a>");
		}
		send(ex, 200, "text/html", b.append("</div>\n</body></html>").toString());
	}

	/** /KEYWORD-WITH-HYPHENS[/N]: 25 a page, one pagination item a page. */
	static void mp3poiskSearch(HttpExchange ex, String path) throws IOException {
		String[] parts = decode(path.substring(1)).split("/");
		int page = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
		List<Song> found = search("mp3poisk", parts[0].replace('-', ' '));
		StringBuilder b = new StringBuilder("<html><body>\n<ul class=\"results\">\n<li>Found ")
				.append(found.size()).append(" songs</li>\n");
		for (int i = (page - 1) * 25; i < Math.min(found.size(), page * 25); i++) {
			Song s = found.get(i);
			b.append("<li class=\"song-holder\"><a class=\"playlink\" href=\"http://www.mp3poisk.net/download/")
					.append(s.id).append(".mp3\">play</a> <span class=\"title\">").append(html(s.title))
					.append("</span> <span class=\"artist\">").append(html(s.artist))
					.append("</span> <a class=\"album-link no-ajax\" href=\"http://www.mp3poisk.net/album/")
					.append(encode(s.album)).append("\">").append(html(s.album)).append(" г.</a> ")
					.append("<span class=\"duration\">").append(duration(s)).append("</span></li>\n");
		}
		b.append("</ul>\n<div class=\"pagination\"><ul class=\"inline\">\n");
		for (int p = 1; p <= (found.size() + 24) / 25; p++) {
			b.append("<li>").append(p).append("</li>\n");
		}
		send(ex, 200, "text/html", b.append("</ul></div>\n</body></html>").toString());
	}

	static String duration(Song s) {
		int seconds = 150 + s.id * 7;
		return seconds / 60 + ":" + String.format("%02d", seconds % 60);
	}

	/** The lyric page of the song whose title and artist hold every word of key. */
	static void lyrics(HttpExchange ex, String key) throws IOException {
		Set<String> wanted = words(key == null ? "" : key);
		StringBuilder b = new StringBuilder("<html><body>\n");
		for (Song s : catalogue) {
			if (!wanted.isEmpty() && words(s.title + " " + s.artist).containsAll(wanted)) {
				b.append("<div class=\"lrc-content\"><p>").append(html(s.lyrics).replace(" / ", "<br/>"))
						.append("</p></div>\n");
				break;
			}
		}
		send(ex, 200, "text/html", b.append("</body></html>").toString());
	}

	/** album.getinfo and artist.getimages, with an image address for a known album or artist. */
	static void lastFm(HttpExchange ex, Map<String, String> params) throws IOException {
		// Any api_key is ignored, while the Last.fm API refuses a request without a valid one.
		String artist = params.getOrDefault("artist", "");
		String album = params.get("album");
		for (Song s : catalogue) {
			if (!s.artist.equalsIgnoreCase(artist)) {
				continue;
			}
			if ("album.getinfo".equals(params.get("method")) && s.album.equalsIgnoreCase(album)) {
				send(ex, 200, "text/xml", "<lfm status=\"ok\"><album><name>" + html(s.album) + "</name><artist>"
						+ html(s.artist) + "</artist><image size=\"extralarge\">http://userserve-ak.last.fm/serve/252/"
						+ encode(s.artist + " " + s.album) + ".png</image></album></lfm>");
				return;
			}
			if ("artist.getimages".equals(params.get("method"))) {
				send(ex, 200, "text/xml", "<lfm status=\"ok\"><images artist=\"" + html(s.artist) + "\"><image><sizes>"
						+ "<size name=\"extralarge\" width=\"252\" height=\"252\">http://userserve-ak.last.fm/serve/252/"
						+ encode(s.artist) + ".png</size></sizes></image></images></lfm>");
				return;
			}
		}
		send(ex, 200, "text/xml", "<lfm status=\"failed\"><error code=\"6\">Not found</error></lfm>");
	}

	/** A small solid PNG whose colour comes from its name. */
	static void image(HttpExchange ex, String path) throws IOException {
		// Every .png path gets a one-colour 16 by 16 image, where a real image host returns the
		// picture stored at that address.
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Color color = new Color(path.hashCode() & 0xFFFFFF);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				img.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, png.size());
		ex.getResponseBody().write(png.toByteArray());
	}

	/** A chart page: its songs in catalogue order, one "title TAB artist" line each. */
	static void chart(HttpExchange ex, String path) throws IOException {
		String[] segments = path.split("/");
		String name = segments[segments.length - 1];
		StringBuilder b = new StringBuilder();
		for (Song s : catalogue) {
			if (s.charts.contains(name)) {
				b.append(s.title).append('\t').append(s.artist).append('\n');
			}
		}
		send(ex, b.length() == 0 ? 404 : 200, "text/plain", b.toString());
	}
}
