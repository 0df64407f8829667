/*
 * Answers the game client's HTTP traffic from in-memory state. start() points the JVM's http and
 * https proxy properties at this process, so plain requests reach the HttpServer, and https
 * requests arrive as CONNECT tunnels that connect() pipes into the HttpsServer, whose certificate
 * the JVM is told to trust. handle() routes each request by its Host header: multipart uploads and
 * stored images come first, then the payment host, naver.com hosts to Cafe, other non-platform
 * hosts to oauth(), and platform paths to answer(). A ticket request is checked by an MD5 over
 * cert(uid) and the raw ticket_sdata text, and its password is RSA-decrypted. The reply to it is
 * signed the same way, while other requests get the code/message/data wrapper. session() issues
 * the per-user sign that bind and pay calls check, and reset() clears all shared state.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.naver.android.appstore.iap.NIAPHelper;

import org.json.JSONObject;

/**
 * Stand-in for the game platform's server (api.talsaren.example), reached as an HTTP proxy on
 * 127.0.0.1. It keeps its state in memory, checks what the client sends (game and channel ids,
 * ticket signatures, passwords) and answers in the client's formats: the plain
 * {code, message, data} wrapper, or the signed ticket wrapper when the request came as a ticket.
 * https goes through a CONNECT tunnel into an https server whose certificate (target/standin.p12,
 * made by the build) names the outside hosts and which the JVM is told to trust.
 */
public class StandInServer implements HttpHandler {
	public static final String PLATFORM_HOST = "api.talsaren.example";
	static final String GAME_ID = "YOUR_LEMON_GAME_ID";
	static final String UNION_ID = "YOUR_UNION_ID";
	static final String APP_KEY = "YOUR_APP_KEY";
	static final String GAMECODE = "YOUR_GAME_CODE";
	/** The apps at Facebook and Google; the config hands them out, and the sign-in services check them. */
	static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	static final String FACEBOOK_APP_SECRET = "YOUR_FACEBOOK_APP_SECRET";
	static final String GOOGLE_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID";
	static final String GOOGLE_CLIENT_SECRET = "YOUR_GOOGLE_API_KEY";
	static final String KEY = "YOUR_KEY";
	/** The merchant code of the game at the Cultureland payment service. */
	static final String CLAND_SUB_CP_CODE = "YOUR_EX_SUB_CP_CODE";
	static final String PRIVATE_KEY = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQDJi2fSOOe2MJWeZOLyOj6DPsJXjtq3wW0uS+79hL4krZcKcRnpetqg1lYYhPhSMdCElaKop97wI61Rgj7C6YQ5Ah4IZBL9+fk7NY3OgPY3gN6Xg5tLPOW0KjoHHP3eD1jmMZ+iN74x/Ha5cegMtqKltsR1MiNPhFALoTrFf5kYqn1zTvAstbuW5x605wYq+cbEPD1Elkd/ig5bpEfFnNuIpOccP0nCT3xftiLlVMqQUW9uC0/nHcIFP4pzeQ2lYJ0czK9uMMP+mZYRpyOv32ZjCDD9EROKwKhbJallPK0+8QT4CeVXEo93d/734jK/1FXrq7QeoHBnoPpxQCaT4/IMKlTARVRUcmPIZpBcRou89yKE+Nb2IqwKd13u/RQfbZkE9PU3Ctf7fYIwGTK4JtVjOcHj/BbQhwwvxNnOgJltAJsA3njjCz7kinWAm9sUC/pJUi7nofh+mkNlBjrpEqnVsUPhcZDfR/IEbrrXrjMXgvgw6hrMoM1C4Fis8qYJQHbMkLI34sOOQhJyIrjoNS4Oj6j15i1zUcQyV8XFqUoQseMVi0emWbkLA3xF3Gy1uAACj3W8jNgOXxOYm+tuV8rLRjI6f5TMzSbQLY6qc8sGJmK77JyN6GcXWl4XC/q9Djy0zPQlsfsOArV81KIATs7iY8Tmn9v7mbWLtMCaWlv3jONCrhWQ/eQS9HYQxLW3PjKKagTDsR5nLYXzsEYsPHS6dxPj3ajUdPA5rtsyUB/Hnix3WxJqDcp+pQZPXdWzPdevLdyNaA1BrRN72ah5Yyu3yj8TmB8W9G7PDsrjeogpd4j8wk8Q8/b+P2rR45/SVWbANJlBThX7NbnhIczxglW6BJRCUDH2wvhmYytiaNFDsOMC2KbPrBXFbwp2kt4FDaX/1eDTgIHypNiYteIF76cyAS1A2y/AR5nFx6/W292uEty6C7gO2MusHrqPocmQrIdo3AnQ4k2aPor0gmzj7s/L/I64xa7ZI92Cc44inuJ9/JRILc3l/7naoFKgQHyNjGHK8eeoMuEClWdh4vh6In6JlTDHlYTQfUsLDvPZyJ0FaGeSW1GLftBBGsfZfZPz9Ky8g4VeR86NMJ5/TDdPv3o9V9v09o6bLRBjuyq9t//OD38ePPuZBiZ6DfV2DOeFl4+CVfsoIf47m504BYuJ4bJirZpXe6c1cKP0ymVpNV4pTiuA4NkERfPh073uxbEReZAiKUSoPcZBu9tvxAeZeXgFPrf80+0VAjAdhR/iiMMt1UEGY3PZ5HCe8VN/W8S4WKgrpeEoS4IIYJ0aqk8ZX0bFYpOWJvo/3lrQ+m4QqmXZlbpjmKpFAB5CVp121KGk+O9RqwhH9Q79RWloA6YuGwMEZLTT8f3/iToKJrALs5ygUQgjeizVtVqFeXMa+gAywJVRPJ4JJbDxYNT+gmnahhEnVPcEiN5bqchjZMvI75Zf5PYHQRRfNlUpeL9l22YKSQnld9DVp0Tk2L1M4JFuA6jVrPDRIxSjM2llG9PINwnloTBGRfNMaPCNR4/67uqpJuK5JMPaL9NvKfH9iWaVrfONYB2LUfJU5dH+Ec==";

