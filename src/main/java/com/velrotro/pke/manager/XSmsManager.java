/*
 * Sends an SMS through the platform's default SmsManager, attaching broadcast PendingIntents for
 * SMS_SEND_ACTION and SMS_DELIVERED_ACTION. Sending happens only when Constant.sendMessageFlag is
 * set; otherwise the content is only logged and false is returned. A true result means the text
 * was handed to SmsManager and a toast was shown, not that it was delivered.
 */
package com.velrotro.pke.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.gizwits.pke.R;
import com.velrotro.pke.content.Constant;
import com.velrotro.pke.utility.RLog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*********************************************************************
 ** 功能：短信发送管理类
 *********************************************************************/

public class XSmsManager {
	
	/**
	 * 发送短信
	 * 
	 * @param context
	 *            上下文对象
	 * @param phoneNumber
	 *            发送短信的目标手机号
	 * @param smsContent
	 *            短信内容
	 * @return
	 */
	public static boolean sendMessage(Context context, String phoneNumber,
			String smsContent) {
		boolean isSend = false;
		// A null number returns false before any intent is built.
		if (phoneNumber == null) {
			return isSend;
		}
		SmsManager smsManager = SmsManager.getDefault();
		// create the sentIntent parameter
		Intent sendIntent = new Intent("SMS_SEND_ACTION");
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sendIntent,
				0);
		// create the deilverIntent parameter
		Intent deliverIntent = new Intent("SMS_DELIVERED_ACTION");
		PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0,
				deliverIntent, 0);
		// The number must consist of one or more ASCII digits only, so a "+", space or dash makes
		// it fail.
		String regexstr = "^[0-9]+$";
		Pattern pattern = Pattern.compile(regexstr);
		Matcher matcher = pattern.matcher(phoneNumber);
		if (Constant.sendMessageFlag) {
			if (!matcher.matches()) {
				Toast.makeText(context, "长度不对", Toast.LENGTH_SHORT).show();
				isSend = false;
				return isSend;
			}
			RLog.i("send_SMS", "短信内容:" + smsContent);
			// Text longer than 70 characters is split by divideMessage, and each part is sent with
			// the same intents. 70 is the single-part limit for UCS-2 encoded SMS such as Chinese
			// text.
			if (smsContent.length() > 70) {
				// 超过70个字符时拆分成多条发送
				List<String> contents = smsManager.divideMessage(smsContent);
				for (String msg : contents) {
					smsManager.sendTextMessage(phoneNumber, null, msg,
							sentPI, deliverPI);
					Log.i("phoneNumber", "phoneNumber=" + phoneNumber
							+ ",,,,msg=" + msg);
				}
				isSend = true;
				Toast.makeText(context, R.string.message_sent, Toast.LENGTH_SHORT).show();
			} else {
				smsManager.sendTextMessage(phoneNumber, null, smsContent,
						sentPI, deliverPI);
				Log.i("phoneNumber", "phoneNumber=" + phoneNumber
						+ ",,,,smsContent=" + smsContent);
				isSend = true;
				Toast.makeText(context, R.string.message_sent, Toast.LENGTH_SHORT).show();
			}
		} else {
			RLog.i("send_SMS", "短信内容:" + smsContent);
		}
		return isSend;
	}

}
