/*
 * Checks the answer to the stored security question before letting the user set a new PIN.
 * onCreate loads the question list, shows the entry at SettingManager's stored index and reads
 * comefrom; the confirm button compares the trimmed input with the stored answer. A match hides
 * the keyboard and opens ResetPasswordActivity in set-new-PIN mode, passing comefrom along; a
 * mismatch shows the wrong-answer text until typing starts again.
 */
package com.velrotro.pke.activity.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.activity.BaseActivity;
import com.velrotro.pke.content.PKEContent;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.utility.SoftInputUtil;

public class SecurityQuestionActivity extends BaseActivity
{
	/**
	 * Loaded in onCreate before initView, which indexes it.
	 */
	private String[] securityquestions;
	private TextView tv_set_question;
	private TextView tv_wrong_answer;
	private Button btn_answer_confirm;
	private SettingManager settingManager;
	private EditText et_inputquestion;
	/**
	 * Target screen passed in by ResetPasswordActivity and forwarded unchanged on success.
	 */
	private int comefrom;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_question);
		settingManager = SettingManager.getInstance(this);
		securityquestions = getResources().getStringArray(R.array.securityQuestions);
		initView();
		
		//get从比哪个页面跳转过来的
		comefrom = getIntent().getIntExtra("to_input_password", PKEContent.LAUNCH);
		
		SoftInputUtil.popSoftInput(et_inputquestion, this);
	}
	
	/**
	 * 密保验证
	 */
	private void answerCheck()
	{
		String answer = settingManager.getAnswer();
		String inputAnswer = et_inputquestion.getText().toString().trim();
		// Exact, case-sensitive match. Surrounding spaces are trimmed, as AuthorityActivity saves it.
		boolean right = answer.equals(inputAnswer);
		if (right)
		{
			// 隐藏软件盘
			hideKeyboard(this, et_inputquestion.getApplicationWindowToken());
			tv_wrong_answer.setVisibility(View.GONE);
			Intent intent = new Intent(this, ResetPasswordActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("to_input_password", comefrom);
			// FROM_SECURITY_QUESTION makes the PIN screen save a new PIN instead of checking one.
			intent.putExtra("from_security_question", PKEContent.FROM_SECURITY_QUESTION);
			startActivity(intent);
			// 销毁当前界面
			finish();
		} else
		{
			// Stays on this screen; the text watcher hides the hint again.
			tv_wrong_answer.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideKeyboard(Context context, IBinder iBinder)
	{
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(iBinder, 0);
	}
	@Override
	public void onBackPressed()
	{
		back();
	}
	
	private void back()
	{
		// 隐藏软件盘
		hideKeyboard(this, et_inputquestion.getApplicationWindowToken());
		finish();
	}
	
	private void initView()
	{
		setHeaderLeftButton(R.string.all_back, onClickListener);;
		setHeaderTitle(R.string.title_question_answer);
		setHeaderRightVisibility(View.INVISIBLE);
		int question = settingManager.getSecurityQuestion();
		tv_set_question = (TextView) findViewById(R.id.tv_set_question);
		// The stored index must lie within securityQuestions, or this lookup throws
		// ArrayIndexOutOfBoundsException.
		tv_set_question.setText(securityquestions[question]);
		tv_wrong_answer = (TextView) findViewById(R.id.tv_wrong_answer);
		tv_wrong_answer.setVisibility(View.GONE);
		
		btn_answer_confirm = (Button) findViewById(R.id.btn_answer_confirm);
		et_inputquestion = (EditText) findViewById(R.id.et_inputquestion);
		et_inputquestion.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

				// Hides the hint only when the text becomes one character long, e.g. after
				// clearing and typing again; editing a longer wrong answer leaves it showing.
				if (s.length() == 1){
					tv_wrong_answer.setVisibility(View.GONE);
				}

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		
		btn_answer_confirm.setOnClickListener(onClickListener);
	}
	
	
	/**
	 * Serves both the header back button and the confirm button, told apart by view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.base_lefttopbtn:
				back();
				break;
				
			case R.id.btn_answer_confirm:
				answerCheck();
				break;
			}
			
		}
	};
	
	
}
