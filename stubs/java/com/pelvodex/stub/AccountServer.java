package com.pelvodex.stub;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the payment centre's account service (sign-in): an HTTP server on 127.0.0.1 that
 * keeps accounts in memory. Each path answers the form that AccountDao posts with the JSON the
 * SDK's tasks read. Point the SDK at it: System.setProperty("pelvodex.account.server", url()).
 * More paths: handle(path, endpoint).
 */
public class AccountServer {
	/** An account: password, uid, bound phone, and the token and session of its last login. */
	public static class Account {
		public final String password;
		public final String uid;
		public String phone = "";
		public String token;
		public String session;

		Account(String password, String uid) {
			this.password = password;
			this.uid = uid;
		}
	}

	/** Answers one path: the posted form in, the JSON answer out. */
	public interface Endpoint {
		JSONObject answer(Map<String, String> form) throws JSONException;
	}

	public final Map<String, Account> accounts = new ConcurrentHashMap<>();
	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private int nextUid = 10001;

	public AccountServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		handle("login", this::login);
		handle("autoregist", this::autoRegist);
		handle("regist", this::regist);
		handle("logout", this::logout);
		handle("bindphone", this::bindPhone);
		handle("userinfo", this::userInfo);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(String path, Endpoint endpoint) {
		server.createContext("/" + path, exchange -> {
			byte[] body;
			try {
				body = endpoint.answer(form(exchange.getRequestBody())).toString().getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
			} catch (JSONException e) {
				body = e.toString().getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(500, body.length);
			}
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static JSONObject failed(String codeKey, String message) throws JSONException {
		return new JSONObject().put(codeKey, "failed").put("message", message);
	}

	public synchronized Account create(String name, String password) {
		Account account = new Account(password, String.valueOf(nextUid++));
		accounts.put(name, account);
		return account;
	}

	/** Starts a session: a new token and session for the account. */
	private static JSONObject signIn(String codeKey, String name, Account account) throws JSONException {
		account.token = UUID.randomUUID().toString();
		account.session = UUID.randomUUID().toString();
		return new JSONObject().put(codeKey, "success").put("uname", name).put("uid", account.uid)
				.put("token", account.token).put("session", account.session);
	}

	private JSONObject login(Map<String, String> form) throws JSONException {
		Account account = accounts.get(form.getOrDefault("uname", ""));
		if (account == null) {
			return failed("loginCode", "用户不存在");
		}
		if (!account.password.equals(form.get("password"))) {
			return failed("loginCode", "密码错误");
		}
		return signIn("loginCode", form.get("uname"), account);
	}

	private synchronized JSONObject autoRegist(Map<String, String> form) throws JSONException {
		String name;
		do {
			name = "pd" + (100000 + random.nextInt(900000));
		} while (accounts.containsKey(name));
		String password = "k" + (100000 + random.nextInt(900000));
		return signIn("autoRegistCode", name, create(name, password)).put("password", password);
	}

	private synchronized JSONObject regist(Map<String, String> form) throws JSONException {
		String name = form.getOrDefault("uname", "");
		if (name.isEmpty() || form.getOrDefault("password", "").isEmpty()) {
			return failed("registCode", "用户名和密码不能为空");
		}
		if (accounts.containsKey(name)) {
			return failed("registCode", "用户名已存在");
		}
		return signIn("registCode", name, create(name, form.get("password")));
	}

	private JSONObject logout(Map<String, String> form) throws JSONException {
		Account account = accounts.get(form.getOrDefault("uname", ""));
		if (account == null || account.session == null) {
			return failed("loginOutCode", "未登录");
		}
		account.token = null;
		account.session = null;
		return new JSONObject().put("loginOutCode", "success");
	}

	private JSONObject bindPhone(Map<String, String> form) throws JSONException {
		Account account = accounts.get(form.getOrDefault("uname", ""));
		String phone = form.getOrDefault("phone", "");
		if (account == null) {
			return failed("bindPhoneCode", "用户不存在");
		}
		if (!phone.matches("1[0-9]{10}")) {
			return failed("bindPhoneCode", "手机号码格式不对");
		}
		account.phone = phone;
		return new JSONObject().put("bindPhoneCode", "success");
	}

	private JSONObject userInfo(Map<String, String> form) throws JSONException {
		String name = form.getOrDefault("uname", "");
		Account account = accounts.get(name);
		if (account == null) {
			return failed("userInfoCode", "用户不存在");
		}
		return new JSONObject().put("userInfoCode", "success").put("uname", name).put("uid", account.uid)
				.put("phone", account.phone);
	}
}
