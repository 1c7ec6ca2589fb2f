/*
 * String helpers for numbers and date-time text: fixed decimal places, two-digit padding,
 * splitting 'yyyyMMdd HH:mm:ss' strings at their first space, and printing a Date as 'yyyy-MM-dd
 * HH:mm:ss'.
 */
package com.velrotro.pke.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtil {

	public static String decimalsFormat(int placeCount, double doubleValue) {
		// With placeCount 2 the pattern is %.2f, so 3.14159 gives 3.14; the default locale picks
		// the decimal mark.
		return String.format("%." + placeCount + "f", doubleValue);
	}

	public static String numberTo01Format(int value) {
		// 7 gives 07; values with two or more digits come back unchanged.
		return String.format("%02d", value);
	}
	
	/**
	 * 时间格式转换 ，输入参数格式 ‘yyyyMMdd HH:mm:ss’ 根据特定位置在时间字符串中截取时分（含前导空格）
	 * @param time
	 * @return
	 */
	public static String timeFormat(String time) {
		String temp = "";
		int index = time.indexOf(" ");
		if (index != -1) {
			// Takes the space plus the next five characters, i.e. ' HH:mm'. Fewer than five
			// characters after the space throws StringIndexOutOfBoundsException, and no space at
			// all returns an empty string.
			temp = time.substring(index, index + 6);
		}
		return temp;
	}
	/**
	 * 时间格式转换 ，输入参数格式 ‘yyyyMMdd HH:mm:ss’ 根据特定位置在时间字符串中截取年月日
	 * @param time
	 * @return
	 */
	public static String dateFormat(String time){
		String temp="";
		int index = time.indexOf(" ");
		if (index !=-1) {
			temp = time.substring(0,index);
		}
		return temp;
	}
	/**
	 * 转化位标准的时间格式 ‘yyyy-MM-dd HH:mm:ss’
	 * @param date
	 * @return
	 */
	public static String saveTimeFormat(Date date) {
		String temp = "";
		SimpleDateFormat format = null;
		try {
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			temp = format.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
}