	private static StandInServer instance;

	private static final String KEYSTORE = "target/standin.p12";

	private final HttpServer server;
	private final HttpsServer https;
	private final ServerSocket tunnel;
	/** Requests being answered now. */
	public final AtomicInteger inFlight = new AtomicInteger();

	// The server's state and settings.
	public volatile boolean maintenance;
	public volatile String appSecret;
	public volatile int ticketMode;
	public volatile String latestVersion;
	/** The notice's HTML, or null for none. */
	public volatile String notice;
	/** username: {password, user_id} */
	public final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();
	/** user_id: sign of the live session */
	public final Map<String, String> signs = new ConcurrentHashMap<String, String>();
	/** The actions reported to the ads tracker, "action udid2". */
	public final List<String> actions = new CopyOnWriteArrayList<String>();
	/** mob_id: user_id of the device's guest */
	public final Map<String, String> guests = new ConcurrentHashMap<String, String>();
	/** user_id of a bound guest: the e-mail it is bound to */
	public final Map<String, String> bound = new ConcurrentHashMap<String, String>();
	/** user_id: the code that the forgotten-password mail carries */
	public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** "provider:id" of a Facebook or Google user: user_id */
	public final Map<String, String> linked = new ConcurrentHashMap<String, String>();
	/** The person who signs in at the Facebook and Google pages: {id, name}. */
	public volatile String[] oauthUser;
	/** OAuth code or token: "provider id name" */
	public final Map<String, String> oauthCodes = new ConcurrentHashMap<String, String>();
	public final Map<String, String> oauthTokens = new ConcurrentHashMap<String, String>();
	/** Confirmed store orders, orderId: "user_id item pay_amount pay_currency server_id pay_ext token" */
	public final Map<String, String> orders = new ConcurrentHashMap<String, String>();
	/** The re-verify calls, "item package_name token" each. */
	public final List<String> verifies = new CopyOnWriteArrayList<String>();
	/** The uploaded purchase logs: file name: content */
	public final Map<String, String> payLogs = new ConcurrentHashMap<String, String>();
	/** The uploaded images, by path. */
	public final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	private final AtomicInteger nextUserId = new AtomicInteger(20001);
	/** The community cafe's API and the Naver sign-in. */
	public final Cafe cafe = new Cafe(this);

