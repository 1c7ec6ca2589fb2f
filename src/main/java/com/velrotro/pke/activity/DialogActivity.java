/*
 * Shows a dialog-style screen with a title, content text and optional buttons, all set from intent
 * extras. onCreate inflates the layout and hides both button rows. Each onResume reads the extras,
 * fills the texts, reveals whichever rows the flags ask for (both if both are set) and wires their
 * listeners. It may also post a delayed message that the handler turns into finish().
 */
package com.velrotro.pke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gizwits.pke.R;

public class DialogActivity extends Activity {
	private TextView tv_dialogTitle,tv_dialogContent;
	private Button btn_know,btn_leftbtn,btn_rightbtn;
	private LinearLayout layout_two_btn,layout_btn;
	
	private boolean autoDismiss;
	private Intent jumpIntent;
	/**
	 * Only tags the posted message, because the handler finishes on any message whatever its what.
	 */
	private final int AUTO_DISMISS = 111;
	private int DELAY_TIME = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_text_02);
		
		initView();
		
		Log.i("FIND_PASSWORD", "DialogActivity");
	}
	
	/**
	 * Both button rows start hidden, so a dialog whose extras set neither flag shows no buttons at
	 * all.
	 */
	private void initView(){
		tv_dialogTitle = (TextView) findViewById(R.id.tv_textdialog_title);
		tv_dialogContent = (TextView) findViewById(R.id.textdialog_text);
		btn_know = (Button) findViewById(R.id.btn_know);
		layout_btn = (LinearLayout) findViewById(R.id.layout_btn);
		layout_two_btn = (LinearLayout) findViewById(R.id.layout_two_btn);
		btn_leftbtn = (Button) findViewById(R.id.btn_leftbtn);
		btn_rightbtn = (Button) findViewById(R.id.btn_rightbtn);
		
		layout_btn.setVisibility(View.GONE);
		layout_two_btn.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		String title = intent.getStringExtra("dialog_title");
		String content = intent.getStringExtra("dialog_content");
		
		// When true, an AUTO_DISMISS message posted after DELAY_TIME (3000 ms) closes the screen
		// through the handler below.
		autoDismiss = intent.getBooleanExtra("dialog_auto_dismiss", false);
		
		boolean oneBtn = intent.getBooleanExtra("dialog_one_button", false);
		boolean twoBtn = intent.getBooleanExtra("dialog_two_button", false);
		String leftBtnString = intent.getStringExtra("dialog_left_text");
		String rightBtnString = intent.getStringExtra("dialog_right_text");
		// Only the right button of the two-button row uses jumpIntent.
		jumpIntent = intent.getExtras().getParcelable("dialog_activity");
		
		tv_dialogTitle.setText(title);
		tv_dialogContent.setText(content);

		//自动消失
		if (autoDismiss) {
			Message message = new Message();
			message.what = AUTO_DISMISS;
			// onResume runs on every return to this screen, so each resume with autoDismiss posts
			// another message, and the first one delivered closes it.
			handler.sendMessageDelayed(message, DELAY_TIME);
		}
		
		//一个按钮
		if (oneBtn) {
			layout_btn.setVisibility(View.VISIBLE);
			btn_know.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		//两个按钮
		if (twoBtn) {
			layout_two_btn.setVisibility(View.VISIBLE);
			btn_leftbtn.setText(leftBtnString);
			btn_rightbtn.setText(rightBtnString);
			
			btn_leftbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			// Starts the carried intent first, then closes, so the next screen opens in place of
			// this dialog.
			btn_rightbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(jumpIntent);
					finish();
				}
			});
		}
	}
	
	/**
	 * Calls finish() after the normal dispatch for every message it receives, not only
	 * AUTO_DISMISS.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			finish();
		}
	};
	
}
