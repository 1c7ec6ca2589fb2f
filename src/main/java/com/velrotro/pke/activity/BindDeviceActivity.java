/*
 * Collects a display name and binds the device whose MAC came from the launching screen through
 * CommandManager. A worker thread runs the blocking bind call while a progress dialog shows.
 * Failures and the didBindDevice callback both post their UI work to the main looper. On success
 * the did, passcode, MAC and entered name go back to the caller as the activity result.
 */
package com.velrotro.pke.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gizwits.pke.R;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.utility.ShowDialog;
import com.velrotro.pke.xpgsdk.CommandManager;

import java.net.SocketTimeoutException;

/**
 * 绑定模块界面
 */
public class BindDeviceActivity extends BaseActivity implements View.OnClickListener {
	private EditText etName;
	private Button btnSave;
	private ProgressDialog mDialog;

	private String mMac;
	/**
	 * Filled by the worker thread with the array from bindDevice; didBindDevice reads index 0 as
	 * the did and index 1 as the passcode.
	 */
	private String[] didAndPasscode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_device);
		initView();
		// The starting intent must carry extras holding the MAC under "result", otherwise
		// getExtras() returns null here.
		mMac = getIntent().getExtras().getString("result");
	}

	public void initView() {
		setHeaderTitle(getString(R.string.name_set));
		setHeaderLeftButton(R.string.all_back, this);
		setHeaderRightVisibility(View.INVISIBLE);
		etName = (EditText) findViewById(R.id.binddevice_et_name);
		btnSave = (Button) findViewById(R.id.binddevice_btn_save);
		btnSave.setOnClickListener(this);
		mDialog = new ProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.binddevice_btn_save:
			bindDevice();
			break;
		case R.id.base_lefttopbtn:
			finish();
			break;
		default:
			break;
		}

	}

	public void bindDevice() {
		final String name = etName.getText().toString();
		// An empty name stops here with a tip dialog, so no thread starts and no progress dialog
		// appears.
		if (TextUtils.isEmpty(name)) {
			ShowDialog.instance().showTextDialogByString(this,
					getString(R.string.tips_tips),
					getString(R.string.device_name_null), true);
		} else {
			new Thread() {
				public void run() {
					try {
						didAndPasscode = CommandManager.getInstance(
								BindDeviceActivity.this).bindDevice(mMac, name);
					} catch (Exception e) {
						// A socket timeout is reported as a network problem on the main thread;
						// every other exception goes through didBindDevice with error -1, which
						// posts its own toast.
						if (e instanceof SocketTimeoutException) {
							//如果是超时异常
							new Handler(Looper.getMainLooper())
									.post(new Runnable() {
										@Override
										public void run() {
											mDialog.dismiss();
											ShowDialog
													.instance()
													.showTextDialogByString(
															BindDeviceActivity.this,
															getString(R.string.tips_tips),
															getString(R.string.phone_net_available),
															true);
										}
									});
						} else {
							didBindDevice(-1, getString(R.string.bind_device_fail), null);
						}
					}
				};
			}.start();
			// Shown right after the thread starts; both the timeout path and didBindDevice dismiss
			// it.
			mDialog.show();
		}
	}

	@Override
	public void didBindDevice(int error, String errorMessage, String did) {
		mDialog.dismiss();
		if (error == 0) {
			// 配置成功,返回结果
			new Handler(getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					// The result is built only once the worker thread has stored the did and
					// passcode array; the MAC is also saved as the current connection before
					// closing with RESULT_OK.
					if (didAndPasscode != null) {
						Intent intent = new Intent();
						intent.putExtra("did",didAndPasscode[0]); 
						intent.putExtra("passcode", didAndPasscode[1]);
						intent.putExtra("mac", mMac);
						//保存当前连接mac到本地
						SettingManager.getInstance(BindDeviceActivity.this).setCurrConMac(mMac);
						String name = etName.getText().toString();
						intent.putExtra("remark", name);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			});

		} else {
			new Handler(getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(BindDeviceActivity.this, errorMessage,
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
