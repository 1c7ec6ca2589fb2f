/*
 * Pull-parses a geocoding XML response into RMapGeoResultXml entries, stopping as soon as the
 * first formatted_address closes. A status element gives the first entry, which gets OK as its
 * status if that text appears. The next result element opens a second entry, whose address is
 * filled from the formatted_address text. The stream is read as UTF-8 and is not closed here.
 */
package com.velrotro.pke.utility;

import com.velrotro.pke.model.RMapGeoResultXml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyXmlPullUtil {
	private InputStream input = null;

	public MyXmlPullUtil(InputStream input) {
		super();
		this.input = input;
	}

	public List<RMapGeoResultXml> getAllResults() throws Exception {
		XmlPullParserFactory factory = null;
		XmlPullParser xpp = null;
		List<RMapGeoResultXml> results = null;
		RMapGeoResultXml result = null;
		boolean addressFound = false;
		factory = XmlPullParserFactory.newInstance();
		xpp = factory.newPullParser();
		xpp.setInput(input, "UTF-8");// 获取要解析的文件
		int eventType = -1;
		String tagname = null;
		eventType = xpp.getEventType();
		System.out.println("xpp.getEventType:" + xpp.getEventType()); // 获取事件类型
		// addressFound ends the walk early, so later result elements are never read.
		while (eventType != XmlPullParser.END_DOCUMENT && !addressFound) {
			if (eventType == XmlPullParser.START_DOCUMENT) {
				// 开始读取文档,创建结果列表
				results = new ArrayList<RMapGeoResultXml>();

			} else if (eventType == XmlPullParser.START_TAG) {
				tagname = xpp.getName();
				System.out.println("在tag Name:" + tagname);
				// Both tags start a fresh object: the one from status is added when status closes,
				// and the one from result waits until formatted_address closes.
				if ("result".equals(tagname) || "status".equals(tagname)) {
					result = new RMapGeoResultXml();
				}
				if ("formatted_address".equals(tagname)) {

				}

			} else if (eventType == XmlPullParser.END_TAG) {
				tagname = xpp.getName();
				if ("result".equals(tagname)) {

				}
				if ("status".equals(tagname)) {
					results.add(result);
					result = null;
				}
				if ("formatted_address".equals(tagname)) {
					System.out.println("有formatted_address");
					results.add(result);
					result = null;
					addressFound = true;
				}

			} else if (eventType == XmlPullParser.TEXT) {
				// tagname still holds the last start or end tag name, which is how text is tied to
				// formatted_address.
				if ("formatted_address".equals(tagname)) {
					result.setFormatted_address(xpp.getText().toString());
				} else if ("OK".equals(xpp.getText())) {
					result.setStatus(xpp.getText());
				}

			}
			eventType = xpp.next();
		}
		System.out.println("结束后xpp.getEventType:" + xpp.getEventType());
		return results;
	}

}
