package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the usage-report collector that the report agent posts to
 * (https://collector.mobile.cnzz.com, pointed at this machine by stubs/hosts), on 127.0.0.1:443
 * with the self-signed certificate that the build makes (app/target/collector.p12). It decodes
 * each report's Msg field (URL-encoded base64 of deflated JSON), keeps the reports, and answers
 * {"UID": n}: a new UID for a report with UID 0, else the report's own.
 */
public class Collector {
	private final HttpsServer server;
	private final List<JSONObject> reports = new ArrayList<>();
	private int lastUid;

	public Collector(String keyStore, String password, int port) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::collect);
		server.start();
	}

	/** The collector on port 443 with the build's key store (paths from the app module). */
	public static Collector start() throws Exception {
		return new Collector("target/collector.p12", "collector", 443);
	}

	public void stop() {
		server.stop(0);
	}

	/** The decoded reports received, oldest first. */
	public synchronized List<JSONObject> reports() {
		return new ArrayList<>(reports);
	}

	private void collect(HttpExchange ex) throws IOException {
		byte[] answer;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			String msg = URLDecoder.decode(body.substring(body.indexOf("Msg=") + 4), "UTF-8");
			InflaterInputStream in = new InflaterInputStream(
					new java.io.ByteArrayInputStream(Base64.getDecoder().decode(msg)));
			JSONObject report = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			int uid;
			synchronized (this) {
				reports.add(report);
				uid = report.getInt("UID") == 0 ? ++lastUid + 1000 : report.getInt("UID");
			}
			answer = ("{\"UID\":" + uid + "}").getBytes("UTF-8");
			ex.sendResponseHeaders(200, answer.length);
		} catch (Exception e) {
			answer = ("bad report: " + e).getBytes("UTF-8");
			ex.sendResponseHeaders(400, answer.length);
		}
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer);
		}
	}
}
