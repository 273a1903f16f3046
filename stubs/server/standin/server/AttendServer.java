// Stand-in for the university attendance server (not the real server), for development and tests only.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.ac.welvonix.attend.utils.EncryptionKeyStore;

import static standin.server.Store.s;

/**
 * Stand-in attendance server on 127.0.0.1 (default port 18080), state in memory, fresh from the
 * seed on every start.
 * <pre>
 * API        POST http://127.0.0.1:18080/api/&lt;trId&gt;   (app serverUrl = "http://127.0.0.1:18080/api/")
 * Web pages  POST/GET http://127.0.0.1:18080/web/&lt;page path&gt;   (app baseUrl = "http://127.0.0.1:18080/web/")
 * Run        java -cp &lt;classes&gt;:gson-2.10.1.jar standin.server.AttendServer [port] [seed]
 *            (default seed stubs/server/seed.json, relative to the working directory)
 *
 * Seed accounts, every password "pass1234":
 *   student1  student (authType 0)  enrolled in L100 자료구조 (running now), L200 운영체제 (earlier today,
 *                                    already attended), L300 컴퓨터네트워크 (later today)
 *   student2  student (0)           L100, L200
 *   stu03..stu06 students (0)       L100 (stu03 counselling, stu04 failing, stu06 on leave)
 *   stu07     student (0)           L500 캡스톤디자인 only: one long period running now, ending as the
 *                                    day's last lecture (already attended), room N101 (beacon 1002/1)
 *   prof1     professor (1)         teaches L100 and L200, and in term T2 L400-L450 on yesterday's
 *                                    weekday (L400 알고리즘특론 with student1)
 *   prof2     professor (1) + assistant (4): teaches L300, L500 and L600 소프트웨어공학 (later today,
 *                                    periods 9 and 10, no late window, stu03), assists L100
 *   admin1    manager (3)           sees every lecture
 * L100 started 5 minutes before the server start (late after 10 minutes, absent after 30),
 * in room E301 with iBeacons uuid 2ACA4240-13EE-11E4-9416-0002A5D5C51B major 1001 minor 1 and 2
 * (minor 1 works 08:00-22:00). Photos: /web/photo/&lt;id&gt;.jpg is one placeholder image.
 * </pre>
 */
public final class AttendServer {
	public static final int DEFAULT_PORT = 18080;
	private static final String OK_MSG = "정상 처리되었습니다.";

	private final HttpServer http;
	private final Store store;
	private final Api api;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private boolean log;

	private AttendServer(int port, Path seedFile) throws IOException {
		store = new Store(seedFile, LocalDateTime.now());
		api = new Api(store);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/api/", this::handleApi);
		http.createContext("/web/", this::handleWeb);
	}

