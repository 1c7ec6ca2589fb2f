/*
 * Robolectric tests of how the app handles a broadcast custom push message whose extras carry a
 * JSON status. The message must post a notification only when the app is not in front, and raise
 * the unread count and the home-screen badge. Each notification's tap must open MainActivity with
 * that status, and only once. setUp registers a home screen and a badge receiver so badge
 * broadcasts have a target, and badge() reads the last count sent.
 */
package com.velrotro.pke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.gizwits.pke.R;
import com.velrotro.pke.activity.AlarmTest;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.activity.RBaseAlertDialog;
import com.velrotro.pke.manager.SettingManager;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {
	Application app;
	NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Runs before every test, so the badge receiver is present whatever the test does.
		badgeLauncher();
	}

	@Test
	public void pushAlarmInBackgroundPostsNotificationAndTapOpensAlarm() throws Exception {
		XPGWifiDevice car = AlarmTest.loggedIn();
		ActivityController<MainActivity> main = AlarmTest.openMain();
		// The main screen is stopped and the app is moved to the background with 3 unread
		// messages, so the alarm arrives while the app is not in front.
		main.pause().stop();
		AlarmTest.toBackground();
		SettingManager.getInstance(app).setUnReadCount(3);

		// Alarm status 4 must show the trunk text and raise 3 unread to 4, the same count the
		// badge must show.
		car.raiseAlarm(4);
		Host.idle(100);
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.trunk_trigger), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(4, SettingManager.getInstance(app).getUnReadCount());
		assertEquals(4, badge());
		assertTrue(shadowOf(AlarmTest.vibrator()).isVibrating());

		// 点击通知
		n.contentIntent.send();
		// The tap goes through the PendingIntent; the next started activity is what the app asked
		// Android to open.
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		Host.setTopActivity(MainActivity.class);
		// Delivers the tap to the existing MainActivity and brings it back to the front, which
		// must clear the unread count and the badge.
		main.newIntent(tap).restart().resume();
		assertEquals(0, SettingManager.getInstance(app).getUnReadCount());
		assertEquals(0, badge());
		// The alarm screen must not have started 900 ms after resuming, but must have started by
		// 1000 ms.
		Host.idle(900);
		assertEquals(null, shadowOf(main.get()).peekNextStartedActivity());
		Host.idle(100);
		RBaseAlertDialog alarm = Host.follow(main.get(), RBaseAlertDialog.class).get();
		assertEquals(app.getString(R.string.alarm_trunk), alarm.title.getText().toString());
	}

	@Test
	public void pushInFrontPostsNothingAndBadJsonPostsEmptyText() throws Exception {
		AlarmTest.loggedIn();
		// With MainActivity on top the app counts as in front, so this push posts nothing.
		Host.setTopActivity(MainActivity.class);
		push("{bad");
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());

		AlarmTest.toBackground();
		// Malformed extras still post a notification, titled with the app name but with empty
		// text.
		push("{bad");
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals(app.getString(R.string.app_name),
				posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(TextUtils.isEmpty(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
		// After both pushes, the unread count and the badge must stand at 1.
		assertEquals(1, SettingManager.getInstance(app).getUnReadCount());
		assertEquals(1, badge());
	}

	@Test
	public void eachNotificationOpensItsOwnAlarmOnce() throws Exception {
		AlarmTest.loggedIn();
		AlarmTest.toBackground();
		// Two statuses for the same did must give two notifications, with neither replacing the
		// other.
		push("{\"status\":5,\"did\":\"did1\"}");
		push("{\"status\":2,\"did\":\"did1\"}");
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(2, posted.size());
		for (Notification n : posted) {
			// Each notification's text tells which status it should carry: the foot-brake text
			// means 2, any other means 5.
			boolean brake = app.getString(R.string.alarm_foot_break)
					.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			n.contentIntent.send();
			assertEquals(brake ? 2 : 5, shadowOf(app).getNextStartedActivity().getIntExtra("state", 0));
			try {
				// A second send of the same PendingIntent must throw.
				n.contentIntent.send();
				fail("a second tap opened the alarm again");
			} catch (PendingIntent.CanceledException e) {
				// 每个通知只能点击一次
			}
		}
	}

	@Test
	public void pushWhileNoTaskRunsPostsNotification() throws Exception {
		AlarmTest.loggedIn();
		// 手机上没有任何任务在运行
		push("{\"status\":3,\"did\":\"did1\"}");
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		// Status 3 must show the door text.
		assertEquals(app.getString(R.string.door_trigger),
				posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** The push service delivers a custom message with these extras. */
	void push(String extras) {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		// Limits the broadcast to the app's package and adds the package as a category.
		intent.setPackage(app.getPackageName());
		intent.addCategory(app.getPackageName());
		// The message body is an empty object; the status and did come from the extras JSON.
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, "{}");
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		app.sendBroadcast(intent);
		// Gives the receiver, and anything it posts to the main looper, 100 ms to run.
		Host.idle(100);
	}

	/** The phone's home screen, which shows badge counts sent to it. */
	static void badgeLauncher() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
		// A resolvable activity for MAIN with the HOME and DEFAULT categories plays the home
		// screen.
		shadowOf(pm).addActivityIfNotPresent(home);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(pm).addIntentFilterForActivity(home, filter);
		ComponentName badges = new ComponentName("com.example.launcher", "com.example.launcher.Badges");
		// A receiver for the badge action gives badge-count broadcasts a target.
		shadowOf(pm).addReceiverIfNotPresent(badges);
		shadowOf(pm).addIntentFilterForReceiver(badges, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
	}

	/** The count last sent to the home screen's badge, or -1. */
	int badge() {
		int count = -1;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
				// The last matching broadcast wins. The result is -1 when none was sent, or when
				// the broadcast had no badge_count.
				count = sent.getIntExtra("badge_count", -1);
			}
		}
		return count;
	}
}
