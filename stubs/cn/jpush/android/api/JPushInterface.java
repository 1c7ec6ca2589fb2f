// Stand-in for the push service's client API (cn.jpush.android.api.JPushInterface). No server: the
// tags are kept here, answers come on the main thread after the call returns, and a message pushed to
// a tag (test hook pushToTag, used by the car stand-in for its alarms) reaches the app as the
// ACTION_MESSAGE_RECEIVED broadcast, with EXTRA_MESSAGE and EXTRA_EXTRA.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.api.extra.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.api.extra.EXTRA";

	private static final String TAG = "JPushInterface";
	private static final int ERROR_NOT_INIT = 6001;

	private static Context appContext;
	private static boolean debugMode;
	private static final Set<String> tags = new HashSet<String>();

	public static synchronized void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/** Registers the app with the push service; it starts with no tags. */
	public static synchronized void init(Context context) {
		appContext = context.getApplicationContext();
		tags.clear();
		log("init " + appContext.getPackageName());
	}

	public static void onResume(Context context) {
		log("resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("pause " + context.getClass().getSimpleName());
	}

	/** Replaces the app's tags. */
	public static void setTags(Context context, Set<String> newTags, final TagAliasCallback callback) {
		final int code;
		final Set<String> result = new HashSet<String>(newTags);
		synchronized (JPushInterface.class) {
			if (appContext == null) {
				code = ERROR_NOT_INIT;
			} else {
				tags.clear();
				tags.addAll(result);
				code = 0;
			}
		}
		log("tags " + result + ": " + code);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.gotResult(code, null, result);
				}
			}
		});
	}

	/** Test hook (the push server's part): sends a custom message to the app if it holds the tag. */
	public static boolean pushToTag(String tag, String message, String extras) {
		Context context;
		synchronized (JPushInterface.class) {
			if (appContext == null || !tags.contains(tag)) {
				return false;
			}
			context = appContext;
		}
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_EXTRA, extras);
		context.sendBroadcast(intent);
		log("pushed to " + tag + ": " + message);
		return true;
	}

	private static void log(String text) {
		if (debugMode) {
			Log.d(TAG, text);
		}
	}
}
