/*
 * Shows a full-screen alarm chosen by values[0] of the "values" string-array extra. onCreate reads
 * the extras, binds the views, builds a looping frame animation and title for the alarm type, and
 * records a "warn" message for types 1 to 4. It then wires the two buttons. onResume starts
 * vibration and sound, and onDestroy or a click on either button stops them. The left button leads
 * to password input when the user has authority, or else to a permission tip; the right button
 * just closes.
 */
package com.velrotro.pke.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.activity.password.PasswordInputActivity;
import com.velrotro.pke.activity.setting.AuthorityActivity;
import com.velrotro.pke.content.Constant;
import com.velrotro.pke.content.PKEContent;
import com.velrotro.pke.manager.MessageManager;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.model.Message;
import com.velrotro.pke.utility.AlarmVoiceUtil;
import com.velrotro.pke.view.CustomDialog;

public class RBaseAlertDialog extends Activity {

	public static final int FINISH = 999;

	
	Button leftButton;
	Button rightButton;
	int mode = 3;
	int timeDuration = 30;
	
	
	
	public TextView title;

	public ImageView fg;

	private AnimationDrawable animationDrawable;

	String msg_type;
	public String[] values;

	/**
	 * Frames for the fallback branch of initAnimation4mult; with one entry that animation has a
	 * single 500 ms frame.
	 */
	public int[] dooropenDrawable = { R.drawable.tip_dooropen_bg5 };
	AlarmVoiceUtil alarmVoiceUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, or Android throws, so this
		// precedes setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.bgdialog_2btn);

		Intent intent = getIntent();

		// values must be non-null with at least one element, because initAnimation4mult reads
		// values[0]; msg_type is only logged.
		values = intent.getStringArrayExtra("values");
		msg_type = intent.getStringExtra("msg_type");

		// initView must run first, since initAnimation4mult writes to title and fg.
		initView();
		initAnimation4mult(R.string.alarm_title);
		initListener();

		// Created here so it exists before onResume, which runs after onCreate, plays the alarm.
		alarmVoiceUtil = AlarmVoiceUtil.getInstance(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so sound and vibration restart each time the screen returns.
		alarmVoiceUtil.playVibrator(1);
		alarmVoiceUtil.playVoice();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the alarm when the screen is destroyed by any path, not only by a button.
		alarmVoiceUtil.stopVibrator();
		alarmVoiceUtil.stopVoice();
	}

	private void initView() {

		title = (TextView) findViewById(R.id.bgdialog_2btn_title);

		leftButton = (Button) findViewById(R.id.bgdialog_2btn_leftbtn);

		rightButton = (Button) findViewById(R.id.bgdialog_2btn_rightbtn);

			fg = (ImageView) findViewById(R.id.bgdialog_2btn_fg);

	}

