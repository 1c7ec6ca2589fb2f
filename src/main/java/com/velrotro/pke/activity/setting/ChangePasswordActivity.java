/*
 * Changes the account login password. The old entry must equal the login password stored by
 * SettingManager, and the new one must have at least six characters, before CommandManager's
 * updatePwd is sent with the current token. A progress dialog covers the request. didChangeUserPwd
 * stores the new password locally only when the server reports error 0; otherwise it shows a
 * failure message.
 */
package com.velrotro.pke.activity.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.activity.BaseActivity;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.utility.ShowDialog;
import com.velrotro.pke.xpgsdk.CommandManager;

public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText etOldPwd, etNewPwd;
	private TextView tvForgetPwd;
	private Button btnSave;

	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initView();
		// Created once here and reused: changePwd shows it and didChangeUserPwd dismisses it.
		mProgressDialog = new ProgressDialog(this);
	}

	public void initView() {
		// 标题
		setHeaderTitle(getString(R.string.set_change_account_pwd));
		setHeaderLeftButton(R.string.all_back, this);
		setHeaderRightVisibility(View.INVISIBLE);
		etOldPwd = (EditText) findViewById(R.id.changepwd_et_oldpwd);
		etNewPwd = (EditText) findViewById(R.id.changepwd_et_newpwd);
		tvForgetPwd = (TextView) findViewById(R.id.changepwd_tv_forgetpwd);
		btnSave = (Button) findViewById(R.id.changepwd_btn_save);

		btnSave.setOnClickListener(this);
		tvForgetPwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_lefttopbtn:
			finish();
			break;
		case R.id.changepwd_tv_forgetpwd:// 忘记密码
			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.changepwd_btn_save:// 保存
			changePwd();
			break;

		default:
			break;
		}
	}

	/**
	 * The old-password check comes before the length rule. So a new password of "abc" entered with
	 * a wrong old password shows only the old-password message.
	 */
	public void changePwd() {
		String oldPwd = etOldPwd.getText().toString();
		String newPwd = etNewPwd.getText().toString();

		if (!SettingManager.getInstance(this).getLoginPassword()
				.equals(oldPwd)) {
			ShowDialog
					.instance()
					.showTextDialogByString(this,
							getString(R.string.tips_tips),
							getString(R.string.wrong_old_pwd), true);
		} else if (newPwd.length() < 6) {
			ShowDialog
					.instance()
					.showTextDialogByString(this,
							getString(R.string.tips_tips),
							getString(R.string.pwd_length_incorrect), true);
		} else {
			mProgressDialog.show();
			CommandManager.getInstance(this).updatePwd(
					CommandManager.getInstance(this).getToken(), oldPwd,
					newPwd);
		}
	}
	
	@Override
	public void didChangeUserPwd(int error, String errorMessage) {
		mProgressDialog.dismiss();
		if (error == 0) {
			// The new password is read back from the field, not kept from changePwd, so the field
			// must still hold the submitted text when the reply arrives.
			SettingManager.getInstance(this).setLoginPassword(
					etNewPwd.getText().toString());
			finish();
		} else {
			ShowDialog.instance().showTextDialogByString(this,
					getString(R.string.tips_tips),
					getString(R.string.change_pwd_fail), true);
		}
	}

}
