package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's own server (app.ixrevia.com and app.sample.example, pointed at this
 * machine by stubs/hosts), on 127.0.0.1:80:
 * /v3/notify.asp tells whether the client's data version differs from the update package served
 * here; /v3/update.zip is that package, zipped from a folder (stubs/update: ixrevia2015.db and
 * file/); /v3/setting.asp and /v3/feedback.asp keep the parameters they receive.
 */
public class AppServer {
	private final HttpServer server;
	private final File packageDir;
	private final String packageVersion;
	private final Map<String, List<Map<String, String>>> received = new LinkedHashMap<>();

	public AppServer(File packageDir, int port) throws Exception {
		this.packageDir = packageDir;
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(packageDir, "ixrevia2015.db"));
				ResultSet rs = db.createStatement().executeQuery("SELECT version FROM config")) {
			packageVersion = rs.getString(1);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/v3/notify.asp", this::notifyUpdate);
		server.createContext("/v3/update.zip", this::sendPackage);
		server.createContext("/v3/setting.asp", this::keep);
		server.createContext("/v3/feedback.asp", this::keep);
		server.start();
	}

	/** The server on port 80 with the package in stubs/update (paths from the app module). */
	public static AppServer start() throws Exception {
		return new AppServer(new File("../stubs/update"), 80);
	}

	public void stop() {
		server.stop(0);
	}

	/** From now on the package's address answers 404. */
	public void withdrawPackage() {
		server.removeContext("/v3/update.zip");
	}

	/** The parameters of each request received on path, oldest first. */
	public synchronized List<Map<String, String>> received(String path) {
		List<Map<String, String>> list = received.get(path);
		return list == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<>(list);
	}

	private void notifyUpdate(HttpExchange ex) throws IOException {
		Map<String, String> params = params(ex);
		boolean differs = !packageVersion.equals(params.get("version"));
		String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/v3/update.zip";
		answer(ex, ("{\"updata\":" + differs + ",\"dataurl\":\"" + url + "\"}").getBytes("UTF-8"));
	}

	/** Sent in 1 KB pieces, 100 ms apart, so that the client's download progress shows. */
	private void sendPackage(HttpExchange ex) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			addToZip(zip, packageDir, "");
		}
		byte[] body = bytes.toByteArray();
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			for (int off = 0; off < body.length; off += 1024) {
				out.write(body, off, Math.min(1024, body.length - off));
				out.flush();
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Files only, with no directory entries, as many zip tools write them. */
	private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				addToZip(zip, f, prefix + f.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
	}

	private void keep(HttpExchange ex) throws IOException {
		Map<String, String> params = params(ex);
		synchronized (this) {
			String path = ex.getRequestURI().getPath();
			if (!received.containsKey(path)) {
				received.put(path, new ArrayList<Map<String, String>>());
			}
			received.get(path).add(params);
		}
		answer(ex, "OK".getBytes("UTF-8"));
	}

	private static Map<String, String> params(HttpExchange ex) throws UnsupportedEncodingException {
		Map<String, String> params = new LinkedHashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return params;
	}

	private static void answer(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
