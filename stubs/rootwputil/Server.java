/*
 * Stand-in for the calling-card provider's web service (rootwputil), which can't be had here.
 * It listens with TLS on 127.0.0.1:8085, reads the form field "request" ({"action": ..., "data": {...}})
 * and answers thisispin, validatepinforrefill and refill from the PINs and refill cards of
 * stubs/rootwputil/data.txt, kept in memory: a refill moves credit from the card to the PIN.
 */
package rootwputil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class Server {
	/** Below this credit a PIN is answered 3, so that the user is offered a refill. */
	static final BigDecimal LOW_CREDIT = new BigDecimal("2.00");

	private final Map<String, String[]> accounts = new HashMap<>();
	private final Map<String, BigDecimal> credits = new HashMap<>();
	private final Map<String, LocalDate> cardExpiry = new HashMap<>();
	private HttpsServer https;

	public Server() throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/rootwputil/data.txt"))) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("pin")) {
				accounts.put(f[1], new String[] { f[2], f[3] });
				credits.put(f[1], new BigDecimal(f[4]));
			} else if (f[0].equals("card")) {
				credits.put(f[1], new BigDecimal(f[2]));
				cardExpiry.put(f[1], LocalDate.parse(f[3]));
			}
		}
	}

	public void start() throws Exception {
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8085), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		https.createContext("/rootwputil", this::handle);
		https.start();
	}

	public void stop() {
		https.stop(0);
	}

	/** TLS with the key that the build makes for both host names, which the JVM is told to trust. */
	private static SSLContext tls() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.trustStore")))) {
			keys.load(in, password);
		}
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(managers.getKeyManagers(), null, null);
		return tls;
	}

	public synchronized BigDecimal credit(String pin) {
		return credits.get(pin);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 200;
		String answer;
		try {
			String request = null;
			for (String field : body.split("&")) {
				if (field.startsWith("request=")) {
					request = URLDecoder.decode(field.substring(8), StandardCharsets.UTF_8);
				}
			}
			answer = respond(request);
		} catch (JSONException | NullPointerException e) {
			status = 400;
			answer = "bad request";
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	/** The body sent back for a request; a test may override it to answer as the provider's service might. */
	protected String respond(String request) throws JSONException {
		return answer(new JSONObject(request)).toString();
	}

	synchronized JSONObject answer(JSONObject request) throws JSONException {
		JSONObject data = request.getJSONObject("data");
		switch (request.getString("action")) {
		case "thisispin":
			return thisIsPin(data.getString("pin"));
		case "validatepinforrefill":
			return validateCard(data.getString("pin"));
		case "refill":
			return refill(data.getString("frompin"), data.getString("topin"),
					data.getString("partialflag"), data.optString("amount"));
		default:
			return reply(1, "Unknown action");
		}
	}

	private JSONObject thisIsPin(String pin) throws JSONException {
		String[] account = accounts.get(pin);
		if (account == null) {
			return reply(1, "Unknown PIN");
		}
		BigDecimal credit = credits.get(pin);
		JSONObject answer;
		if (credit.signum() <= 0) {
			answer = reply(2, "No credit left, please refill");
		} else if (credit.compareTo(LOW_CREDIT) < 0) {
			answer = reply(3, "Low credit: " + credit + ", refill now?");
		} else {
			answer = reply(0, "Welcome, your credit is " + credit);
		}
		return answer.put("user", account[0]).put("password", account[1]);
	}

	/** The refusal for a card that can't be used, or null for a good one. */
	private JSONObject refuseCard(String card) throws JSONException {
		if (!cardExpiry.containsKey(card)) {
			return reply(1, "Unknown refill card");
		}
		if (cardExpiry.get(card).isBefore(LocalDate.now())) {
			return reply(1, "Refill card expired");
		}
		if (credits.get(card).signum() <= 0) {
			return reply(1, "Refill card already used");
		}
		return null;
	}

	private JSONObject validateCard(String card) throws JSONException {
		JSONObject refusal = refuseCard(card);
		if (refusal != null) {
			return refusal;
		}
		BigDecimal credit = credits.get(card);
		return reply(0, "Refill card accepted").put("balance", "Balance: " + credit)
				.put("balancenumber", credit.toPlainString())
				.put("expire", "Expires: " + cardExpiry.get(card));
	}

	private JSONObject refill(String card, String pin, String partialflag, String amount) throws JSONException {
		if (!accounts.containsKey(pin)) {
			return reply(1, "Unknown PIN");
		}
		JSONObject refusal = refuseCard(card);
		if (refusal != null) {
			return refusal;
		}
		BigDecimal cardCredit = credits.get(card);
		BigDecimal moved = cardCredit;
		if (partialflag.equals("TRUE")) {
			try {
				moved = new BigDecimal(amount);
			} catch (NumberFormatException e) {
				return reply(1, "Bad amount");
			}
			if (moved.signum() <= 0 || moved.compareTo(cardCredit) > 0) {
				return reply(1, "Bad amount");
			}
		}
		credits.put(card, cardCredit.subtract(moved));
		credits.put(pin, credits.get(pin).add(moved));
		return reply(0, "Refilled " + moved + ", your credit is " + credits.get(pin));
	}

	private static JSONObject reply(int code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}
}
