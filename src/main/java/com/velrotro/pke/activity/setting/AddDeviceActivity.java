/*
 * Screen that asks for the account login password and checks it against the one kept by
 * SettingManager. On a match it sends an unbind request for the device whose did and passcode came
 * in through the launching intent, and shows a progress dialog while that runs. The
 * didUnBindDevice and didUserLogin callbacks close the dialog and finish the screen; the login
 * callback also sets result code 101.
 */
package com.velrotro.pke.activity.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gizwits.pke.R;
import com.velrotro.pke.activity.BaseActivity;
import com.velrotro.pke.manager.SettingManager;

public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_delete;
	private EditText et_login_password;
	private String passcode;
	private String did;
	private ProgressDialog myDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_device);
		initView();
		initData();
	}

	private void initView() {
		setHeaderTitle(R.string.login_username);
		setHeaderLeftButton(R.string.all_back, this);
		setHeaderRightVisibility(View.INVISIBLE);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);
		
	}

	private void initData() {
		// Both extras are null if the launching intent did not carry them, and they are passed
		// unchanged to unbindDevice.
		did = getIntent().getStringExtra("did");
		passcode = getIntent().getStringExtra("passcode");
	}

	@Override
	public void didUserLogin(int error, String errorMessage, String uid,
			String token) {
		super.didUserLogin(error, errorMessage, uid, token);
		myDialog.cancel();
		this.setResult(101);		
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			// The stored login password is compared by exact string equality. On a mismatch a
			// dialog shows the wrong-password tip and no request is sent.
			if (!et_login_password.getText().toString().equals(SettingManager.getInstance(getApplicationContext()).getLoginPassword())) {
				myDialog = ProgressDialog.show(this, getText(R.string.auth_title),
						getText(R.string.tips_password_wrong), true, true);
				return;
			}
			commandManager.unbindDevice(did, passcode);
			myDialog = ProgressDialog.show(this, "", getText(R.string.all_loading), true);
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
		super.didUnBindDevice(error, errorMessage, did);
		myDialog.cancel();
		myDialog = null;
		finish();
		
	}
	
	
}
