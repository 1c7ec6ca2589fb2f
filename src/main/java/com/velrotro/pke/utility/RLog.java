/*
 * Writes info logs only while Constant.test_log is true; otherwise the call does nothing.
 */
package com.velrotro.pke.utility;

import android.util.Log;

import com.velrotro.pke.content.Constant;

/**
 * 日志，Constant.test_log打开时才输出
 */
public class RLog {

	public static void i(String tag, String msg) {
		if (Constant.test_log) {
			Log.i(tag, msg);
		}
	}

}
