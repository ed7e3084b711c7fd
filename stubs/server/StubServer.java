// Stand-in for the app's own server, which cannot be had: a small HTTP server on 127.0.0.1 written
// from the app's callers. It serves files from a data folder by URL path, checks POST /login
// against <dataDir>/users.json, stores each multipart POST /message under the upload folder, and
// records the session calls (/analytics/...) in memory and in <uploadDir>/sessions.log.
// Run: java stubs/server/StubServer.java <port> <dataDir> [<uploadDir>]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	/** One stored message: its folder, its text fields and its files (part name to bytes). */
	public record Message(File folder, Map<String, String> fields, Map<String, byte[]> files) {
	}

	private static final Map<String, String> TYPES = Map.of("xml", "application/rss+xml",
			"json", "application/json", "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg",
			"gif", "image/gif", "html", "text/html; charset=UTF-8", "mp3", "audio/mpeg", "mp4", "video/mp4",
			"txt", "text/plain; charset=UTF-8");
	private static final Pattern FLAT_OBJECT = Pattern.compile("\\{[^{}]*\\}");
	private static final Pattern STRING_PAIR = Pattern
			.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	private final File dataDir;
	private final File uploadDir;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final List<String> sessionCalls = Collections.synchronizedList(new ArrayList<>());
	private final List<String> logins = Collections.synchronizedList(new ArrayList<>());
	private final List<Message> messages = Collections.synchronizedList(new ArrayList<>());
	private boolean verbose = false;

	private StubServer(int port, File dataDir, File uploadDir) throws IOException {
		this.dataDir = dataDir.getCanonicalFile();
		this.uploadDir = uploadDir;
		uploadDir.mkdirs();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	/** Starts a server on 127.0.0.1 (port 0 picks a free one; see getPort()). */
	public static StubServer start(int port, File dataDir, File uploadDir) throws IOException {
		StubServer s = new StubServer(port, dataDir, uploadDir);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public File getUploadDir() {
		return uploadDir;
	}

	/** Each session call received, as "path?query", oldest first. */
	public List<String> getSessionCalls() {
		return new ArrayList<>(sessionCalls);
	}

	/** Each login attempt, as "username=true|false" (whether it was authenticated), oldest first. */
	public List<String> getLogins() {
		return new ArrayList<>(logins);
	}

	/** Each stored message, oldest first. */
	public List<Message> getMessages() {
		return new ArrayList<>(messages);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status;
		try {
			if (path.equals("/login")) {
				status = login(ex);
			} else if (path.equals("/message")) {
				status = message(ex);
			} else if (path.equals("/analytics/log_application_new_user")
					|| path.equals("/analytics/log_application_session")) {
				status = session(ex, path);
			} else {
				status = file(ex, path);
			}
		} catch (Exception e) {
			status = 500;
			reply(ex, 500, "text/plain", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
		if (verbose) {
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
		}
	}

	private int file(HttpExchange ex, String path) throws IOException {
		if (!ex.getRequestMethod().equals("GET") && !ex.getRequestMethod().equals("HEAD")) {
			return text(ex, 405, "use GET");
		}
		File f = new File(dataDir, path).getCanonicalFile();
		// users.json holds the passwords that /login checks; it is not served.
		if (!f.toPath().startsWith(dataDir.toPath()) || !f.isFile() || f.equals(new File(dataDir, "users.json"))) {
			return text(ex, 404, "not found: " + path);
		}
		String name = f.getName();
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		byte[] body = ex.getRequestMethod().equals("HEAD") ? null : Files.readAllBytes(f.toPath());
		ex.getResponseHeaders().set("Content-Type", TYPES.getOrDefault(ext, "application/octet-stream"));
		ex.sendResponseHeaders(200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		return 200;
	}

	private int login(HttpExchange ex) throws IOException {
		if (!ex.getRequestMethod().equals("POST")) {
			return text(ex, 405, "use POST");
		}
		Charset cs = charsetOf(ex.getRequestHeaders().getFirst("Content-Type"), StandardCharsets.ISO_8859_1);
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), cs), URLDecoder.decode(pair.substring(eq + 1), cs));
			}
		}
		String username = form.get("username");
		String password = form.get("password");
		boolean ok = username != null && password != null && password.equals(readUsers().get(username));
		logins.add(username + "=" + ok);
		reply(ex, 200, "application/json", ("{\"authenticated\": " + ok + "}").getBytes(StandardCharsets.UTF_8));
		return 200;
	}

	/** users.json: objects each holding "username" and "password" strings. */
	private Map<String, String> readUsers() throws IOException {
		Map<String, String> users = new HashMap<>();
		String json = Files.readString(new File(dataDir, "users.json").toPath());
		Matcher obj = FLAT_OBJECT.matcher(json);
		while (obj.find()) {
			Map<String, String> fields = new HashMap<>();
			Matcher pair = STRING_PAIR.matcher(obj.group());
			while (pair.find()) {
				fields.put(unescape(pair.group(1)), unescape(pair.group(2)));
			}
			if (fields.containsKey("username") && fields.containsKey("password")) {
				users.put(fields.get("username"), fields.get("password"));
			}
		}
		return users;
	}

	private static String unescape(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				switch (n) {
				case 'n': b.append('\n'); break;
				case 't': b.append('\t'); break;
				case 'u': b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
				default: b.append(n);
				}
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	private int message(HttpExchange ex) throws IOException {
		if (!ex.getRequestMethod().equals("POST")) {
			return text(ex, 405, "use POST");
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = param(type, "boundary");
		if (type == null || !type.toLowerCase().startsWith("multipart/form-data") || boundary == null) {
			return text(ex, 400, "multipart/form-data with a boundary expected");
		}
		Map<String, String> fields = new LinkedHashMap<>();
		Map<String, byte[]> files = new LinkedHashMap<>();
		Map<String, String> fileNames = new HashMap<>();
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0) {
				return text(ex, 400, "unterminated multipart body");
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				return text(ex, 400, "part without headers");
			}
			String headers = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
			String disposition = null;
			String partType = null;
			for (String line : headers.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					disposition = line;
				} else if (lower.startsWith("content-type:")) {
					partType = line.substring(line.indexOf(':') + 1).trim();
				}
			}
			String name = param(disposition, "name");
			String fileName = param(disposition, "filename");
			if (name != null && fileName != null) {
				files.put(name, content);
				fileNames.put(name, fileName);
			} else if (name != null) {
				fields.put(name, new String(content, charsetOf(partType, StandardCharsets.UTF_8)));
			}
			pos = next + 2;
		}
		if (fields.getOrDefault("message", "").trim().isEmpty()) {
			return text(ex, 400, "no message text");
		}
		File folder;
		synchronized (messages) {
			int n = messages.size() + 1;
			while ((folder = new File(uploadDir, String.format("message-%04d", n))).exists()) {
				n++; // kept from an earlier run
			}
			folder.mkdirs();
			for (Map.Entry<String, String> f : fields.entrySet()) {
				Files.writeString(new File(folder, safe(f.getKey()) + ".txt").toPath(), f.getValue());
			}
			for (Map.Entry<String, byte[]> f : files.entrySet()) {
				String original = fileNames.get(f.getKey());
				String ext = original.lastIndexOf('.') >= 0 ? original.substring(original.lastIndexOf('.')) : "";
				Files.write(new File(folder, safe(f.getKey()) + safe(ext)).toPath(), f.getValue());
			}
			messages.add(new Message(folder, fields, files));
		}
		return text(ex, 200, "stored " + folder.getName() + ": " + fields.keySet() + " " + files.keySet());
	}

	private int session(HttpExchange ex, String path) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		if (query == null || !query.contains("udid=") || !query.contains("app=")) {
			return text(ex, 400, "udid and app expected");
		}
		String call = path + "?" + query;
		synchronized (sessionCalls) {
			sessionCalls.add(call);
			Files.writeString(new File(uploadDir, "sessions.log").toPath(), Instant.now() + " " + call + "\n",
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		return text(ex, 200, "recorded " + call);
	}

	/** A header parameter such as boundary=... or name="..." (quotes removed), or null. */
	private static String param(String header, String key) {
		if (header == null) {
			return null;
		}
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(header);
		return m.find() ? (m.group(2) != null ? m.group(2) : m.group(1)) : null;
	}

	private static Charset charsetOf(String contentType, Charset fallback) {
		String cs = param(contentType, "charset");
		try {
			return cs == null ? fallback : Charset.forName(cs);
		} catch (Exception e) {
			return fallback;
		}
	}

	private static String safe(String name) {
		return name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static int text(HttpExchange ex, int status, String body) throws IOException {
		reply(ex, status, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
		return status;
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: java stubs/server/StubServer.java <port> <dataDir> [<uploadDir>]");
			System.exit(2);
		}
		File uploads = args.length > 2 ? new File(args[2]) : Files.createTempDirectory("stub-uploads").toFile();
		StubServer s = start(Integer.parseInt(args[0]), new File(args[1]), uploads);
		s.verbose = true;
		System.out.println("Stub server on http://127.0.0.1:" + s.getPort() + "/ serving " + s.dataDir
				+ ", uploads in " + uploads.getAbsolutePath());
	}
}
