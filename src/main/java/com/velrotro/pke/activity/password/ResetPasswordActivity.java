/*
 * Runs a four-digit PIN screen fed by a twelve-key on-screen pad: addText fills the first empty
 * digit field and backText clears the last filled one, while a TextWatcher on each field moves
 * focus forward through the handler. In the default mode the fourth digit calls afterInput, which
 * compares the digits with SettingManager's stored password and then either opens the screen
 * chosen by comefrom or offers a retry or the security-question path. When launched with the
 * security-question extra, the fourth digit does not submit; the visible confirm button saves the
 * four digits as the new password and opens MainActivity. isFromSecurity is set in onCreate and
 * must be known before initView builds the header and button.
 */
package com.velrotro.pke.activity.password;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gizwits.pke.R;
import com.velrotro.pke.activity.BaseActivity;
import com.velrotro.pke.activity.CarStartActivity;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.activity.setting.WebView4MapActivity;
import com.velrotro.pke.content.PKEContent;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.utility.RLog;
import com.velrotro.pke.utility.ShowDialog;
import com.velrotro.pke.view.AsteriskPasswordTransformationMethod;
import com.velrotro.pke.view.CustomDialog;

/**设置4位密码界面
 * 
 *
 */
public class ResetPasswordActivity extends BaseActivity
{

	private TextView tv_inputpassword;
	/**
	 * The four digit fields, each holding at most one digit from the keypad; addText fills them
	 * left to right and backText clears them right to left.
	 */
	private TextView old_password01, old_password02, old_password03, old_password04;
	private Button btn_confirm_newpassword;
	/**
	 * Keypad cells: 1 to 9 type those digits, 10 does nothing, 11 types 0 and 12 erases the last
	 * digit.
	 */
	private LinearLayout keyboardLayout1;
	private LinearLayout keyboardLayout2;
	private LinearLayout keyboardLayout3;
	private LinearLayout keyboardLayout4;
	private LinearLayout keyboardLayout5;
	private LinearLayout keyboardLayout6;
	private LinearLayout keyboardLayout7;
	private LinearLayout keyboardLayout8;
	private LinearLayout keyboardLayout9;
	private LinearLayout keyboardLayout10;
	private LinearLayout keyboardLayout11;
	private LinearLayout keyboardLayout12;
	
	/**
	 * Per-field digit copies; afterInput and the confirm button reread all four fields before
	 * joining them, so these only hold the latest read.
	 */
	private String getPassword01, getPassword02, getPassword03, getPassword04;
	
	/**
	 * Handler message codes: PSW_02 to PSW_04 move focus to that field, DISMISS_DIALOG finishes
	 * the activity.
	 */
	private final int PSW_01 = 1;
	private final int PSW_02 = 2;
	private final int PSW_03 = 3;
	private final int PSW_04 = 4;
	private final int DISMISS_DIALOG = 5;
	
	private SettingManager settingManager;
	/**
	 * Which screen to open after a correct PIN, from the to_input_password extra; LAUNCH when the
	 * extra is absent.
	 */
	private int comefrom;
	/**
	 * True only when the from_security_question extra matches, which switches this screen from
	 * checking a PIN to setting a new one.
	 */
	private boolean isFromSecurity = false;
	
