/*
 * Reacts to the system broadcast sent when system dialogs close. When its reason extra names the
 * home key or the recent-apps key, it copies the current password switch setting into the shared
 * BaseActivity flag that asks for a password on return.
 */
package com.velrotro.pke.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrotro.pke.manager.SettingManager;

/**
 * 监听"home"键和"recent apps"键：回到桌面后，下次回到应用时要求输入应用密码（密码开关打开时）
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action that reaches this receiver is ignored.
		if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			return;
		}
		String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
		if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason) || SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
			// 与MainActivity.onBackPressed相同：密码开关打开时，下次onResume打开密码输入界面
			BaseActivity.isNeedStartPasswordInputAct = SettingManager.getInstance(context)
					.isPasswordSwitchOn();
		}
	}

}