	/**
	 * Starts the animation just before fg first draws, when the view is attached to a window. It
	 * then removes itself so it runs once, and returning true lets that draw go ahead.
	 */
	private ViewTreeObserver.OnPreDrawListener opdl = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			animationDrawable.start();
			fg.getViewTreeObserver().removeOnPreDrawListener(opdl);
			return true;
		}
	};

	public void initAnimation4mult(int title_txt) {

		animationDrawable = new AnimationDrawable();
		// Debug logging only: msg_type is written ten times, then every entry of values.
		if (Constant.test_phone) {
			for (int i = 0; i < 10; i++) {
				Log.e("===msg_type===", msg_type + " |");
			}

			for (int i = 0; i < values.length; i++) {
				Log.e("===values===", values[i] + " |");
			}
		}

		String alarmType = values[0];

		// Three 500 ms frames make a 1500 ms loop. The stored message has detail "alarm_acc", the
		// current time in milliseconds as text and expanded 0, and is added through addOneMessage.
		if (alarmType.equals("1")) {
			int[] d = { R.drawable.v2_imgacc_1, R.drawable.v2_imgacc_2,
					R.drawable.v2_imgacc_3 };
			Drawable mBitAnimation1 = getResources().getDrawable(d[0]);
			Drawable mBitAnimation2 = getResources().getDrawable(d[1]);
			Drawable mBitAnimation3 = getResources().getDrawable(d[2]);
			animationDrawable.addFrame(mBitAnimation1, 500);// 一帧图片的持续时间
															// step1
			animationDrawable.addFrame(mBitAnimation2, 500);// step2
			animationDrawable.addFrame(mBitAnimation3, 500);// step3
			title.setText(getResources().getString(R.string.alarm_acc));
			Message message = new Message();
			message.setContent("warn");
			message.setDetail("alarm_acc");
			message.setTime(String.valueOf(System.currentTimeMillis()));
			message.setExpanded(0);
			MessageManager.getInstance().addOneMessage(message);
		} else if (alarmType.equals("2")) {

			int[] d = { R.drawable.v2_imgdoor_1, R.drawable.v2_imgdoor_2,
					R.drawable.v2_imgdoor_3 };
			Drawable mBitAnimation1 = getResources().getDrawable(d[0]);
			Drawable mBitAnimation2 = getResources().getDrawable(d[1]);
			Drawable mBitAnimation3 = getResources().getDrawable(d[2]);
			animationDrawable.addFrame(mBitAnimation1, 500);// 一帧图片的持续时间
															// step1
			animationDrawable.addFrame(mBitAnimation2, 500);// step2
			animationDrawable.addFrame(mBitAnimation3, 500);// step3
			title.setText(getResources().getString(R.string.alarm_door));
			Message message = new Message();
			message.setContent("warn");
			message.setDetail("alarm_door");
			message.setTime(String.valueOf(System.currentTimeMillis()));
			message.setExpanded(0);
			MessageManager.getInstance().addOneMessage(message);
		} else if (alarmType.equals("3")) {
			int[] d = { R.drawable.hoodopen_img1, R.drawable.hoodopen_img2,
					R.drawable.hoodopen_img3 };
			Drawable mBitAnimation1 = getResources().getDrawable(d[0]);
			Drawable mBitAnimation2 = getResources().getDrawable(d[1]);
			Drawable mBitAnimation3 = getResources().getDrawable(d[2]);
			animationDrawable.addFrame(mBitAnimation1, 500);// 一帧图片的持续时间
															// step1
			animationDrawable.addFrame(mBitAnimation2, 500);// step2
			animationDrawable.addFrame(mBitAnimation3, 500);// step3
			title.setText(getResources().getString(R.string.alarm_hood));
			Message message = new Message();
			message.setContent("warn");
			message.setDetail("alarm_hood");
			message.setTime(String.valueOf(System.currentTimeMillis()));
			message.setExpanded(0);
			MessageManager.getInstance().addOneMessage(message);
		} else if (alarmType.equals("4")) {
			// Four 500 ms frames make a 2000 ms loop.
			int[] d = { R.drawable.v2_imgtrunk_1, R.drawable.v2_imgtrunk_2,
					R.drawable.v2_imgtrunk_3, R.drawable.v2_imgtrunk_4 };
			Drawable mBitAnimation1 = getResources().getDrawable(d[0]);
			Drawable mBitAnimation2 = getResources().getDrawable(d[1]);
			Drawable mBitAnimation3 = getResources().getDrawable(d[2]);
			Drawable mBitAnimation4 = getResources().getDrawable(d[3]);
			animationDrawable.addFrame(mBitAnimation1, 500);// 一帧图片的持续时间
															// step1
			animationDrawable.addFrame(mBitAnimation2, 500);// step2
			animationDrawable.addFrame(mBitAnimation3, 500);// step3
			animationDrawable.addFrame(mBitAnimation4, 500);// step4
			title.setText(getResources().getString(R.string.alarm_trunk));
			Message message = new Message();
			message.setContent("warn");
			message.setDetail("alarm_trunk");
			message.setTime(String.valueOf(System.currentTimeMillis()));
			message.setExpanded(0);
			MessageManager.getInstance().addOneMessage(message);
		} else if (alarmType.equals("5")) {
			int[] d = { R.drawable.v2_imgbrake_1, R.drawable.v2_imgbrake_2,
					R.drawable.v2_imgbrake_3, R.drawable.v2_imgbrake_4 };
			Drawable mBitAnimation1 = getResources().getDrawable(d[0]);
			Drawable mBitAnimation2 = getResources().getDrawable(d[1]);
			Drawable mBitAnimation3 = getResources().getDrawable(d[2]);
			Drawable mBitAnimation4 = getResources().getDrawable(d[3]);
			animationDrawable.addFrame(mBitAnimation1, 500);// 一帧图片的持续时间
															// step1
			animationDrawable.addFrame(mBitAnimation2, 500);// step2
			animationDrawable.addFrame(mBitAnimation3, 500);// step3
			animationDrawable.addFrame(mBitAnimation4, 500);// step4
			title.setText(getResources().getString(R.string.alarm_brake));
		} else {
			for (int i = 0; i < dooropenDrawable.length; i++) {
				Drawable mBitAnimation = getResources().getDrawable(
						dooropenDrawable[i]);
				animationDrawable.addFrame(mBitAnimation, 500);// 一帧图片的持续时间
																// step1
				title.setText(getResources().getString(R.string.alarm_title));
			}
		}

		fg.setBackgroundDrawable(animationDrawable);
		// false makes the frames loop until the screen goes away.
		animationDrawable.setOneShot(false);
		// The animation itself starts in opdl, once fg is about to draw.
		fg.getViewTreeObserver().addOnPreDrawListener(opdl);
		
	}

	private void initListener() {

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both buttons silence the alarm before anything else, even when the left one only
				// opens the permission tip.
				alarmVoiceUtil.stopVibrator();
				alarmVoiceUtil.stopVoice();
				switch (v.getId()) {
				case R.id.bgdialog_2btn_leftbtn:
					// With authority, opens PasswordInputActivity with to_input_password = 1 and
					// isNotFromOpenApp = true. Without it, shows the permission tip. The screen
					// finishes in both cases, after the tip is answered.
					boolean hasAuthority = SettingManager.getInstance(RBaseAlertDialog.this).getHasAuthority();
					if (hasAuthority) {
						Intent intent = new Intent(RBaseAlertDialog.this, PasswordInputActivity.class);
						intent.putExtra("to_input_password", PKEContent.FROM_MAP);
						intent.putExtra("isNotFromOpenApp", true);
						startActivity(intent);
						finish();
					} else {
						showPermissionTip4Click();
					}

					break;
				case R.id.bgdialog_2btn_rightbtn:
					finish();
					break;

				default:
					break;
				}

			}
		};

		// One listener serves both buttons and picks the action by view id.
		leftButton.setOnClickListener(onClickListener);
		rightButton.setOnClickListener(onClickListener);

	}

	/**
	 * The set button opens AuthorityActivity and the cancel button opens nothing. Both close the
	 * dialog first, then the alarm screen.
	 */
	public void showPermissionTip4Click() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.tips_tips);
		builder.setMessage(R.string.tips_authority_set);
		builder.setNegativeButton(R.string.tips_authority_btn_set, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent permissionIt = new Intent();
				permissionIt.setClass(RBaseAlertDialog.this, AuthorityActivity.class);
				startActivity(permissionIt);
				finish();
			}
		});
		builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		// The dialog is not cancelable by this code's own settings beyond what CustomDialog does
		// by default; each button closes the alarm screen only after dismissing the dialog.
		Dialog dialog = builder.create();
		builder.setMessageGravity(Gravity.LEFT);// 居左
		dialog.show();
	}

}
