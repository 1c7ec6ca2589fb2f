/*
 * Removes a device from the account after the user re-enters the login password. Device id,
 * passcode, remark and MAC come from the launching intent, and the remark fills the name field.
 * Once the password matches, an unbind request is sent and a progress dialog is shown.
 * didUnBindDevice posts its handling to the main looper. On success it broadcasts a local intent,
 * clears the stored current-connection MAC if it is this device's, and finishes with RESULT_OK; on
 * failure it only shows a message.
 */
package com.velrotro.pke.activity.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gizwits.pke.R;
import com.velrotro.pke.activity.BaseActivity;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.utility.ShowDialog;

public class DeleteDeviceActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_delete;
	private EditText et_login_password, etDeviceName;
	private String passcode;
	private String did;
	private ProgressDialog myDialog;
	private String remark, mac;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_device);
		initView();
		initData();
	}

	private void initView() {
		setHeaderTitle(R.string.delete_device);
		setHeaderLeftButton(R.string.all_back, this);
		setHeaderRightVisibility(View.INVISIBLE);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		etDeviceName = (EditText) findViewById(R.id.et_delete_device_name);
		btn_delete.setOnClickListener(this);

	}

	private void initData() {
		did = getIntent().getStringExtra("did");
		passcode = getIntent().getStringExtra("passcode");
		remark = getIntent().getStringExtra("remark");
		mac = getIntent().getStringExtra("mac");
		etDeviceName.setText(remark);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			if (!et_login_password
					.getText()
					.toString()
					.equals(SettingManager.getInstance(getApplicationContext())
							.getLoginPassword())) {
				ShowDialog
						.instance()
						.showTextDialogByString(
								this,
								getString(R.string.tips_tips),
								getString(R.string.tips_password_wrong), true);
				return;
			}
			commandManager.unbindDevice(did, passcode);
			// The dialog is created after the request is sent, and didUnBindDevice dismisses this
			// same instance.
			myDialog = new ProgressDialog(this);
			myDialog.show();
			break;
		case R.id.base_lefttopbtn:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void didUnBindDevice(int error, String errorMessage, String did) {
		if (error == 0) {
			// Both branches run on the main looper, so the dialog and other UI are touched on the
			// main thread whichever thread delivers the callback.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					myDialog.dismiss();
					// The action string is MainActivity's simple class name and the extra type is
					// 1. With LocalBroadcastManager, only receivers registered for that action
					// inside this process get the intent.
					Intent intent = new Intent(MainActivity.class
							.getSimpleName());
					intent.putExtra("type", 1);
					LocalBroadcastManager.getInstance(
							DeleteDeviceActivity.this).sendBroadcast(intent);
					// The stored MAC is reset to an empty string only when it names the deleted
					// device, so another device's connection record is left untouched.
					if (mac.equals(SettingManager.getInstance(
							DeleteDeviceActivity.this).getCurrConMac())) {
						SettingManager.getInstance(DeleteDeviceActivity.this)
								.setCurrConMac("");
					}
					DeleteDeviceActivity.this.setResult(Activity.RESULT_OK);
					finish();
				}
			});
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					myDialog.dismiss();
					ShowDialog
							.instance()
							.showTextDialogByString(
									DeleteDeviceActivity.this,
									getString(R.string.tips_tips),
									getString(R.string.delete_device_fail),
									true);
				}
			});
		}
	}

}
