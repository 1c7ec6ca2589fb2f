package com.velrotro.pke.utility;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.velrotro.pke.model.RMapGeoResultXml;
import com.velrotro.pke.model.RMapParseResult;
import com.velrotro.pke.model.RMapResult;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ParseGeoUtil {

	// 单例模式
	private static ParseGeoUtil parseGeoUtil = null;
	private static Context currentContext;

	private ParseGeoUtil() {
	}

	public static ParseGeoUtil getInstance() {
		if (parseGeoUtil == null) {
			parseGeoUtil = new ParseGeoUtil();
		}
		return parseGeoUtil;
	}

	public static ParseGeoUtil getInstance(Context context) {
		// Only this overload stores the Context. The no-arg getInstance leaves the previous value
		// in place.
		currentContext = context;
		if (parseGeoUtil == null) {
			parseGeoUtil = new ParseGeoUtil();
		}
		return parseGeoUtil;
	}

	/**
	 * 
	 * *调用json方式解析的
	 * 
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 * @param locale
	 *            语言格式
	 * @return 地址位置
	 */
	public String parseGeoByJson(String latitude, String longitude,
			Locale locale) {
		String addressStr = "";
		String responseData = httpGetData(latitude, longitude, "json", locale);
		Gson gson = new Gson();
		RMapParseResult rMapParseResult = gson.fromJson(responseData,
				RMapParseResult.class);
		// An empty response (the request failed) parses to null: no address.
		if (rMapParseResult == null) {
			return addressStr;
		}
		List<RMapResult> rMapResults = rMapParseResult.getResults();
		// Only status "OK" yields an address. Any other status returns the empty string.
		if (rMapParseResult.getStatus().equals("OK")) {
			if (rMapResults.get(0) != null) {
				// Adds two spaces and "附近" after the first formatted address.
				addressStr = rMapResults.get(0).getMyFormattedAddress()
						.toString()
						+ "  附近";
			} else {
				addressStr = "无法查找地址";
			}

		}
		return addressStr;
	}

	/**
	 * 
	 * *调用xml方式解析的
	 * 
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 * @param locale
	 *            语言格式
	 * @return 地址位置
	 */
	public String parseGeoByXml(String latitude, String longitude, Locale locale) {

		String addressStr = "";
		String responseData = httpGetData(latitude, longitude, "xml", locale);
		// calling xml pull util
		try {
			InputStream ips = new ByteArrayInputStream(responseData.getBytes());
			MyXmlPullUtil myXmlPullUtil = new MyXmlPullUtil(ips);
			List<RMapGeoResultXml> results = myXmlPullUtil.getAllResults();
			if (results.size() > 0) {
				Log.i("result", results.toString());
				// Index 1 is used because MyXmlPullUtil puts the status entry first and the first
				// address second. A one-entry list throws, the exception is caught below, and the
				// method returns "".
				addressStr = results.get(1).getFormatted_address().toString();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return addressStr;
	}

	/**
	 * get geo data from internet
	 * 
	 * @param latitude
	 * @param longitude
	 * @param type
	 * @param locale
	 * @return string of json or xml
	 */
	private String httpGetData(String latitude, String longitude, String type,
			Locale locale) {

		String url = null;

		// Only an exact match on Locale.SIMPLIFIED_CHINESE or Locale.ENGLISH builds a URL.
		// Locale.US, for example, leaves url null, HttpGet then fails inside the try, and the
		// method returns "".
		if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
			url = "http://maps.googleapis.com/maps/api/geocode/" + type
					+ "?latlng=" + latitude + "," + longitude
					+ "&language=zh-CN&sensor=false";
		} else if (locale.equals(Locale.ENGLISH)) {
			url = "http://maps.googleapis.com/maps/api/geocode/" + type
					+ "?latlng=" + latitude + "," + longitude
					+ "&language=en&sensor=false";
		}
		Log.i("result", "url=" + url);
		HttpClient httpClient = new DefaultHttpClient();
		// Any network or read error returns whatever was read so far, possibly "". Lines are
		// joined without separators.
		String responseData = "";
		BufferedReader bufferedReader;
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity entity = httpResponse.getEntity();
			// InputStreamReader decodes the body with the platform default charset.
			bufferedReader = new BufferedReader(new InputStreamReader(
					entity.getContent()));
			// Read content using bufferedReader and process content
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				responseData += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient.getConnectionManager().shutdown();

		return responseData;
	}

}
