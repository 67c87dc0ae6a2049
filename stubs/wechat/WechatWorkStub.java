/*
 * Stand-in for WeChat Work (企业微信), which cannot be reached from here. It is not WeChat Work:
 * a small HTTP server on localhost with just the calls that UserProvider.loginByWechat makes,
 * plus one that plays the WeChat app confirming a login.
 *
 *   java stubs/wechat/WechatWorkStub.java [port]        (default port 18081)
 *
 * GET  /cgi-bin/gettoken?corpid=&corpsecret=            a fresh access_token for the configured corp
 *                                                       (env WECHAT_CORPID, WECHAT_CORPSECRET), else an errcode
 * GET  /connect/oauth2/authorize?userid=                a one-time code for that WeChat user id
 * POST /cgi-bin/user/getuserinfo?access_token=&code=    {"UserId": ...} for a live token and an unused code, else an errcode
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WechatWorkStub {
	private static final long TOKEN_SECONDS = 7200;
	private static final String CORP_ID = System.getenv().getOrDefault("WECHAT_CORPID", "ww-ibps-corp");
	private static final String CORP_SECRET = System.getenv().getOrDefault("WECHAT_CORPSECRET", "ibps-corp-secret");
	/** access_token -> expiry in millis */
	private static final Map<String, Long> TOKENS = new ConcurrentHashMap<>();
	/** one-time code -> WeChat user id */
	private static final Map<String, String> CODES = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/cgi-bin/gettoken", exchange -> {
			Map<String, String> query = query(exchange);
			if (!CORP_ID.equals(query.get("corpid")) || !CORP_SECRET.equals(query.get("corpsecret"))) {
				answer(exchange, "{\"errcode\":40001,\"errmsg\":\"invalid corpid or corpsecret\"}");
				return;
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			TOKENS.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
			answer(exchange, "{\"errcode\":0,\"errmsg\":\"ok\",\"access_token\":\"" + token + "\",\"expires_in\":" + TOKEN_SECONDS + "}");
		});
		server.createContext("/connect/oauth2/authorize", exchange -> {
			String userId = query(exchange).get("userid");
			if (userId == null || userId.isEmpty()) {
				answer(exchange, "{\"errcode\":40003,\"errmsg\":\"invalid userid\"}");
				return;
			}
			String code = UUID.randomUUID().toString().replace("-", "");
			CODES.put(code, userId);
			answer(exchange, "{\"errcode\":0,\"errmsg\":\"ok\",\"code\":\"" + code + "\"}");
		});
		server.createContext("/cgi-bin/user/getuserinfo", exchange -> {
			Map<String, String> query = query(exchange);
			Long expiry = TOKENS.get(String.valueOf(query.get("access_token")));
			if (!"POST".equals(exchange.getRequestMethod()) || expiry == null || expiry < System.currentTimeMillis()) {
				answer(exchange, "{\"errcode\":40014,\"errmsg\":\"invalid access_token\"}");
				return;
			}
			String userId = CODES.remove(String.valueOf(query.get("code")));
			if (userId == null) {
				answer(exchange, "{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
				return;
			}
			answer(exchange, "{\"errcode\":0,\"errmsg\":\"ok\",\"UserId\":\"" + userId.replace("\"", "") + "\"}");
		});
		server.start();
		System.out.println("WeChat Work stand-in on http://127.0.0.1:" + port);
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> map = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