	private StandInServer() throws IOException {
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", this);
		https.start();
		tunnel = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread("standin-tunnel") {
			@Override
			public void run() {
				while (true) {
					try {
						connect(tunnel.accept());
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	private static SSLContext sslContext() throws IOException {
		try {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			FileInputStream in = new FileInputStream(KEYSTORE);
			keys.load(in, "standin".toCharArray());
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "standin".toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * One CONNECT: answers 200, then pipes the bytes both ways to the https server.
	 */
	private void connect(final Socket client) throws IOException {
		InputStream in = client.getInputStream();
		int matched = 0;
		while (matched < 4) {
			int c = in.read();
			if (c == -1) {
				client.close();
				return;
			}
			matched = c == "\r\n\r\n".charAt(matched) ? matched + 1 : c == '\r' ? 1 : 0;
		}
		client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
		final Socket upstream = new Socket("127.0.0.1", https.getAddress().getPort());
		pipe(client, upstream);
		pipe(upstream, client);
	}

	private static void pipe(final Socket from, final Socket to) {
		Thread thread = new Thread("standin-pipe") {
			@Override
			public void run() {
				try {
					InputStream in = from.getInputStream();
					OutputStream out = to.getOutputStream();
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						out.flush();
					}
				} catch (IOException e) {
					// the other side closed
				} finally {
					try {
						to.shutdownOutput();
					} catch (IOException e) {
						// already closed
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Starts the server once and points the JVM's HTTP proxy at it.
	 */
	public static synchronized StandInServer start() throws IOException {
		if (instance == null) {
			instance = new StandInServer();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(instance.server.getAddress().getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(instance.tunnel.getLocalPort()));
		System.setProperty("javax.net.ssl.trustStore", KEYSTORE);
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		return instance;
	}

	/**
	 * Back to a fresh server: no accounts, no reports, default settings.
	 */
	public void reset() {
		maintenance = false;
		appSecret = "YOUR_APP_SECRET";
		ticketMode = 0;
		latestVersion = "1.0.0";
		notice = "<p>점검 안내: 매주 목요일 오전 4시-6시</p>";
		accounts.clear();
		signs.clear();
		actions.clear();
		guests.clear();
		bound.clear();
		codes.clear();
		linked.clear();
		oauthUser = new String[] {"1000001", "Kim Minsu"};
		oauthCodes.clear();
		oauthTokens.clear();
		orders.clear();
		verifies.clear();
		payLogs.clear();
		images.clear();
		cafe.reset();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		inFlight.incrementAndGet();
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
			byte[] request = readAll(exchange.getRequestBody());
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				send(exchange, 200, upload(new String(request, "ISO-8859-1"), type.substring(type.indexOf("boundary=") + 9)));
				return;
			}
			if (path.startsWith("/images/") && images.containsKey(path)) {
				send(exchange, 200, images.get(path), "image/jpeg");
				return;
			}
			if (Cafe.UPLOAD_HOST.equals(host)) {
				// The cafe's uploads carry the file itself as their body.
				params.put("file", new String(request, "ISO-8859-1"));
			} else {
				params.putAll(form(new String(request, "UTF-8")));
			}
			if (String.valueOf(host).endsWith(".payment.example")) {
				cultureland(exchange, path, params);
				return;
			}
			if (String.valueOf(host).endsWith("naver.com")) {
				cafe.handle(exchange, host, path, params);
				return;
			}
			if (!PLATFORM_HOST.equals(host)) {
				oauth(exchange, host + path, params);
				return;
			}
			String ticket = params.get("ticket");
			String uid = "";
			Reply reply;
			if (ticket != null) {
				JSONObject t = new JSONObject(ticket);
				uid = t.optString("uid");
				String raw = ticket.substring(ticket.indexOf("\"ticket_sdata\":") + 15, ticket.length() - 1);
				if (!t.optString("app_key").equals(APP_KEY) || !md5(cert(uid) + raw).equals(t.optString("ticket_sign"))) {
					reply = new Reply(2, "bad ticket sign", null);
				} else {
					params = new HashMap<String, String>();
					JSONObject data = t.getJSONObject("ticket_sdata").getJSONObject("data");
					for (java.util.Iterator<String> keys = data.keys(); keys.hasNext();) {
						String key = keys.next();
						params.put(key, data.getString(key));
					}
					if (params.containsKey("password")) {
						params.put("password", decrypt(params.get("password")));
					}
					reply = answer(path, params);
				}
			} else {
				reply = answer(path, params);
			}
			if (reply == null) {
				send(exchange, 404, "not found");
			} else if (reply.raw != null) {
				send(exchange, 200, reply.raw);
			} else if (ticket != null) {
				String sdata = "{\"data\":" + (reply.data == null ? "[]" : reply.data.toString()) + "}";
				String sign = md5(cert(uid) + sdata + reply.code + reply.message);
				send(exchange, 200, "{\"ticket\":{\"code\":" + reply.code + ",\"msg\":" + JSONObject.quote(reply.message)
						+ ",\"ticket_sdata\":" + sdata + ",\"ticket_sign\":\"" + sign + "\"}}");
			} else {
				JSONObject body = new JSONObject().put("code", reply.code).put("message", reply.message);
				body.put("data", reply.data == null ? (Object) "[]" : reply.data);
				send(exchange, 200, body.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, String.valueOf(e));
		} finally {
			inFlight.decrementAndGet();
		}
	}

	private Reply answer(String path, Map<String, String> p) throws Exception {
		if (maintenance) {
			return new Reply(503, "server maintenance", null);
		}
		if (path.equals("/ads/track")) {
			if (!GAME_ID.equals(p.get("game_id")) || !UNION_ID.equals(p.get("union_id"))) {
				return new Reply(1, "unknown game or channel", null);
			}
			actions.add(p.get("action_name") + " " + p.get("udid2"));
			return new Reply(0, "ok", "open".equals(p.get("action_name")) ? config() : null);
		}
		if (path.equals("/user/agree")) {
			if (!GAME_ID.equals(p.get("gameId"))) {
				return new Reply("{}");
			}
			JSONObject a1 = new JSONObject().put("title", "서비스 이용약관").put("content", "<p>제1조 (목적) 이 약관은 게임 서비스의 이용 조건을 정합니다.</p>");
			JSONObject a2 = new JSONObject().put("title", "개인정보 수집 및 이용 동의").put("content", "<p>수집 항목: 기기 식별자, 계정 정보</p>");
			return new Reply(new JSONObject().put("a1", a1.toString()).put("a2", a2.toString()).toString());
		}
		if (path.equals("/notice")) {
			String html = notice;
			if (html == null || !GAME_ID.equals(p.get("product_id"))) {
				return new Reply(1, "no notice", null);
			}
			return new Reply(0, "ok", new JSONObject().put("title", "공지사항").put("content", html).put("can_close", "1"));
		}
		String[] account = accounts.get(String.valueOf(p.get("username")));
		if (path.equals("/user/login") || path.equals("/user/changepwd")) {
			if (account == null || !account[0].equals(p.get("password"))) {
				return new Reply(101, "wrong account or password", null);
			}
			if (path.equals("/user/changepwd")) {
				account[0] = p.get("new_password");
				return new Reply(0, "ok", null);
			}
			return session(account[1]);
		}
		if (path.equals("/user/regist")) {
			if (account != null) {
				return new Reply(102, "account already exists", null);
			}
			String userId = String.valueOf(nextUserId.getAndIncrement());
			accounts.put(p.get("username"), new String[] {p.get("password"), userId});
			return session(userId);
		}
		String mobId = String.valueOf(p.get("mob_id"));
		String guest = guests.get(mobId);
		if (path.equals("/user/fregist")) {
			if (!md5(mobId + GAMECODE + KEY).equals(p.get("sign"))) {
				return new Reply(3, "bad sign", null);
			}
			String mark = p.get("expand_mark");
			if (mark != null) {
				String provider = mark.startsWith("google") ? "google" : mark;
				String[] token = String.valueOf(oauthTokens.get(String.valueOf(p.get("access_token")))).split(" ", 3);
				if (!token[0].equals(provider) || !token[1].equals(mobId)) {
					return new Reply(4, "bad access token", null);
				}
				String userId = linked.get(provider + ":" + mobId);
				if (userId == null) {
					userId = String.valueOf(nextUserId.getAndIncrement());
					linked.put(provider + ":" + mobId, userId);
				}
				return session(userId);
			}
			if (guest == null) {
				guest = String.valueOf(nextUserId.getAndIncrement());
				guests.put(mobId, guest);
			}
			Reply reply = session(guest);
			String email = bound.get(guest);
			((JSONObject) reply.data).put("need_bind", email == null ? 1 : 0).put("user_name", email == null ? "" : email);
			return reply;
		}
		if (path.equals("/user/bind")) {
			if (guest == null || !String.valueOf(signs.get(guest)).equals(p.get("sign"))) {
				return new Reply(3, "bad sign", null);
			}
			if (account != null || bound.containsKey(guest)) {
				return new Reply(102, "account already exists", null);
			}
			accounts.put(p.get("username"), new String[] {p.get("password"), guest});
			bound.put(guest, p.get("username"));
			return session(guest);
		}
		if (path.equals("/user/findpwd/email")) {
			account = accounts.get(String.valueOf(p.get("email")));
			if (account == null) {
				return new Reply(new JSONObject().put("code", -1).put("msg", "unknown e-mail").toString());
			}
			String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
			codes.put(account[1], code);
			System.out.println("stand-in mail to " + p.get("email") + ": your code is " + code);
			return new Reply(new JSONObject().put("code", 1).put("msg", "mail sent").put("uid", account[1]).toString());
		}
		if (path.equals("/user/findpwd/regcode")) {
			String uid = String.valueOf(p.get("uid"));
			if (!codes.containsKey(uid) || !codes.get(uid).equals(p.get("code"))) {
				return new Reply(new JSONObject().put("code", -2).put("msg", "wrong code").toString());
			}
			codes.remove(uid);
			for (String[] entry : accounts.values()) {
				if (entry[1].equals(uid)) {
					entry[0] = p.get("password");
				}
			}
			return new Reply(new JSONObject().put("code", 1).put("msg", "password changed").toString());
		}
		if (path.equals("/pay/googleplay") || path.equals("/pay/nstore") || path.equals("/pay/tstore") || path.equals("/pay/cultureland")) {
			String uid = String.valueOf(p.containsKey("uid") ? p.get("uid") : p.get("user_id"));
			if (!String.valueOf(signs.get(uid)).equals(p.containsKey("sign") ? p.get("sign") : p.get("token"))) {
				return new Reply(3, "bad sign", null);
			}
			String order = uid + " " + p.get("item") + " " + p.get("pay_amount") + " " + p.get("pay_currency") + " "
					+ p.get("server_id") + " " + p.get("pay_ext") + " " + p.get("token");
			if (orders.putIfAbsent(String.valueOf(p.get("orderId")), order) != null) {
				return new Reply(104, "order already confirmed", null);
			}
			return new Reply(0, "ok", null);
		}
		if (path.equals("/pay/tstore/check") || path.equals("/pay/nstore/check")) {
			return orders.containsKey(String.valueOf(p.get("orderId"))) ? new Reply(0, "paid", null) : new Reply(1, "no such order", null);
		}
		if (path.equals("/pay/googleverify/" + GAME_ID)) {
			verifies.add(p.get("item") + " " + p.get("package_name") + " " + p.get("token"));
			for (String order : orders.values()) {
				if (order.endsWith(" " + p.get("token")) && order.contains(" " + p.get("item") + " ")) {
					return new Reply(new JSONObject().put("code", 0).put("message", "paid").toString());
				}
			}
			return new Reply(new JSONObject().put("code", 1).put("message", "no such purchase").toString());
		}
		return null;
	}

	/**
	 * Keeps each file of a multipart upload: a purchase log under its file name, an image under a
	 * path of its own, whose link the answer carries.
	 */
	private String upload(String body, String boundary) throws Exception {
		String link = null;
		for (String part : body.split("--" + boundary)) {
			int name = part.indexOf("filename=\"");
			int start = part.indexOf("\r\n\r\n");
			if (name >= 0 && start > name) {
				byte[] content = part.substring(start + 4, part.length() - 2).getBytes("ISO-8859-1");
				if (part.contains("name=\"purchase_image_file\"")) {
					String path = "/images/" + UUID.randomUUID() + ".jpg";
					images.put(path, content);
					link = "http://" + PLATFORM_HOST + path;
				} else {
					payLogs.put(part.substring(name + 10, part.indexOf('"', name + 10)), new String(content, "UTF-8"));
				}
			}
		}
		JSONObject answer = new JSONObject().put("code", 0).put("message", "ok");
		return (link == null ? answer : answer.put("data", new JSONObject().put("file_link", link))).toString();
	}

	/**
	 * The Cultureland payment service's product list of a merchant, and its sign-in and payment
	 * pages, whose results the pages hand to the app's bridge.
	 */
	private void cultureland(HttpExchange exchange, String path, Map<String, String> p) throws Exception {
		boolean known = CLAND_SUB_CP_CODE.equals(p.get("exSubCpCode"));
		if (path.equals("/fulleText/productLookup.do")) {
			JSONObject body = new JSONObject().put("code", known ? 0 : 2).put("message", known ? "ok" : "unknown merchant");
			org.json.JSONArray products = new org.json.JSONArray();
			for (int amount : known ? new int[] {1000, 5000, 10000} : new int[0]) {
				products.put(new JSONObject().put("productCode", "CC" + amount).put("name", "컬처캐쉬 " + amount + "원").put("amount", amount));
			}
			send(exchange, 200, body.put("data", products).toString());
		} else if (path.equals("/userCertificationMain.do") || path.equals("/paymentRequest/paymentRequest.do")) {
			String title = path.startsWith("/user") ? "컬처랜드 로그인" : "컬처캐쉬 결제";
			send(exchange, known ? 200 : 404, "<html><head><title>" + title + "</title></head><body>" + (known ? title : "unknown merchant") + "</body></html>");
		} else {
			send(exchange, 404, "not found");
		}
	}

	/**
	 * Facebook's and Google's sign-in pages, token and profile endpoints. The page signs in
	 * oauthUser and redirects with a code; the code, with the app's secret, gives a token once;
	 * the token gives the user's id and name.
	 */
	private void oauth(HttpExchange exchange, String url, Map<String, String> p) throws Exception {
		String provider = url.contains("facebook.com") ? "facebook" : "google";
		String app = provider.equals("facebook") ? FACEBOOK_APP_ID : GOOGLE_CLIENT_ID;
		String secret = provider.equals("facebook") ? FACEBOOK_APP_SECRET : GOOGLE_CLIENT_SECRET;
		if (url.equals("www.facebook.com/dialog/oauth") || url.equals("accounts.google.com/o/oauth2/auth")) {
			if (!app.equals(p.get("client_id"))) {
				send(exchange, 400, "unknown app");
				return;
			}
			String code = UUID.randomUUID().toString();
			oauthCodes.put(code, provider + " " + oauthUser[0] + " " + oauthUser[1]);
			// Unlike Facebook and Google, which show a sign-in and consent page and echo any state
			// parameter on the redirect, this redirects at once with only the code and signs in
			// oauthUser without asking.
			exchange.getResponseHeaders().set("Location", p.get("redirect_uri") + "?code=" + code);
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
			return;
		}
		if (url.equals("graph.facebook.com/oauth/access_token") || url.equals("accounts.google.com/o/oauth2/token")) {
			// The real Facebook and Google token endpoints also require the redirect_uri used to
			// get the code and refuse a mismatch. Here redirect_uri is ignored, and only the code,
			// client_id and client_secret are checked.
			String user = oauthCodes.remove(String.valueOf(p.get("code")));
			if (user == null || !user.startsWith(provider) || !app.equals(p.get("client_id"))
					|| !secret.equals(p.get("client_secret"))) {
				send(exchange, 400, "{\"error\":\"invalid_grant\"}");
				return;
			}
			String token = UUID.randomUUID().toString();
			// The token is kept with no expiry, though the answer states one. Real Facebook and
			// Google access tokens stop working once that time has passed.
			oauthTokens.put(token, user);
			// Google's id_token is a signed JWT that carries the user's claims. Here it is only
			// the MD5 hex of the access token, so no user data can be read from it.
			send(exchange, 200, provider.equals("facebook") ? "access_token=" + token + "&expires=5183999"
					: new JSONObject().put("access_token", token).put("expires_in", 3600).put("id_token", md5(token)).toString());
			return;
		}
		if (!url.equals("graph.facebook.com/me") && !url.equals("www.googleapis.com/oauth2/v1/userinfo")) {
			send(exchange, 404, "not found");
			return;
		}
		String user = String.valueOf(oauthTokens.get(String.valueOf(p.get("access_token"))));
		if (!user.startsWith(provider)) {
			send(exchange, 401, "{\"error\":\"invalid_token\"}");
			return;
		}
		String[] fields = user.split(" ", 3);
		send(exchange, 200, new JSONObject().put("id", fields[1]).put("name", fields[2]).toString());
	}

	/** A new sign for the user, which ends the user's earlier session. */
	private Reply session(String userId) throws Exception {
		String sign = md5(userId + appSecret + UUID.randomUUID());
		signs.put(userId, sign);
		return new Reply(0, "ok", new JSONObject().put("user_id", userId).put("sign", sign));
	}

	private JSONObject config() throws Exception {
		String base = "http://" + PLATFORM_HOST;
		return new JSONObject().put("ZaldaNoORNot", ticketMode).put("latest_version", latestVersion)
				.put("down_url", base + "/download").put("game_facebook_url", base + "/web/facebook")
				.put("game_home_url", base + "/web/home").put("google_play_key", "YOUR_GOOGLE_PLAY_KEY")
				.put("AppId_fb", FACEBOOK_APP_ID).put("APPSecret_fb", FACEBOOK_APP_SECRET)
				.put("callbackurl_fb", base + "/facebook/callback").put("AdId_fb", "YOUR_FACEBOOK_AD_ID")
				.put("googleClientId", GOOGLE_CLIENT_ID).put("googleApiKey", GOOGLE_CLIENT_SECRET)
				.put("cafe_clientId", "YOUR_CAFE_CLIENT_ID").put("cafe_clientSecret", "YOUR_CAFE_CLIENT_SECRET")
				.put("cafe_cafeId", "1").put("same_user", "환영합니다").put("same_user_time", 1)
				.put("TstoreAppId", "YOUR_TSTORE_APP_ID").put("Tstore_Pay_Environment", "0")
				.put("Nstore_BASE64_PUBLIC_KEY", NIAPHelper.PUBLIC_KEY);
	}

	private String cert(String uid) {
		return md5(APP_KEY + appSecret + (uid == null ? "" : uid));
	}

	private static String decrypt(String base64) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
		return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), "UTF-8");
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, String> form(String text) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (text != null && text.length() > 0) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange exchange, int status, String body) throws IOException {
		send(exchange, status, body.getBytes("UTF-8"), "application/json; charset=utf-8");
	}

	static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** One answer: a wrapped code, message and data, or a raw body. */
	static class Reply {
		final int code;
		final String message;
		final Object data;
		final String raw;

		Reply(int code, String message, Object data) {
			this.code = code;
			this.message = message;
			this.data = data;
			this.raw = null;
		}

		Reply(String raw) {
			this.code = 0;
			this.message = null;
			this.data = null;
			this.raw = raw;
		}
	}
}
