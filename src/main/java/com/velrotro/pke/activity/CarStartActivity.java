/*
 * Shows the running-engine screen: cabin temperature, a countdown, and buttons for delayed and
 * remote engine stop. MyBroadCastReceiver formats countdown broadcasts with the action
 * "android.action.countdown". Device data flows from didReceiveData through messageHandler to
 * updateView on the main thread. When updateView sees the engine off, or warm-up closed after a
 * remote stop, it stops XCountDownService, sends a local broadcast named after MainActivity and
 * closes; a countdown of zero also closes the screen.
 */
package com.velrotro.pke.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.manager.MessageManager;
import com.velrotro.pke.service.XCountDownService;
import com.velrotro.pke.utility.AlarmVoiceUtil;
import com.velrotro.pke.utility.ShowDialog;
import com.velrotro.pke.xpgsdk.CommandManager;
import com.velrotro.pke.xpgsdk.ReceiveData;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description: 正在启动汽车
 */
public class CarStartActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout llytDelay;
	private LinearLayout llytRemoteClose;
	private TextView tvCountDown;
	private TextView tvTemperature;
	private SimpleDateFormat mDateFormat;
	private AlarmVoiceUtil alarmVoiceUtil;
	
	private boolean isSendStopDelayCmd=false;
	private boolean isSendStopEngineCmd=false;
	private boolean isShowTpFail;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_start);
		// The pattern starts with a colon because onReceive prepends the hours itself.
		mDateFormat = new SimpleDateFormat(":mm:ss");
		// 倒计时是时长而非时刻，按UTC格式化
		mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The receiver must exist before initView registers it; onDestroy unregisters this same
		// instance.
		receiver = new MyBroadCastReceiver();
		alarmVoiceUtil = AlarmVoiceUtil.getInstance(this);
		
		// The id returned by getCarStatus selects the stored message to delete.
		int id = CommandManager.getInstance(this).getCarStatus();
		MessageManager.getInstance().deleteMessageById(id);
		
		initView(); 
		
		// The countdown service starts only when the device is logged in.
		if(CommandManager.getInstance(this).isDeviceLogin()){
			Intent intent = new Intent(this,XCountDownService.class);
			startService(intent);
		}
	}

	public void initView(){
		llytDelay=(LinearLayout) findViewById(R.id.btn_delay);
		tvTemperature=(TextView) findViewById(R.id.car_temperature_start);
		tvCountDown=(TextView) findViewById(R.id.countdown_txt);
		llytRemoteClose=(LinearLayout) findViewById(R.id.btn_xihuo);
		
		IntentFilter filter = new IntentFilter("android.action.countdown");
		registerReceiver(receiver,filter);
		setHeaderLeftButton(R.string.all_back, this);
		setHeaderTitle(R.string.situation_starting);
		setHeaderRightVisibility(View.INVISIBLE);
		llytRemoteClose.setOnClickListener(this);
		llytDelay.setOnClickListener(this);
	}
	
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 通知页面更新
			ReceiveData data = (ReceiveData) msg.obj;
			updateView(data);
		};
	};
	 
	@Override
	public void didReceiveData(XPGWifiDevice device,ConcurrentHashMap<String, Object> dataMap, int result) {
		if (dataMap != null && dataMap.get("data") != null) {
			String dataStr = (String) dataMap.get("data");
			ReceiveData data = new ReceiveData(dataStr);
			messageHandler.obtainMessage(0, data).sendToTarget();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);  
	}
	
	public void updateView(ReceiveData data) {
		tvTemperature.requestLayout();
		// 已发送熄火命令且预热已关闭
		if(isSendStopEngineCmd && data.isWarm_up_close()){
			isSendStopEngineCmd=false;
			Intent intent = new Intent(this, XCountDownService.class);
			stopService(intent);
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(MainActivity.class.getSimpleName()));
			finish();
			return;
		}
		//情况1：正在启动中点击车手动关闭
		else if(!data.isEngineOpen()){
			Intent intent = new Intent(this, XCountDownService.class);
			stopService(intent);
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(MainActivity.class.getSimpleName()));
			finish();
			return;
		}
		
		// 设置车内温度 
		String temp = data.getTemperature();
		if (TextUtils.isEmpty(temp)) {
			if(!isShowTpFail){
				ShowDialog.instance().showDialog4LockAndStartEngine(this, "", getString(R.string.temp_failure), 2);
				isShowTpFail=true;
			}
			tvTemperature.setText("--");
		}else {
			isShowTpFail=false;
			tvTemperature.setText(data.getTemperature());
		}
	}


	@Override
	public void onClick(View v) {
        switch (v.getId()) {
		case R.id.base_lefttopbtn://返回
			finish();
			break;
		case R.id.btn_delay://延时熄火：发送停止发动命令
			alarmVoiceUtil.playOtherVoice();
			// Stores the returned command id in MainActivity's shared static stopDelayId.
			MainActivity.stopDelayId = CommandManager.getInstance(this).stopEngineDelay();
			isSendStopDelayCmd=true;
			break;
		case R.id.btn_xihuo://远程熄火:发送停止发动命令
			alarmVoiceUtil.playOtherVoice();
			// Stores the returned command id in MainActivity's shared static stopId and arms the
			// warm-up check in updateView.
			MainActivity.stopId = CommandManager.getInstance(this).stopEngine();
			isSendStopEngineCmd=true;
			break;
		default:
			break;
		}
	}
	
	private MyBroadCastReceiver receiver;
	
	class MyBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		    // The "time" extra is read as milliseconds and defaults to 0, which closes the screen.
		    // 3725000 gives hours 1, padded to "01", plus ":02:05", so "01:02:05"; 125000 gives
		    // "00:02:05". Past 24 hours the hour count keeps growing, as in "25:00:00".
		    long countdownTime = intent.getLongExtra("time", 0);
		    String timeStr = "";
		    if (countdownTime >= 3600000l) {
			long timeH = countdownTime / 3600000;
			if (timeH < 10) {
			    timeStr = "0";
			}
			timeStr += timeH;
			timeStr += mDateFormat.format(new Date(countdownTime));
		    } else {
			timeStr = mDateFormat.format(new Date(countdownTime));
			timeStr = "00" + timeStr;
		    }
		    tvCountDown.setText(timeStr);
		    if(countdownTime==0){
		    	finish();
		    }
		}
	}

}
