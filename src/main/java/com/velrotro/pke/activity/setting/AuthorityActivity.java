/*
 * Lets the user set a four-digit password together with a security question and answer, all stored
 * through SettingManager. The old-password field must match SettingManager's stored password; when
 * no authority has been set yet, its hint asks for the factory password instead. On confirm the
 * fields are read, checked in a fixed order, copied onto the inherited authority object and saved,
 * after which the screen closes. A text watcher moves focus from old password to new password to
 * answer as each four-character entry is completed.
 */
package com.velrotro.pke.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.gizwits.pke.R;
import com.velrotro.pke.activity.BaseActivity;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.view.CustomDialog;

import java.util.Timer;
import java.util.TimerTask;

public class AuthorityActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {

	private Button confrimBtn;
	private EditText etOldPwd, etNewPwd;
	private EditText input_answer_question;
	private Spinner spinner_security_question;
	
	private String oldPsw;
	private String newPsw;
	private String securityAnsw;
	/**
	 * Index of the chosen security question. It stays -1 until the spinner reports a selection,
	 * and checkData will not pass while it is -1.
	 */
	int securityQuiz = -1;
	int preSecurityQuiz;
	private ArrayAdapter<CharSequence> adapter;
	
	private SettingManager settingManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_authority);
		settingManager = SettingManager.getInstance(this);
		// Read before the branch below, which uses it to decide whether the old-password field
		// asks for the factory password.
		hasAuthority = settingManager.getHasAuthority();
		initView();
		if(hasAuthority){
			showOldPwdKeyboard();
		}else{
			etOldPwd.setHint(getString(R.string.input_factory_pwd));
			//弹出键盘
			etOldPwd.setFocusable(true);
			etOldPwd.setFocusableInTouchMode(true);
			etOldPwd.requestFocus();
			etOldPwd.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(etOldPwd, 0);
				}
			}, 500);
		}
	}
	

	private void doAfterAuthoritySuccess() {
		saveData();
		finish();
	}
	
	/**
	 * Copies the values onto authority and saves them only when checkData passes. A failed check
	 * leaves the stored settings unchanged and the screen open.
	 */
	private void confrimInfromation(){
		getDataFromUI();
		if(checkData()){
			authority.setNewPswString(newPsw);
			authority.setSecurityQuiz(securityQuiz);
			authority.setSecurityAnsw(securityAnsw);
			doAfterAuthoritySuccess();
		}
	}
	
	private void initView() {
		setHeaderTitle(R.string.set_authority);
		setHeaderLeftButton(R.string.all_back, this);
		setHeaderRightVisibility(View.INVISIBLE);
		
		confrimBtn = (Button)findViewById(R.id.confrim_btn);
		confrimBtn.setOnClickListener(this);
		input_answer_question = (EditText) findViewById(R.id.input_answer_question);
		spinner_security_question = (Spinner)findViewById(R.id.spinner_security_question);
		 etNewPwd =(EditText)findViewById(R.id.et_newpwd);
		 etOldPwd =(EditText)findViewById(R.id.et_oldpwd);
		 
		 
		 adapter = ArrayAdapter.createFromResource(this,R.array.securityQuestions,R.layout.spinner_layout);
		 
		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 spinner_security_question.setAdapter(adapter);
		 spinner_security_question.setOnItemSelectedListener(new SpinnerSelectedListener());
		 
		 etNewPwd.addTextChangedListener(this);
		 etOldPwd.addTextChangedListener(this);
	}
	
	private void getDataFromUI(){
		 oldPsw = etOldPwd.getText().toString();
		 newPsw = etNewPwd.getText().toString();
		 securityAnsw = input_answer_question.getText().toString().trim();
	}
	
	/**
	 * Checks run in order and only the first failure shows a message. The old password must be
	 * exactly 4 characters and equal the stored password. The new one must be exactly 4 characters
	 * and differ from the old. A question must be chosen and the trimmed answer must not be empty.
	 * For example, old 1234 against stored 1234 with new 1234 stops at the same-password message.
	 */
	private boolean checkData() {
		boolean result = false;
		if (oldPsw == null
				|| "".equals(oldPsw)
				|| oldPsw.length() != 4
				|| !settingManager.getPassword().equals(oldPsw)) {
			showTimedDialog(R.string.old_password_wrong);
		} else if (newPsw == null
				|| "".equals(newPsw)
				|| newPsw.length() != 4) {
			showTimedDialog(R.string.password_length_wrong);
		} else if(newPsw.equals(oldPsw)){
			showTimedDialog(R.string.password_can_not_be_same);
		} else if(securityQuiz == -1){
			
		} else if (securityAnsw == null
				|| "".equals(securityAnsw)) {
			showTimedDialog(R.string.please_answer);
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * Shows a message dialog and closes it after 1000 ms from a Timer task. The task cancels its
	 * own Timer so the Timer's background thread ends.
	 */
	private void  showTimedDialog(int res){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.auth_title);
		builder.setMessage(res);
		final Dialog dialog = builder.create();
		builder.setMessageGravity(Gravity.LEFT);
		dialog.show();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				dialog.dismiss();
				timer.cancel();
			}
		}, 1000);
	}
	
	private void showOldPwdKeyboard(){
		//弹出键盘
		etOldPwd.setFocusable(true);
		etOldPwd.setFocusableInTouchMode(true);
		etOldPwd.requestFocus();
		etOldPwd.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(etOldPwd, 0);
			}
		}, 500);
		
	}
	
	/**
	 * Records the spinner position as the question index that saveData stores.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			securityQuiz = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	
	/**
	 * Writes the new password, question index and answer, then marks authority as set so that
	 * later visits drop the factory-password hint.
	 */
	public void saveData(){
		settingManager.setPassword(newPsw);
		settingManager.setSecurityQuestion(securityQuiz);
		settingManager.setAnswer(securityAnsw);
		settingManager.setHasAuthority(true);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_lefttopbtn:
			finish();
			break;
		case R.id.confrim_btn:
			confrimInfromation();
			break;

		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// One watcher serves both password fields, so the Editable is compared by identity with
		// each field's text to tell which one changed.
		if(s==etOldPwd.getText()){
			// Focus moves on when the entry reaches exactly four characters, the same length that
			// checkData requires.
			if(s.toString().length()==4){
				etNewPwd.requestFocus();
			}
		}else if(s==etNewPwd.getText()){
			if(s.toString().length()==4){
				input_answer_question.requestFocus();
			}
		}
		
	}
}
