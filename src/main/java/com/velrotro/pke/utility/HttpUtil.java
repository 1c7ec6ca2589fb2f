/*
 * Calls an open-platform HTTP API through one shared instance. getCaptcha stores the returned
 * captcha id, sendCaptchaToPhone uses that id once and clears it, and getDeviceDidAndPasscode
 * looks a device up by mac. All three go through request, which sends the app credentials as
 * headers and writes an optional JSON body. It returns the parsed JSON answer, or throws
 * IOException on any status other than 200. Because captchaId is instance state, getCaptcha must
 * succeed before sendCaptchaToPhone, and concurrent callers share the same id.
 */
package com.velrotro.pke.utility;

import com.velrotro.pke.content.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 开放平台HTTP接口：图片验证码、短信验证码、设备did和passcode。
 * 每个请求在请求头X-App-Id、X-App-Secret中带上开放平台的应用凭证，请求和应答都是json，
 * 失败时服务器返回4xx和{"error_code", "error_message"}
 */
public class HttpUtil {
	/** 服务器地址的设置（系统属性），默认本机 */
	private static final String URL_PROPERTY = "pke.openapi.url";
	private static final String DEFAULT_URL = "http://localhost:18080";
	private static final int TIMEOUT = 10000;

	private static HttpUtil httpUtil;
	/** 最近一次获取的图片验证码id，请求短信验证码时使用 */
	private String captchaId;

	public static synchronized HttpUtil getInstance() {
		if (httpUtil == null) {
			httpUtil = new HttpUtil();
		}
		return httpUtil;
	}

	/**
	 * 描述：获取图片验证码，POST /app/captcha
	 * 
	 * @return 验证码图片的地址
	 */
	public String getCaptcha() throws Exception {
		JSONObject result = request("POST", "/app/captcha", new JSONObject());
		// The id is stored before captcha_url is read, so a missing url leaves the new id in place
		// while getString throws.
		captchaId = result.getString("captcha_id");
		return result.getString("captcha_url");
	}

	/**
	 * 描述：校验图片验证码并向手机发送短信验证码，POST /app/sms_code
	 * 
	 * @return true:已发送;false:验证码错误或请求失败
	 */
	public boolean sendCaptchaToPhone(String imgCode, String phone) {
		// Without a prior getCaptcha, or once the id has been used, the method returns false
		// without sending a request.
		if (captchaId == null) {
			return false;
		}
		try {
			JSONObject body = new JSONObject();
			body.put("captcha_id", captchaId);
			body.put("captcha_code", imgCode);
			body.put("phone", phone);
			// 图片验证码只能用一次
			captchaId = null;
			request("POST", "/app/sms_code", body);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 描述：根据mac获取设备的did和passcode，GET /app/device?product_key=&mac=
	 * 
	 * @return {did, passcode}
	 */
	public String[] getDeviceDidAndPasscode(String mac) throws Exception {
		// Both query values are URL-encoded as UTF-8, so a ':' in the mac is sent as %3A.
		JSONObject result = request("GET", "/app/device?product_key=" + URLEncoder.encode(Constant.PRODUCT_KEY, "UTF-8")
				+ "&mac=" + URLEncoder.encode(mac, "UTF-8"), null);
		return new String[] { result.getString("did"), result.getString("passcode") };
	}

	/**
	 * 发送请求，返回应答的json；应答不是200时抛出IOException（带服务器的error_message）
	 */
	private JSONObject request(String method, String path, JSONObject body) throws Exception {
		URL url = new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL) + path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestProperty("X-App-Id", Constant.APP_ID);
			conn.setRequestProperty("X-App-Secret", Constant.APP_SECRET);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// Error answers come from getErrorStream, which can be null; the text is then empty
			// and the thrown message carries no server text.
			InputStream in = code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
			String text = in == null ? "" : read(in);
			if (code != HttpURLConnection.HTTP_OK) {
				// An error body that is not JSON makes the JSONObject constructor throw
				// JSONException in place of the IOException.
				String message = text.length() > 0 ? new JSONObject(text).optString("error_message") : "";
				throw new IOException("HTTP " + code + " " + path + ": " + message);
			}
			return new JSONObject(text);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks and decodes the whole buffer as UTF-8 at
	 * once, so a multi-byte character split across two chunks still decodes correctly.
	 */
	private String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}

}
