package com.velrotro.pke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velrotro.pke.activity.password.PasswordInputActivity;
import com.velrotro.pke.stub.OpenApiServer;
import com.xtremeprog.xpgconnect.XPGWifiSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * The host's part (the phone and the servers) for tests and the start example: the stand-in
 * open-API server on this machine, a running task for the app, the launcher started as a phone
 * starts it.
 */
public class Host {
	private static OpenApiServer server;

	/** Fresh stand-in cloud, and the open-API stand-in started once, on localhost. */
	public static OpenApiServer startServers() throws Exception {
		XPGWifiSDK.reset();
		if (server == null) {
			server = new OpenApiServer();
			server.start(0);
			System.setProperty("pke.openapi.url", "http://localhost:" + server.getPort());
		}
		return server;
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
}
