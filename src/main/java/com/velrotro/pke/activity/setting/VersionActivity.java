/*
 * Shows the app's version screen, with the installed version name read from the package manager
 * and shown after a "V" prefix. One shared click listener serves the header back button and three
 * rows. The rows open the website screen, send a lock command, or play a voice prompt and open the
 * password entry screen. Back, by header button or system key, just finishes the activity.
 */
package com.velrotro.pke.activity.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.activity.BaseActivity;
import com.velrotro.pke.activity.password.PasswordInputActivity;
import com.velrotro.pke.content.PKEContent;
import com.velrotro.pke.utility.AlarmVoiceUtil;

public class VersionActivity extends BaseActivity {
	
	private TextView tv_product_name,tv_software_name,tv_software_version,tv_service_name,tv_website,tv_version_name;
	private LinearLayout layout_website,layout_lock_car,layout_open_lock;
	
	/**
	 * Fetched in onCreate before initView, so it exists before any row can be clicked and play a
	 * prompt.
	 */
	AlarmVoiceUtil alarmVoiceUtil = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_version);		
		alarmVoiceUtil = AlarmVoiceUtil.getInstance(this);
		initView();
	
	}
	
	private void initView(){
		setHeaderTitle(R.string.set_version);
		setHeaderLeftButton(R.string.all_back,onClickListener);
		setHeaderRightVisibility(View.INVISIBLE);
		
		tv_product_name = (TextView)findViewById(R.id.tv_product_name);
		tv_software_name = (TextView)findViewById(R.id.tv_software_name);
		tv_software_version =  (TextView)findViewById(R.id.tv_software_version);
		tv_service_name = (TextView)findViewById(R.id.tv_service_name);
		tv_website = (TextView)findViewById(R.id.tv_website);
		tv_version_name =  (TextView)findViewById(R.id.version_name);	
		// Example: versionName "2.1" shows "V2.1"; if the package lookup fails, getVersionName
		// returns "" and the label reads just "V".
		tv_version_name.setText("V"+getVersionName());
		
		layout_website = (LinearLayout)findViewById(R.id.layout_website);
		layout_lock_car = (LinearLayout)findViewById(R.id.layout_lock_car);
		layout_open_lock = (LinearLayout)findViewById(R.id.layout_open_lock);
		
		layout_website.setOnClickListener(onClickListener);
		layout_lock_car.setOnClickListener(onClickListener);
		layout_open_lock.setOnClickListener(onClickListener);
	}
	
	/**
	 * Re-applies the localized string resources to the header and every label, so the texts follow
	 * the current app language.
	 */
	private void updateLanguage(){
		setHeaderTitle(R.string.set_version);
		setHeaderLeftButton(R.string.all_back,onClickListener);
		tv_product_name.setText(R.string.set_version_product);
		tv_software_name.setText(R.string.set_version_softwarename);
		tv_software_version.setText(R.string.set_version_software);
		tv_service_name.setText(R.string.set_version_service);
		tv_website.setText(R.string.set_version_site);
	}
	
	/**
	 * Looks up this app's own package; a NameNotFoundException is only logged, so the caller gets
	 * the empty default.
	 */
	private String getVersionName(){
		String versionName = "";		
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(this.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Dispatches on the clicked view's id; initView registers the header left button with this
	 * same listener, so base_lefttopbtn must stay in the switch for the back button to work.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.base_lefttopbtn:
				back();
				break;
				
			case R.id.layout_website:
				Intent intent = new Intent(VersionActivity.this,WebViewActivity.class);
				startActivity(intent);
				break;
				
			case R.id.layout_lock_car://闭锁车辆
				// commandManager is not declared in this class, so it comes from BaseActivity; the
				// lock command is sent at once, with no confirmation step.
				commandManager.lock();
				break;
			case R.id.layout_open_lock://一键报警
				alarmVoiceUtil.playOtherVoice();
				Intent open_intent = new Intent(VersionActivity.this, PasswordInputActivity.class);
				// Both extras are read by PasswordInputActivity, so their keys and values must
				// match what it expects.
				open_intent.putExtra("to_input_password",PKEContent.FROM_OPENLOCK);		//弹出对话框输入密码
				open_intent.putExtra("isNotFromOpenApp", true);
				startActivity(open_intent);
				break;

			default:
				break;
			}
		}

	};
	
	@Override
	public void onBackPressed() {
		back();
	}
	
	private void back(){
		finish();
	}

}
