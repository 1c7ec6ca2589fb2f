/*
 * Shows a one-line tip screen styled from intent extras. onCreate inflates the layout and makes a
 * tap on the ll_bg container close the screen. Each onResume sets the content text and picks a
 * background and lock icon from dialog_show_type. It sets the text size from the saved language
 * setting and, when dialog_auto_dismiss is true, posts a message that closes the screen after 5000
 * ms.
 */
package com.velrotro.pke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.content.PKEContent;
import com.velrotro.pke.manager.SettingManager;

public class DialogActivity2 extends Activity {

	private LinearLayout bgLayout,ll_bg;
	private TextView tv_dialogContent;
	private ImageView showImageView;

	private boolean autoDismiss;
	private Intent jumpIntent;
	private final int AUTO_DISMISS = 111;
	private int DELAY_TIME = 5000;
	
	/**
	 * -1 matches none of the style branches in onResume, so the layout keeps its inflated
	 * background and icon.
	 */
	private int showType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_text_022);

		initView();

		Log.i("FIND_PASSWORD", "DialogActivity");
	}

	private void initView() {
		bgLayout = (LinearLayout) findViewById(R.id.bgLayout);
		showImageView= (ImageView) findViewById(R.id.showImageView);
		tv_dialogContent = (TextView) findViewById(R.id.textdialog_text);
		ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
		// Closes the screen at once, even while an auto-dismiss message is still pending.
		ll_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		String content = intent.getStringExtra("dialog_content");

		autoDismiss = intent.getBooleanExtra("dialog_auto_dismiss", false);
		showType = intent.getIntExtra("dialog_show_type", -1);		
		jumpIntent = intent.getExtras().getParcelable("dialog_activity");

		tv_dialogContent.setText(content);

		// 自动消失
		if (autoDismiss) {
			Message message = new Message();
			message.what = AUTO_DISMISS;
			handler.sendMessageDelayed(message, DELAY_TIME);
		}

		// 0 gives tip_bg3 with tip_icon_suo1, 1 gives tip_bg4 with tip_icon_suo2, 2 gives tip_bg5
		// with the icon hidden, and 3 gives tip_bg3 with tip_icon_suo2. Any other value changes
		// nothing.
		if (showType == 0) {
			bgLayout.setBackgroundResource(R.drawable.tip_bg3);
			showImageView.setVisibility(View.VISIBLE);
			showImageView.setBackgroundResource(R.drawable.tip_icon_suo1);
		}else if (showType == 1) {
			bgLayout.setBackgroundResource(R.drawable.tip_bg4);
			showImageView.setVisibility(View.VISIBLE);
			showImageView.setBackgroundResource(R.drawable.tip_icon_suo2);
		}else if (showType == 2) {
			bgLayout.setBackgroundResource(R.drawable.tip_bg5);
			showImageView.setVisibility(View.GONE);
		}else if (showType == 3) {
			bgLayout.setBackgroundResource(R.drawable.tip_bg3);
			showImageView.setVisibility(View.VISIBLE);
			showImageView.setBackgroundResource(R.drawable.tip_icon_suo2);
		}
		
		// English gets 26 and every other language 30; setTextSize with a bare number uses scaled
		// pixels (sp).
		int language = SettingManager.getInstance(DialogActivity2.this).getLanguageInfo();
		if (language == PKEContent.ENGLISH) {
			tv_dialogContent.setTextSize(26);
		}else {
			tv_dialogContent.setTextSize(30);
		}

	}

	/**
	 * Finishes the screen for every message dispatched, whatever its what.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			finish();
		}
	};
}
