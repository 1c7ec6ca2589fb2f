// Stand-in for the vendor's HTTP open-API server that utility.HttpUtil talks to: it issues image
// captchas, checks them and "sends" SMS codes, and tells a device's did/passcode from its MAC.
// A com.sun.net.httpserver.HttpServer on the loopback address only. Protocol (JSON bodies; API
// calls carry the app's X-App-Id / X-App-Secret, checked against Constant; errors are 4xx with
// {"error_code", "error_message"}):
//   POST /app/captcha                        -> {"captcha_id", "captcha_url"}
//   GET  /app/captcha/<id>.png               -> the captcha image (PNG, no credentials needed)
//   POST /app/sms_code {"captcha_id", "captcha_code", "phone"} -> {"phone"}; the captcha is used up
//   GET  /app/device?product_key=&mac=       -> {"did", "passcode", "mac"}, derived from the MAC
package com.velrotro.pke.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velrotro.pke.content.Constant;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class OpenApiServer {
	/** 3x5 glyphs of the digits, row by row */
	private static final String[] DIGITS = { "111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
			"111101111101111", "111101111001111" };
	private static final int SCALE = 6;

	/** phone -> last SMS code sent to it; shared by all instances so other stand-ins can check it */
	private static final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();

	private final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private volatile String lastCaptchaCode;
	private HttpServer server;

	/** Starts on localhost; port 0 picks a free port (see getPort). */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/app/captcha", this::captcha);
		server.createContext("/app/sms_code", this::smsCode);
		server.createContext("/app/device", this::device);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The last SMS code sent to the phone, or null. */
	public static String getLastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** The code shown on the last captcha issued (what a user reads off the image), or null. */
	public String getLastCaptchaCode() {
		return lastCaptchaCode;
	}

	private void captcha(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/app/captcha/") && path.endsWith(".png")) {
			String code = captchas.get(path.substring("/app/captcha/".length(), path.length() - 4));
			if (code == null) {
				error(ex, 404, "no such captcha");
			} else {
				send(ex, 200, "image/png", png(code));
			}
			return;
		}
		if (!path.equals("/app/captcha")) {
			error(ex, 404, "not found");
			return;
		}
		if (!accept(ex, "POST")) {
			return;
		}
		String id = UUID.randomUUID().toString().replace("-", "");
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			code.append(random.nextInt(10));
		}
		captchas.put(id, code.toString());
		lastCaptchaCode = code.toString();
		JsonObject result = new JsonObject();
		result.addProperty("captcha_id", id);
		String host = ex.getRequestHeaders().getFirst("Host");
		result.addProperty("captcha_url", "http://" + (host == null ? "localhost:" + getPort() : host) + "/app/captcha/"
				+ id + ".png");
		json(ex, 200, result);
	}

	private void smsCode(HttpExchange ex) throws IOException {
		if (!accept(ex, "POST")) {
			return;
		}
		JsonObject body;
		try {
			body = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8))
					.getAsJsonObject();
		} catch (RuntimeException e) {
			error(ex, 400, "bad request body");
			return;
		}
		String id = string(body, "captcha_id");
		String code = string(body, "captcha_code");
		String phone = string(body, "phone");
		// a captcha is good for one try
		String expected = id == null ? null : captchas.remove(id);
		if (expected == null || !expected.equalsIgnoreCase(code)) {
			error(ex, 400, "wrong captcha");
			return;
		}
		if (phone == null || !phone.matches("\\d{11}")) {
			error(ex, 400, "invalid phone number");
			return;
		}
		String smsCode = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, smsCode);
		System.out.println("OpenApiServer: SMS code " + smsCode + " sent to " + phone);
		JsonObject result = new JsonObject();
		result.addProperty("phone", phone);
		json(ex, 200, result);
	}

	private void device(HttpExchange ex) throws IOException {
		if (!accept(ex, "GET")) {
			return;
		}
		Map<String, String> query = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					query.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
							URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		String productKey = query.get("product_key");
		if (!Constant.PRODUCT_KEY.equals(productKey)) {
			error(ex, 404, "unknown product");
			return;
		}
		String mac = query.get("mac") == null ? "" : query.get("mac").replaceAll("[:\\-]", "").toUpperCase();
		if (!mac.matches("[0-9A-F]{12}")) {
			error(ex, 400, "invalid mac");
			return;
		}
		JsonObject result = new JsonObject();
		result.addProperty("did", Base64.getUrlEncoder().withoutPadding()
				.encodeToString(sha256("did:" + productKey + ":" + mac)).substring(0, 22));
		StringBuilder passcode = new StringBuilder();
		for (byte b : sha256("passcode:" + productKey + ":" + mac)) {
			if (passcode.length() == 10) {
				break;
			}
			passcode.append((char) ('A' + (b & 0xFF) % 26));
		}
		result.addProperty("passcode", passcode.toString());
		result.addProperty("mac", mac);
		// 设备云与开放平台同属厂商云: 云端由此记下该 did 的 MAC (按扫描所得原样)
		XPGWifiSDK.addDevice(result.get("did").getAsString(), passcode.toString(), query.get("mac"));
		json(ex, 200, result);
	}

	/** The request has the method and the app's credentials; otherwise it is answered with an error. */
	private boolean accept(HttpExchange ex, String method) throws IOException {
		if (!method.equals(ex.getRequestMethod())) {
			error(ex, 405, "method not allowed");
			return false;
		}
		if (Constant.APP_ID.equals(ex.getRequestHeaders().getFirst("X-App-Id"))
				&& Constant.APP_SECRET.equals(ex.getRequestHeaders().getFirst("X-App-Secret"))) {
			return true;
		}
		error(ex, 401, "bad app credentials");
		return false;
	}

	private static String string(JsonObject body, String name) {
		return body.has(name) && body.get(name).isJsonPrimitive() ? body.get(name).getAsString() : null;
	}

	private static byte[] sha256(String text) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void error(HttpExchange ex, int status, String message) throws IOException {
		JsonObject result = new JsonObject();
		result.addProperty("error_code", status);
		result.addProperty("error_message", message);
		json(ex, status, result);
	}

	private static void json(HttpExchange ex, int status, JsonObject result) throws IOException {
		send(ex, status, "application/json; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The code drawn in dark digits on a light background, as an 8-bit grey PNG. */
	private static byte[] png(String code) throws IOException {
		int width = (code.length() * 4 + 1) * SCALE;
		int height = 7 * SCALE;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0); // filter: none
			for (int x = 0; x < width; x++) {
				int gx = x / SCALE - 1;
				int gy = y / SCALE - 1;
				boolean ink = gx >= 0 && gy >= 0 && gy < 5 && gx % 4 < 3 && gx / 4 < code.length()
						&& DIGITS[code.charAt(gx / 4) - '0'].charAt(gy * 3 + gx % 4) == '1';
				raw.write(ink ? 0x30 : 0xE8);
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(idat);
		deflater.write(raw.toByteArray());
		deflater.close();
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream header = new DataOutputStream(ihdr);
		header.writeInt(width);
		header.writeInt(height);
		header.write(new byte[] { 8, 0, 0, 0, 0 }); // 8-bit grey, deflate, no filter, no interlace
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

}
