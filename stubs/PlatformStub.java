/*
 * Stand-in for the bank's open platform, which can't be had here: a small working replacement
 * that serves what this SDK calls, on localhost only, using only the JDK. Its registered app and
 * its RSA keys are the project's own test settings and key files. Run it from the project's root:
 *   java stubs/PlatformStub.java [port] [--https]
 * The port defaults to the one in httpClient.baseUrl of the shipped test settings; --https serves
 * HTTPS with the keystore under src/test/resources/tls/ and requires a client certificate.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

public class PlatformStub {

	static final String SETTINGS = "src/main/resources/com/fenrevex/open/resource/fenrevex_open_api_test.properties";
	static final String CERT_DIR = "src/main/resources/com/fenrevex/open/resource/cert/";
	static final String TLS_STORE = "src/test/resources/tls/server.p12";
	static final char[] TLS_PWD = "changeit".toCharArray();
	static final long LIFETIME = 2 * 60 * 60 * 1000L;
	static final String OK = "0";

	/** What was issued, to whom, and until when. */
	static class Issued {
		final String owner;
		final long expires;

		Issued(String owner) {
			this.owner = owner;
			this.expires = System.currentTimeMillis() + LIFETIME;
		}

		boolean valid() {
			return expires > System.currentTimeMillis();
		}
	}

	final Properties settings = loadSettings();
	final PrivateKey privateKey;
	final PublicKey publicKey;
	final SecureRandom random = new SecureRandom();
	final Map<String, String> refreshTokens = new HashMap<>();
	final Map<String, Issued> tokens = new HashMap<>();
	final Map<String, Issued> tickets = new HashMap<>();
	final Map<String, String> ticketOfUser = new HashMap<>();
	final Map<String, String> users = new HashMap<>();
	final Map<String, String[]> accessCodes = new HashMap<>();
	final Map<String, String[]> userTokens = new HashMap<>();

	PlatformStub() throws Exception {
		KeyFactory rsa = KeyFactory.getInstance("RSA");
		privateKey = rsa.generatePrivate(new PKCS8EncodedKeySpec(pem(settings.getProperty("private.encryptCert.path"))));
		publicKey = rsa.generatePublic(new X509EncodedKeySpec(pem(settings.getProperty("pubilc.encryptCert.path"))));
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 && !args[0].startsWith("--") ? Integer.parseInt(args[0]) : defaultPort();
		start(port, Arrays.asList(args).contains("--https"));
		System.out.println("platform replacement listening on localhost:" + port);
	}

	public static int defaultPort() throws Exception {
		return new URL(loadSettings().getProperty("httpClient.baseUrl")).getPort();
	}

	static Properties loadSettings() throws IOException {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(SETTINGS)) {
			settings.load(in);
		}
		return settings;
	}

	/** Starts a replacement on localhost:port, over HTTPS with a required client certificate when https. */
	public static HttpServer start(int port, boolean https) throws Exception {
		PlatformStub stub = new PlatformStub();
		InetSocketAddress address = new InetSocketAddress("localhost", port);
		HttpServer server;
		if (https) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(TLS_STORE)) {
				store.load(in, TLS_PWD);
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, TLS_PWD);
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(store);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
			HttpsServer httpsServer = HttpsServer.create(address, 0);
			httpsServer.setHttpsConfigurator(new HttpsConfigurator(context) {
				@Override
				public void configure(HttpsParameters params) {
					SSLParameters parameters = getSSLContext().getDefaultSSLParameters();
					parameters.setNeedClientAuth(true);
					params.setSSLParameters(parameters);
				}
			});
			server = httpsServer;
		} else {
			server = HttpServer.create(address, 0);
		}
		server.createContext("/", stub::handle);
		server.start();
		return server;
	}

	void handle(HttpExchange exchange) throws IOException {
		String reply;
		try {
			Map<String, String> p = params(exchange);
			String path = exchange.getRequestURI().getPath();
			switch (path) {
			case "/oauth/token":
				reply = token(p);
				break;
			case "/ticket":
				reply = ticket(p);
				break;
			case "/verify":
				reply = verify(p);
				break;
			case "/verifyTicket":
				Issued issued = tickets.get(p.get("par"));
				reply = issued != null && issued.valid() && issued.owner.equals(p.get("app_id")) ? ok()
						: answer("invalid_ticket", "not a valid ticket of this app");
				break;
			case "/ZUELA00/ELA3001":
			case "/ZUELA00/ELA3002":
				reply = business(path.substring(path.lastIndexOf('/') + 1), p);
				break;
			case "/ac":
				String code = random();
				accessCodes.put(code, new String[] { p.get("customer_id"), p.get("merchant_id"), p.get("bank_id") });
				reply = ok("access_code", code);
				break;
			case "/accessToken":
				reply = userToken(p);
				break;
			case "/info":
				String[] user = userTokens.get(p.get("access_token"));
				reply = user == null ? answer("invalid_token", "unknown access_token")
						: ok("customer_id", user[0], "merchant_id", user[1], "bank_id", user[2]);
				break;
			default:
				reply = answer("not_found", "no such service: " + path);
			}
		} catch (Exception e) {
			reply = answer("invalid_request", "unreadable request: " + e);
		}
		byte[] body = reply.getBytes(StandardCharsets.US_ASCII);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	String token(Map<String, String> p) {
		String app;
		String refresh = p.get("refresh_token");
		if ("client_credentials".equals(p.get("grant_type"))) {
			app = p.get("client_id");
			if (app == null || !app.equals(settings.getProperty("appId"))
					|| !settings.getProperty("secret").equals(p.get("client_secret"))) {
				return answer("invalid_client", "unknown client_id or wrong client_secret");
			}
			refresh = random();
			refreshTokens.put(refresh, app);
		} else if ("refresh_token".equals(p.get("grant_type"))) {
			app = refreshTokens.get(refresh);
			if (app == null) {
				return answer("invalid_grant", "unknown refresh_token");
			}
		} else {
			return answer("unsupported_grant_type", "grant_type must be client_credentials or refresh_token");
		}
		String token = random();
		Issued issued = new Issued(app);
		tokens.put(token, issued);
		return ok("access_token", token, "refresh_token", refresh, "expires_date", date(issued.expires));
	}

	String ticket(Map<String, String> p) {
		Issued token = tokens.get(p.get("access_token"));
		if (token == null || !token.valid()) {
			return answer("invalid_token", "unknown or expired access_token");
		}
		String ticket = random();
		Issued issued = new Issued(p.get("app_id"));
		tickets.put(ticket, issued);
		ticketOfUser.put(p.get("app_id") + "/" + p.get("user_id"), ticket);
		return ok("ticket", ticket, "expires_date", date(issued.expires));
	}

	/** The signature: the values and the ticket, sorted, joined, SHA-1, upper-case hex. */
	String verify(Map<String, String> p) throws Exception {
		String ticket = ticketOfUser.get(p.get("app_id") + "/" + p.get("user_id"));
		if (ticket == null) {
			return answer("invalid_ticket", "no ticket issued to this app_id and user_id");
		}
		List<String> values = new ArrayList<>();
		for (String key : new String[] { "app_id", "user_id", "access_token", "nonce" }) {
			if (p.get(key) != null) {
				values.add(p.get(key));
			}
		}
		values.add(ticket);
		Collections.sort(values);
		StringBuilder sign = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(String.join("", values).getBytes(StandardCharsets.UTF_8))) {
			sign.append(String.format("%02X", b));
		}
		return sign.toString().equals(p.get("signature")) ? ok() : answer("invalid_signature", "signature does not match");
	}

	/** Mode 1: jsonData and signature; mode 2: ver, alg and enc_data. */
	String business(String bizKey, Map<String, String> p) throws Exception {
		String json;
		if (p.containsKey("jsonData")) {
			String jsonData = p.get("jsonData");
			int length = Integer.parseInt(jsonData.substring(1, 5));
			json = decrypt(jsonData.substring(5, 5 + length), jsonData.substring(5 + length));
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(publicKey);
			signature.update(json.getBytes(StandardCharsets.UTF_8));
			if (!signature.verify(Base64.getDecoder().decode(p.get("signature")))) {
				return answer("invalid_signature", "signature does not match");
			}
		} else {
			json = decrypt(p.get("alg").substring(1), p.get("enc_data"));
		}
		String nonce = field(json, "nonce_str");
		Issued token = tokens.get(field(json, "access_token"));
		if (token == null || !token.valid()) {
			return answer("invalid_token", "unknown or expired access_token", "nonce_str", nonce);
		}
		if (!bizKey.equals(field(json, "bizKey"))) {
			return answer("invalid_bizKey", "bizKey is not " + bizKey, "nonce_str", nonce);
		}
		String data = new String(Base64.getDecoder().decode(field(json, "data")), StandardCharsets.UTF_8);
		String openId = field(data, "openId");
		if (openId == null) {
			return answer("invalid_data", "data holds no openId", "nonce_str", nonce);
		}
		String key = token.owner + "/" + openId;
		if ("ELA3001".equals(bizKey)) {
			users.put(key, data);
		} else if (!users.containsKey(key)) {
			return answer("user_not_found", "no user with this openId", "nonce_str", nonce);
		}
		return ok("nonce_str", nonce, "data", Base64.getEncoder().encodeToString(users.get(key).getBytes(StandardCharsets.UTF_8)));
	}

	String userToken(Map<String, String> p) {
		String[] code = accessCodes.get(p.get("access_code"));
		if (code == null || !"code".equals(p.get("grant_type")) || !code[1].equals(p.get("merchant_id"))) {
			return answer("invalid_code", "unknown or used access_code");
		}
		accessCodes.remove(p.get("access_code"));
		String token = random();
		userTokens.put(token, code);
		return ok("access_token", token);
	}

	/** Decrypts the RSA-encrypted password, then with it the AES-encrypted JSON. */
	String decrypt(String password, String data) throws Exception {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, privateKey);
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rsa.doFinal(Base64.getDecoder().decode(password)), "AES"));
		return new String(aes.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
	}

	/** A string field of a JSON object, or null. */
	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	static String ok(String... fields) {
		return answer(OK, "success", fields);
	}

	/** A JSON object of error, error_description and the given name/value pairs, null values left out, in ASCII. */
	static String answer(String code, String description, String... fields) {
		StringBuilder sb = new StringBuilder("{\"error\":\"").append(code).append("\",\"error_description\":");
		escape(sb, description);
		for (int i = 0; i < fields.length; i += 2) {
			if (fields[i + 1] != null) {
				sb.append(",\"").append(fields[i]).append("\":");
				escape(sb, fields[i + 1]);
			}
		}
		return sb.append('}').toString();
	}

	static void escape(StringBuilder sb, String s) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\' || c < 0x20 || c > 0x7e) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}

	static Map<String, String> params(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try (InputStream in = exchange.getRequestBody()) {
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
		}
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> p = new HashMap<>();
		for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	static byte[] pem(String name) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(CERT_DIR + name)), StandardCharsets.US_ASCII);
		return Base64.getDecoder().decode(text.replaceAll("-----[^-]+-----|\\s", ""));
	}

	String random() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		return String.format("%032x", new BigInteger(1, bytes));
	}

	static String date(long time) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time));
	}
}
