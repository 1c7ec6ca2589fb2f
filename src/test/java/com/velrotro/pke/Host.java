package com.velrotro.pke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.activity.BaseActivity;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.activity.password.PasswordInputActivity;
import com.velrotro.pke.manager.MessageManager;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.model.Message;
import com.velrotro.pke.stub.OpenApiServer;
import com.velrotro.pke.utility.AlarmVoiceUtil;
import com.velrotro.pke.utility.ShowDialog;
import com.velrotro.pke.xpgsdk.CommandManager;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The host's part (the phone and the servers) for tests and the start example: the stand-in
 * open-API server on this machine, a running task for the app, the launcher started as a phone
 * starts it, a fresh phone for each test; and the user's small moves shared by the tests.
 */
public class Host {
	private static OpenApiServer server;

	/**
	 * Fresh stand-in cloud, and the open-API stand-in started once, on localhost; a fresh phone
	 * (every test calls this first).
	 */
	public static OpenApiServer startServers() throws Exception {
		XPGWifiSDK.reset();
		if (server == null) {
			server = new OpenApiServer();
			server.start(0);
			System.setProperty("pke.openapi.url", "http://localhost:" + server.getPort());
		}
		freshPhone();
		return server;
	}

	/**
	 * The singletons keep the first test's Application and the statics the last test's values:
	 * made again for this one; the app's tones playable; the phone's language English.
	 */
	private static void freshPhone() throws Exception {
		PKE_Application app = (PKE_Application) RuntimeEnvironment.getApplication();
		CommandManager old = (CommandManager) field(CommandManager.class, "myCommandManager").get(null);
		if (old != null) {
			old.cancleTimer4Timeout();
			old.cancleTimer4_in_5_scends();
		}
		for (Class<?> type : new Class<?>[] { CommandManager.class, SettingManager.class, ShowDialog.class,
				LocalBroadcastManager.class }) {
			for (Field f : type.getDeclaredFields()) {
				if (f.getType() == type && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		AlarmVoiceUtil.alarmVoiceUtil = null;
		SettingManager.getInstance(app);
		CommandManager.getInstance(app).setListener(get(app, "sdkListener"), get(app, "deviceListener"));
		BaseActivity.isNeedStartPasswordInputAct = false;
		BaseActivity.isScreenLock = false;
		MainActivity.statusId = -1;
		MainActivity.stopId = -1;
		MainActivity.stopDelayId = -1;
		// 手机能播放 App 的提示音
		for (Field raw : R.raw.class.getFields()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
					+ "/" + raw.getInt(null)), new ShadowMediaPlayer.MediaInfo(200, 0));
		}
		// 上一个测试选的语言会留下来：手机的语言是英文，App 按自己的设置
		Locale.setDefault(Locale.US);
		Configuration conf = app.getResources().getConfiguration();
		conf.setLocale(Locale.US);
		app.getResources().updateConfiguration(conf, app.getResources().getDisplayMetrics());
		app.updateLanguage();
	}

	/** The field of the object (or of a superclass), private ones too. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object owner, String name) throws Exception {
		return (T) field(owner.getClass(), name).get(owner);
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// 在父类里找
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The app's task is running with this activity on top. */
	public static void setTopActivity(Class<? extends Activity> top) {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, top);
		task.baseActivity = task.topActivity;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** The launcher's intent, as the home screen sends it. */
	public static Intent launcherIntent() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** Starts the activity that the previous one started, as Android would. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		setTopActivity(expected);
		return Robolectric.buildActivity(expected, next).setup();
	}

	/** Launches the app from the launcher. */
	public static ActivityController<PasswordInputActivity> launch() {
		setTopActivity(PasswordInputActivity.class);
		return Robolectric.buildActivity(PasswordInputActivity.class, launcherIntent()).setup();
	}

	/** Lets the main looper run for this long. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/** The finished screen's result goes to the screen below, which comes back on top. */
	public static void returnResult(Activity below, Activity done) {
		if (!done.isFinishing()) {
			throw new AssertionError(done.getClass().getSimpleName() + " did not finish");
		}
		setTopActivity(below.getClass());
		shadowOf(below).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
				shadowOf(done).getResultIntent());
	}

	/** A finger on the view at (x, y). */
	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The first TextView under root showing this text, or null. */
	public static TextView findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The messages of the tip dialogs shown so far, oldest first. */
	public static List<String> tips() {
		List<String> tips = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = dialog.findViewById(R.id.customdialog_message);
			if (message != null) {
				tips.add(message.getText().toString());
			}
		}
		return tips;
	}

	/** The newest message-log row of this kind (the log is newest first). */
	public static Message row(String content) {
		for (Message message : MessageManager.getInstance().getAllMessage()) {
			if (content.equals(message.getContent())) {
				return message;
			}
		}
		throw new AssertionError("no message " + content);
	}
}
