/*
 * Turns pushed messages into status-bar notifications while the app is in the background or the
 * screen is off. onReceive reads a JSON extra for a numeric status and maps statuses 1 to 5 to
 * string resources. It then posts an auto-cancelling notification whose tap opens MainActivity
 * with that status under "state". Each handled message also raises the unread count kept by
 * SettingManager and shows it on the launcher badge, with notification ids coming from a static
 * counter shared by all instances.
 */
package com.velrotro.pke;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.gizwits.pke.R;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.utility.AlarmVoiceUtil;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 状态栏消息提示
 *
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int unReadCount = 0;

		// Only message-received broadcasts with extras are handled, and only when the app is not
		// in front or isScreenAwake returns false.
		if (((!isRunningForeground(context) && JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
				|| (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && !isScreenAwake(context)))
				&& intent.getExtras() != null) {
			// The vibration runs before the payload is parsed, so it happens even when parsing
			// fails below.
			AlarmVoiceUtil.getInstance(context).playVibrator(1);
			String message = "";
			String json = intent.getExtras().getString(JPushInterface.EXTRA_EXTRA);
			String jsonAlter = intent.getExtras().getString(JPushInterface.EXTRA_MESSAGE);
			int status = 0;
			String did = "";
			// A missing or malformed payload lands in the catch blocks; status then stays 0 unless
			// it was read before the failure, so a payload with "status" but no "did" keeps its
			// status.
			try {
				JSONObject obj = new JSONObject(json);
				status = obj.getInt("status");
				did = obj.getString("did");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Status 0 and any value outside 1 to 5 leave message empty, and the notification
			// below is still posted, with empty ticker and content text.
			switch (status) {
				case 0:
					break;
				case 1:
					message = context.getString(R.string.alarm_acc);
					break;
				case 2:
					message = context.getString(R.string.alarm_foot_break);
					break;
				case 3:
					message = context.getString(R.string.door_trigger);
					break;
				case 4:
					message = context.getString(R.string.trunk_trigger);
					break;
				case 5:
					message = context.getString(R.string.chetou_trigger);
					break;
				default:
					break;
			}

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification n = new Notification();

			int icon = R.drawable.ic_launcher;// 通知图标
			CharSequence tickerText = message;// 状态栏显示的提示文字
			long when = System.currentTimeMillis();// 通知产生的时间
			n.icon = icon;
			n.tickerText = tickerText;
			n.when = when;
			n.defaults = Notification.DEFAULT_SOUND;// 设置声音
			n.flags = Notification.FLAG_AUTO_CANCEL;// 点击后自动消失

			Intent it = new Intent(context, MainActivity.class);
			// MainActivity gets the raw status, including 0, under the key "state".
			it.putExtra("state", status);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The notificationId is also the request code, so each notification keeps its own
			// one-shot tap action with its own state.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context, notificationId, it, PendingIntent.FLAG_ONE_SHOT);
			n = Notification.Builder.recoverBuilder(context, n).setContentTitle(context.getString(R.string.app_name))
					.setContentText(message).setContentIntent(pendingIntent).build();// 设置通知内容

			// A fresh notificationId per message keeps earlier notifications from being replaced; the counter
			// restarts at 0 with the process.
			nm.notify(notificationId++, n);
			// The stored count is read, raised by one and written back, and the badge shows the
			// new value; for example a stored 3 becomes 4 and the badge shows 4.
			unReadCount = SettingManager.getInstance(context).getUnReadCount();
			SettingManager.getInstance(context).setUnReadCount(unReadCount + 1);

			ShortcutBadger.applyCount(context, unReadCount + 1);

		}
	}

	/**
	 * 开屏或息屏
	 */
	public boolean isScreenAwake(Context act) {
		// The result is simply PowerManager.isScreenOn, so true means the screen is on.
		PowerManager power = (PowerManager) act.getSystemService(Context.POWER_SERVICE);
		if (power.isScreenOn()) {
			return true;// 开屏
		}
		return false;// 息屏
	}


	private boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the topmost task is checked, and an empty task list counts as not in the
		// foreground.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks.isEmpty()) {
			return false;
		}
		ComponentName cn = tasks.get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		System.out.println("packageName:" + currentPackageName);
		// The top activity's package counts as this app when its name contains this app's package
		// name.
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.contains(context.getPackageName())) {
			return true;
		}

		return false;
	}

	/**
	 * Static, so the counter is shared by every instance of this receiver rather than held per
	 * instance.
	 */
	private static int notificationId;

}