	//弹出密码错误对话框
	private ShowDialog showDialog;
	private long dialogTime = 3*1000l;//dialog的弹出时间
	/**
	 * Milliseconds the Task sleeps before its onPostExecute runs.
	 */
	private long waitTime = 300L;//弹出输入键盘时间
	/**
	 * Read by Task.onPostExecute; only when true does it dismiss the showDialog popup and
	 * navigate.
	 */
	private boolean shutDialog = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_input);
		settingManager = SettingManager.getInstance(this);
		showDialog = ShowDialog.instance();//密码错误提示
		
		Intent intent = getIntent();
		comefrom = intent.getIntExtra("to_input_password", PKEContent.LAUNCH);
		
		// The default of -1 keeps isFromSecurity false unless the extra equals
		// FROM_SECURITY_QUESTION exactly.
		int fromSecurity = intent.getIntExtra("from_security_question", -1);
		if (fromSecurity == PKEContent.FROM_SECURITY_QUESTION)
		{
			isFromSecurity = true;
		}
		
		// initView reads isFromSecurity, so the extras must be parsed first; listeners are
		// attached once the fields exist.
		initView();
		initListener();
		// Starts a 300 ms background sleep; Task.onPostExecute decides what happens afterwards.
		Task showKeyBord = new Task();
		showKeyBord.execute(waitTime);
	}
	@Override
	public void updateLanguageView()
	{
		// Reapplies header and prompt strings after a language change, picking the same texts
		// initView picked for the current mode.
		super.updateLanguageView();
		setHeaderLeftButton(R.string.all_back);
		setHeaderTitle(isFromSecurity ? R.string.password_change : R.string.password_input);
		if (isFromSecurity)
		{
			tv_inputpassword.setText(R.string.password_input_new);
		} else
		{
			tv_inputpassword.setText(R.string.password_input_please);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Intent intent = getIntent();
		// Refreshes comefrom from getIntent() each time the screen resumes, falling back to
		// LAUNCH.
		comefrom = intent.getIntExtra("to_input_password", PKEContent.LAUNCH);
	}
	@Override
	public void onBackPressed()
	{
		back();
	}
	
	/**
	 * The header back button, hardware back and the key listener's back case all end here; it only
	 * finishes this activity.
	 */
	private void back()
	{
		finish();
	}
	private void initListener()
	{
		// One key listener for all four fields handles hardware delete and back keys.
		old_password01.setOnKeyListener(onKeyListener);
		old_password02.setOnKeyListener(onKeyListener);
		old_password03.setOnKeyListener(onKeyListener);
		old_password04.setOnKeyListener(onKeyListener);
		
		old_password01.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Only a single character counts as a typed digit; clearing the field to length 0
				// posts nothing.
				if (s.length() == 1)
				{
					// 收完输入法后再弹
					Message msg = handler.obtainMessage();
					msg.what = PSW_02;
					// Focus moves through a handler message 10 ms later, so the change runs after
					// this text callback has returned rather than inside it.
					handler.sendMessageDelayed(msg, 10L);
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
		old_password02.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (s.length() == 1)
				{
					// The getPasswordNN fields cache each digit as focus advances.
					getPassword01 = old_password01.getText().toString();
					// 收完输入法后再弹
					Message msg = handler.obtainMessage();
					// Example: pad 1 then 2 fills field 2, copies field 1's "1" into getPassword01
					// and posts PSW_03 to focus field 3.
					msg.what = PSW_03;
					handler.sendMessageDelayed(msg, 10L);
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
		old_password03.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (s.length() == 1)
				{
					getPassword02 = old_password02.getText().toString();
					// 收完输入法后再弹
					Message msg = handler.obtainMessage();
					msg.what = PSW_04;
					handler.sendMessageDelayed(msg, 10L);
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

		// Field 4 uses the shared textWatcher field so the retry dialog can detach and reattach
		// the same instance.
		old_password04.addTextChangedListener(textWatcher);

	}
	
	private void initView()
	{
		//加载textview
		tv_inputpassword = (TextView) findViewById(R.id.tv_inputpassword);
		old_password01 = (TextView) findViewById(R.id.old_password01);
		old_password02 = (TextView) findViewById(R.id.old_password02);
		old_password03 = (TextView) findViewById(R.id.old_password03);
		old_password04 = (TextView) findViewById(R.id.old_password04);
		
		// The fields display asterisks while getText still returns the real digit.
		old_password01.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		old_password02.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		old_password03.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		old_password04.setTransformationMethod(new AsteriskPasswordTransformationMethod());
		
		btn_confirm_newpassword = (Button) findViewById(R.id.btn_confirm_newpassword);
		//加载输入键盘布局
		keyboardLayout1 = (LinearLayout) findViewById(R.id.keyboardLayout1);
		keyboardLayout2 = (LinearLayout) findViewById(R.id.keyboardLayout2);
		keyboardLayout3 = (LinearLayout) findViewById(R.id.keyboardLayout3);
		keyboardLayout4 = (LinearLayout) findViewById(R.id.keyboardLayout4);
		keyboardLayout5 = (LinearLayout) findViewById(R.id.keyboardLayout5);
		keyboardLayout6 = (LinearLayout) findViewById(R.id.keyboardLayout6);
		keyboardLayout7 = (LinearLayout) findViewById(R.id.keyboardLayout7);
		keyboardLayout8 = (LinearLayout) findViewById(R.id.keyboardLayout8);
		keyboardLayout9 = (LinearLayout) findViewById(R.id.keyboardLayout9);
		keyboardLayout10 = (LinearLayout) findViewById(R.id.keyboardLayout10);
		keyboardLayout11 = (LinearLayout) findViewById(R.id.keyboardLayout11);
		keyboardLayout12 = (LinearLayout) findViewById(R.id.keyboardLayout12);
		
		//处理点击事件
		View.OnClickListener l = new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				if (v == keyboardLayout1)
				{
					addText("1");
				} else if (v == keyboardLayout2)
				{
					addText("2");
				} else if (v == keyboardLayout3)
				{
					addText("3");
				} else if (v == keyboardLayout4)
				{
					addText("4");
				} else if (v == keyboardLayout5)
				{
					addText("5");
				} else if (v == keyboardLayout6)
				{
					addText("6");
				} else if (v == keyboardLayout7)
				{
					addText("7");
				} else if (v == keyboardLayout8)
				{
					addText("8");
				} else if (v == keyboardLayout9)
				{
					addText("9");
				} else if (v == keyboardLayout10)
				{
					// 该键无操作
				} else if (v == keyboardLayout11)
				{
					addText("0");
				} else if (v == keyboardLayout12)
				{
					backText();
				}
			}
		};
		
		keyboardLayout1.setOnClickListener(l);
		keyboardLayout2.setOnClickListener(l);
		keyboardLayout3.setOnClickListener(l);
		keyboardLayout4.setOnClickListener(l);
		keyboardLayout5.setOnClickListener(l);
		keyboardLayout6.setOnClickListener(l);
		keyboardLayout7.setOnClickListener(l);
		keyboardLayout8.setOnClickListener(l);
		keyboardLayout9.setOnClickListener(l);
		keyboardLayout10.setOnClickListener(l);
		keyboardLayout11.setOnClickListener(l);
		keyboardLayout12.setOnClickListener(l);
		//初始化headerview
		if (isFromSecurity)
		{
			setHeaderLeftButton(R.string.all_back, onClickListener);
			setHeaderTitle(R.string.password_change);
			setHeaderRightVisibility(View.INVISIBLE);
			tv_inputpassword.setText(R.string.password_input_new);
			btn_confirm_newpassword.setOnClickListener(onClickListener);
		} else
		{
			setHeaderLeftButton(R.string.all_back, onClickListener);
			setHeaderTitle(R.string.password_input);
			setHeaderRightVisibility(View.INVISIBLE);
			btn_confirm_newpassword.setVisibility(View.INVISIBLE);
			tv_inputpassword.setText(R.string.password_input_please);
		}
	}
	
	//获取验证密码
	private void afterInput()
	{
		// Rereads all four fields rather than trusting the cached getPasswordNN values.
		getPassword01 = old_password01.getText().toString();
		getPassword02 = old_password02.getText().toString();
		getPassword03 = old_password03.getText().toString();
		getPassword04 = old_password04.getText().toString();
		if (!getPassword01.equals("") && !getPassword02.equals("") && !getPassword03.equals("") && !getPassword04.equals(""))
		{
			// Digits join in field order, e.g. 1,2,3,4 give "1234", then compared by exact string
			// equality with SettingManager.getPassword().
			String input_password = getPassword01 + getPassword02 + getPassword03 + getPassword04;
			String oldPassword = settingManager.getPassword();
			if (oldPassword.equals(input_password))//密码正确喝，加入跳转逻辑
			{
				RLog.i("comefrom","跳转comefrom:"+comefrom);
				// A comefrom other than FROM_MAP, FROM_START or LAUNCH opens nothing and leaves
				// this screen showing the filled digits.
				switch (comefrom)
				{
				case PKEContent.FROM_MAP:
					Intent intent = new Intent(ResetPasswordActivity.this,WebView4MapActivity.class);
					startActivity(intent);
					finish();
					break;
				case PKEContent.FROM_START:
					Intent start_intent = new Intent(ResetPasswordActivity.this,CarStartActivity.class);
					startActivity(start_intent);
					finish();
					break;
				case PKEContent.LAUNCH:
					Intent launch_intent = new Intent(ResetPasswordActivity.this,MainActivity.class);
					startActivity(launch_intent);
					finish();
					break;
				}
				
			} else
			{
				// 创建消息窗口
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				
				builder.setTitle(R.string.tips_tips);
				
				builder.setMessage(R.string.tips_password_wrong);
				
				// 设置忘记密码按钮
				builder.setNegativeButton(R.string.tips_password_forget,
								new android.content.DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,int which)
									{
										dialog.dismiss();
										// 跳转到验证密保界面
										Intent intent = new Intent(ResetPasswordActivity.this,SecurityQuestionActivity.class);
										// Carries comefrom on to SecurityQuestionActivity, which
										// passes it back to this screen after a correct answer.
										intent.putExtra("to_input_password", comefrom);
										startActivity(intent);
										// 结束当前界面，释放
										finish();
									}
								});
				
				// 设置重新输入按钮
				builder.setPositiveButton(R.string.tips_password_reinput,
								new android.content.DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,int which)
									{
										dialog.dismiss();
										
										// Clearing fires each field's watcher with length 0, which
										// posts no focus message and does not call afterInput.
										old_password01.setText("");
										old_password02.setText("");
										old_password03.setText("");
										old_password04.setText("");
										
										// Removing then adding leaves textWatcher registered
										// exactly once on field 4.
										old_password04.removeTextChangedListener(textWatcher);
										old_password04.addTextChangedListener(textWatcher);
										
										// Focus returns to field 1; addText fills from field 1
										// regardless of which field has focus.
										old_password01.requestFocus();
									}
								});
				Dialog dialog = builder.create();
				dialog.show();
			}
			
		} else
		{
			// Incomplete entry: warns and restarts from an empty PIN.
			Toast.makeText(this, R.string.tips_password_imperfect, Toast.LENGTH_SHORT).show();
			old_password01.setText("");
			old_password02.setText("");
			old_password03.setText("");
			old_password04.setText("");
		}
	}
	
	/**
	 * Shared by the header back button and, in set-new-PIN mode, the confirm button, told apart by
	 * view id.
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
				
			case R.id.btn_confirm_newpassword:
				// Reads what the four fields show now, after any erase.
				getPassword01 = old_password01.getText().toString();
				getPassword02 = old_password02.getText().toString();
				getPassword03 = old_password03.getText().toString();
				getPassword04 = old_password04.getText().toString();
				if (!TextUtils.isEmpty(getPassword01) && !TextUtils.isEmpty(getPassword02) 
						&& !TextUtils.isEmpty(getPassword03) && !TextUtils.isEmpty(getPassword04))
							
							
				{
					// Saves the four digits as the new password, e.g. 0,5,5,9 become "0559",
					// keeping leading zeros because it stays a string; MainActivity opens whatever
					// comefrom holds.
					String inputPassword = getPassword01 + getPassword02
							+ getPassword03 + getPassword04;
					// 调用保存密码的方法
					SettingManager.getInstance(ResetPasswordActivity.this).setPassword(inputPassword);
					
					 Intent intent = new Intent(ResetPasswordActivity.this,MainActivity.class);
					 startActivity(intent);
					 finish();
					
				} else
				{
					Toast.makeText(ResetPasswordActivity.this, R.string.tips_password_imperfect, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			
		}
		
	};
	

	/**
	 * Created with the activity on the main thread, so the queued requestFocus calls run there.
	 */
	Handler handler = new Handler()
	{
		public void dispatchMessage(android.os.Message msg)
		{
			// super.dispatchMessage runs first, then the what code is acted on; unknown codes are
			// ignored.
			super.dispatchMessage(msg);
			switch (msg.what)
			{
			case PSW_02:
				old_password02.requestFocus();
				break;
			case PSW_03:
				old_password03.requestFocus();
				break;
			case PSW_04:
				old_password04.requestFocus();
				break;
			case DISMISS_DIALOG:
				finish();
				break;
			}
		};
	};

	/**
	 * Returns true, consuming the key, for everything except the delete and back cases below, so
	 * other hardware keys never reach the digit fields.
	 */
	View.OnKeyListener onKeyListener = new View.OnKeyListener()
	{
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			boolean eventHandled = true;
			
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				// Delete released on an empty field 2 to 4 moves focus back one field and is
				// consumed; on a filled field, or on field 1, it is passed on so the field erases
				// its own text.
				if (keyCode == KeyEvent.KEYCODE_DEL)
				{
					eventHandled = false;
					switch (v.getId())
					{
					case R.id.old_password02:
						if (old_password02.getText().length() == 0)
						{
							old_password01.requestFocus();
							eventHandled = true;
						}
						break;
						
					case R.id.old_password03:
						if (old_password03.getText().length() == 0)
						{
							old_password02.requestFocus();
							eventHandled = true;
						}
						break;
						
					case R.id.old_password04:
						if (old_password04.getText().length() == 0)
						{
							old_password03.requestFocus();
							eventHandled = true;
						}
						break;
					}
				}
			}
			// Delete presses are never consumed; back finishes this screen through onBackPressed
			// and is still reported as not handled.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if (keyCode == KeyEvent.KEYCODE_DEL)
				{
					eventHandled = false;
				} else if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					onBackPressed();
					eventHandled = false;
				}
			}
			return eventHandled;
		};
	};

	TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			

		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			
			RLog.i("","onTextChanged s:"+s.length()+"isFromSecurity:"+isFromSecurity);
			// A fourth digit submits at once in verify mode but waits for the confirm button in
			// set-new-PIN mode. Example: stored "1234", taps 1,2,3,4 reach afterInput and match.
			if (s.length() == 1)
			{
				getPassword03 = old_password03.getText().toString();
				getPassword04 = s.toString();
				
				if (!isFromSecurity)
				{
					// 输入完第四个字符后快速检测
					afterInput();
				}
			}
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
			

		}
	};

	/**
	 * 点击后添加密码
	 * @param text
	 */
	public void addText(String text)
	{
		// Fills the first empty field; when all four hold digits the tap is dropped. Example:
		// fields "1","2","","" plus "5" fill field 3, whose watcher then posts PSW_04.
		if (old_password01.getText().toString().equals(""))
		{
			old_password01.setText(text);
		} else if (old_password02.getText().toString().equals(""))
		{
			old_password02.setText(text);
		} else if (old_password03.getText().toString().equals(""))
		{
			old_password03.setText(text);
		} else if (old_password04.getText().toString().equals(""))
		{
			old_password04.setText(text);
		}
	}
	
	/**
	 * 回退输入密码
	 */
	public void backText()
	{
		//先判断最后一个密码是否输入，有则删除
		if (!old_password04.getText().toString().equals(""))
		{
			old_password04.setText("");
		}
		//判断第三位密码是否输入，有则删除
		else if (!old_password03.getText().toString().equals(""))
		{
			// Example: fields "1","2","3","" skip field 4 and clear field 3; clearing posts no
			// focus message, so focus stays where it was. With all empty, nothing changes.
			old_password03.setText("");
		}
		//判断第二位密码是否输入，有则删除
		else if (!old_password02.getText().toString().equals(""))
		{
			old_password02.setText("");
		}
		//判断第一位密码是否输入，有则删除
		else if (!old_password01.getText().toString().equals(""))
		{
			old_password01.setText("");
		}
	}
	
	/**
	 * Waits off the main thread for the given milliseconds, then continues on the main thread in
	 * onPostExecute.
	 */
	class Task extends AsyncTask<Long, Void, Void>
	{
		@Override
		public Void doInBackground(Long... params)
		{
			
			try
			{
				// Sleeps params[0] ms, 300 from onCreate; an interrupt only ends the wait early.
				Thread.sleep(params[0]);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Acts only when shutDialog is true and the showDialog popup is showing: dismisses it,
			// clears the flag and opens the screen for comefrom without finishing this one.
			if (shutDialog)
			{
				if (showDialog.getPopupWindow() != null && showDialog.getPopupWindow().isShowing())
				{
					showDialog.dismissDialog();
					shutDialog = false;
					
					switch (comefrom)
					{
					case PKEContent.LAUNCH:
						// 密码正确，进入主界面
						Intent mainIntent = new Intent(ResetPasswordActivity.this, MainActivity.class);
						startActivity(mainIntent);
						break;
					case PKEContent.FROM_MAP:
						Intent intent = new Intent(ResetPasswordActivity.this,WebView4MapActivity.class);
						startActivity(intent);
						break;
					case PKEContent.FROM_START:
						Intent start_intent = new Intent(ResetPasswordActivity.this,CarStartActivity.class);
						startActivity(start_intent);
						break;
					}
				}
			}
		}
		
	}
}