	/** Starts on 127.0.0.1:port (0 picks a free port) with fresh state from the seed file. */
	public static AttendServer start(int port, Path seedFile) {
		try {
			AttendServer server = new AttendServer(port, seedFile);
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
		AttendServer server = start(port, seed);
		server.log = true;
		System.out.println("Stand-in attendance server: http://127.0.0.1:" + server.port() + "/api/ (seed " + seed + ")");
	}

	// ---- API envelope ----------------------------------------------------------------------

	private void handleApi(HttpExchange ex) throws IOException {
		String trId = ex.getRequestURI().getPath().substring("/api/".length());
		String text = read(ex);
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 405, "text/plain", "POST only");
			return;
		}
		LocalDateTime now = LocalDateTime.now();
		String key = key(now.toLocalDate());
		JsonObject header = null;
		String code = Api.OK, msg = OK_MSG, token = "";
		JsonObject body;
		try {
			JsonObject request;
			try {
				JsonObject envelope = JsonParser.parseString(text).getAsJsonObject();
				String encrypted = envelope.get("header").getAsString();
				for (int delta : new int[] {0, -1, 1}) {
					try {
						String k = key(now.toLocalDate().plusDays(delta));
						header = JsonParser.parseString(decrypt(encrypted, k)).getAsJsonObject();
						key = k;
						break;
					} catch (Exception wrongKey) {
						header = null;
					}
				}
				String bodyText = envelope.get("body").getAsString();
				if (header == null || !sha1(bodyText).equals(s(header, "enc"))) throw new IllegalArgumentException("bad envelope");
				request = JsonParser.parseString(bodyText).getAsJsonObject();
			} catch (RuntimeException e) {
				throw new Api.Fail(Api.INVALID, "올바르지 않은 접근입니다.");
			}
			synchronized (store) {
				Api.Reply reply = api.handle(trId, header, request, now);
				body = reply.body;
				token = reply.token;
			}
		} catch (Api.Fail f) {
			code = f.code;
			msg = f.getMessage();
			body = f.body != null ? f.body : Api.emptyBody(trId);
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = Api.SERVER_ERROR;
			msg = "서버 오류: " + e;
			body = Api.emptyBody(trId);
		}
		String bodyText = gson.toJson(body);
		JsonObject resHeader = Api.o("trVer", header == null || s(header, "trVer").isEmpty() ? "1.0.1" : s(header, "trVer"),
				"trId", trId, "sysTime", now.format(Store.TS), "ssoToken", token.isEmpty() && header != null ? s(header, "ssoToken") : token,
				"resCd", code, "resMsg", msg, "enc", sha1(bodyText));
		JsonObject out = new JsonObject();
		out.addProperty("header", encrypt(gson.toJson(resHeader), key));
		out.addProperty("body", bodyText);
		if (log) System.out.println(trId + " " + (header == null ? "?" : s(header, "loginId")) + " -> " + code + " " + msg);
		send(ex, 200, "application/json;charset=utf-8", gson.toJson(out));
	}

	// ---- web pages -------------------------------------------------------------------------

	/** Any page under /web/: names the user whose id CommonUtils.buildUrl encrypted; photo/&lt;id&gt;.jpg is one placeholder for every student. */
	private void handleWeb(HttpExchange ex) throws IOException {
		if (ex.getRequestURI().getPath().startsWith("/web/photo/")) {
			send(ex, 200, "image/jpeg", Files.readAllBytes(Paths.get("stubs/server/photo.jpg")));
			return;
		}
		String form = read(ex);
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> params = new HashMap<>();
		for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) params.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
		}
		String id = webDecrypt(params.get("userId")), authType = webDecrypt(params.get("authType"));
		Store.User user;
		synchronized (store) {
			user = store.users.get(id);
		}
		boolean signed = sha1(id + authType).equals(params.get("enc")) || sha1(id + "null").equals(params.get("enc"));
		String page = ex.getRequestURI().getPath().substring("/web/".length());
		String html = "<!DOCTYPE html><html lang=\"ko\"><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(page) + "</title></head><body>"
				+ "<h3>" + esc(page) + "</h3>"
				+ (user == null ? "<p>알 수 없는 사용자</p>"
						: "<p>사용자: " + esc(user.name) + " (" + esc(user.id) + ")</p><p>권한: " + esc(authType) + "</p>")
				+ "<p>학기: " + esc(params.getOrDefault("hyhg", "")) + "</p><p>서명: " + (signed ? "확인" : "불일치") + "</p>"
				+ "<p>테스트용 대체 서버 페이지입니다.</p></body></html>";
		send(ex, 200, "text/html;charset=utf-8", html);
	}

	private static String webDecrypt(String value) {
		if (value == null || value.isEmpty()) return "";
		for (int delta : new int[] {0, -1, 1}) {
			try {
				return decrypt(value, key(LocalDate.now().plusDays(delta)));
			} catch (Exception wrongKey) {
				// next day's key
			}
		}
		return "";
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- crypto and I/O --------------------------------------------------------------------

	static String key(LocalDate day) {
		return new EncryptionKeyStore().getSecretKey(day.getDayOfYear());
	}

	static String encrypt(String plain, String key) {
		try {
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String decrypt(String base64, String key) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	/** AES-CBC, PKCS#7 padding, zero IV, key = the key string's UTF-8 bytes (as AesCipher). */
	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
		return c;
	}

	static String sha1(String text) {
		return Store.hexDigest("SHA-1", text);
	}

	/** The whole request body; HttpServer has already removed any chunked transfer coding. */
	private static String read(HttpExchange ex) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try (InputStream in = ex.getRequestBody()) {
			for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
