/*
 * Shows a car's status: cabin temperature, voltage and four state tiles for the lock, hand brake,
 * tailgate and doors. Device data arriving through didReceiveData is parsed into ReceiveData and
 * sent through messageHandler to the main thread. There updateView redraws every tile and keeps
 * the data in mData. updateLanguageView switches the locale when the saved language differs from
 * the applied one, then redraws from mData, or gives the tiles default labels if no data has
 * arrived yet. initView scales the tiles to the screen once during onCreate.
 */
package com.velrotro.pke.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.activity.setting.SettingActivity;
import com.velrotro.pke.content.PKEContent;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.utility.AppsPxUtil;
import com.velrotro.pke.utility.ShowDialog;
import com.velrotro.pke.view.MarqueeButton;
import com.velrotro.pke.xpgsdk.CommandManager;
import com.velrotro.pke.xpgsdk.ReceiveData;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description: 车辆状况
 */
public class CarSituationActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout bottomLayout;

	private ImageView carStateImageView;
	private TextView tv_car_temp;
	private TextView tv_carTempValue;
	private ImageView iv_tempUnit;
	private ImageView iv_battery;
	private TextView tv_unit;
	private TextView tv_battery;
	private ImageView iv_situation_01;
	private ImageView iv_situation_02;
	private ImageView iv_situation_03;
	private ImageView iv_situation_04;

	private ImageView sutiationImageView1;
	private ImageView sutiationImageView2;
	private ImageView sutiationImageView3;
	private ImageView sutiationImageView4;
	private MarqueeButton sutiationTextView1;
	private MarqueeButton sutiationTextView2;
	private MarqueeButton sutiationTextView3;
	private MarqueeButton sutiationTextView4;
	private LinearLayout situationLayout1;
	private LinearLayout situationLayout2;
	private LinearLayout situationLayout3;
	private LinearLayout situationLayout4;

	private SettingManager settingManager;
	
	private float tempValue = -999;
	private boolean tempValueIsNull = true;
	private int titleResource;
	List<String> carStatusList;
	private int tempUnit;
	
	private ReceiveData mData ;
	/**
	 * Makes the temperature failure dialog appear once per run of empty readings: set when the
	 * dialog shows, cleared by the next non-empty temperature. For readings "", "", "24", "" the
	 * dialog shows on the first and fourth only.
	 */
	private boolean isShowTpFail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_situation);
		settingManager = SettingManager.getInstance(this);
		initView();
		Intent intent = getIntent();
		// A missing msg_type extra becomes an empty string, so the field is never null after
		// onCreate.
		values = intent.getStringArrayExtra("values");
		msg_type = intent.getStringExtra("msg_type");
		if ( msg_type == null) {
			msg_type = "";
		}
		// Requests the car status and stores the returned id in MainActivity's shared static
		// statusId.
		MainActivity.statusId = CommandManager.getInstance(this).getCarStatus();
		
	}

	@Override
	public void updateLanguageView() {
		Configuration conf = getResources().getConfiguration();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int language = settingManager.getLanguageInfo();
		int currentLanguage = settingManager.getCurrentLanguage();

		// The locale and header texts are reapplied only when the saved choice differs from the
		// one last applied; storing the new choice first means a repeat call with no change skips
		// this block.
		if (language != currentLanguage) {
			settingManager.setCurrentLanguage(language);
			// Any setting other than ENGLISH falls back to simplified Chinese.
			if (language == PKEContent.ENGLISH) {
				conf.locale = Locale.ENGLISH;
				getResources().updateConfiguration(conf, dm);
			} else {
				conf.locale = Locale.SIMPLIFIED_CHINESE;
				getResources().updateConfiguration(conf, dm);
			}
			setHeaderLeftButton(R.string.all_back, this);
			setHeaderTitle(titleResource);
			setHeaderRightButton(R.string.setting, this);
			tv_car_temp.setText(R.string.temp_car);
		}
		// Before the first data arrives mData is null, so the tiles get their default labels
		// instead of a redraw.
		if (mData!=null) {
			updateView(mData);
		}else {
			sutiationTextView1.setText(R.string.v2_str_situation12);
			sutiationTextView2.setText(R.string.v2_str_situation2);
			sutiationTextView3.setText(R.string.v2_str_situation3);
			sutiationTextView4.setText(R.string.v2_str_situation4);
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null-checked because onDestroy may run more than once or before the list is set;
		// clearing and dropping it releases its entries with the activity.
		if (carStatusList != null) {
			carStatusList.clear();
			carStatusList = null;
		}
	}

	/**
	 * Built on the thread that creates the activity, so its messages run on the main thread; what
	 * 0 carries a ReceiveData for updateView, and any other value is ignored.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 通知页面更新车辆状况
				ReceiveData data = (ReceiveData) msg.obj;
				updateView(data);
				break;
			default:
				break;
			}
		};
	};

	public void updateView(ReceiveData data) {
		// Kept so updateLanguageView can redraw the tiles in a new language without waiting for
		// fresh data.
		mData = data;
		// Replaces the query title set by initView once real data is on screen.
		setHeaderTitle(R.string.situation_car);
		// 设置车内温度 
		String temp = data.getTemperature();
		if (TextUtils.isEmpty(temp)) {
			tv_carTempValue.setText("--");
			if(!isShowTpFail){
				ShowDialog.instance().showDialog4LockAndStartEngine(this, "", getString(R.string.temp_failure), 2);
				isShowTpFail=true;
			}
		}else {
			isShowTpFail=false;
			tv_carTempValue.setText(data.getTemperature());
		}
		// 设置电压值
		tv_battery.setText(data.getVoltage());
		
		// Locked gives the grey bg1 tile; unlocked gives bg2 with white text and the pressed-style
		// icon.
		if(data.isLockStatus()){
			situationLayout1.setBackgroundResource(R.drawable.v2_chekuang_button_bg1);
			sutiationTextView1.setText(getString(R.string.v2_str_situation12));
			sutiationTextView1.setTextColor(Color.parseColor("#A2A2A2"));
			sutiationImageView1.setImageResource(R.drawable.chekuang_icon1);
		}else {
			situationLayout1.setBackgroundResource(R.drawable.v2_chekuang_button_bg2);
			sutiationTextView1.setText(getString(R.string.v2_str_situation1));
			sutiationTextView1.setTextColor(Color.WHITE);
			sutiationImageView1.setImageResource(R.drawable.chekuang_icon1_down);
		}
		//情况2：手刹拉起
		if(data.isHandBrakeStatus()){
			situationLayout2.setBackgroundResource(R.drawable.v2_chekuang_button_bg1);
			// With Chinese selected, a fixed Chinese label is used in place of the string
			// resource; the tailgate and door tiles follow the same pattern.
			if (SettingManager.getInstance(this).getLanguageInfo() == PKEContent.CHINESE) {
				sutiationTextView2.setText("手刹拉起");
			} else {
				sutiationTextView2.setText(getString(R.string.v2_str_situation2));
			}
			sutiationImageView2.setImageResource(R.drawable.chekuang_icon2);
			sutiationTextView2.setTextColor(Color.parseColor("#A2A2A2"));
		}else {
			situationLayout2.setBackgroundResource(R.drawable.v2_chekuang_button_bg2);
			sutiationTextView2.setText(getString(R.string.v2_str_situation2));
			sutiationTextView2.setTextColor(Color.WHITE);
			sutiationImageView2.setImageResource(R.drawable.chekuang_icon2_down);
		}
		//情况3：尾箱开启
		if(data.isCarTailBoxOpen()){
			// Unlike the first two tiles, the true state here gets the white bg2 style and the
			// false state the grey bg1; the Chinese label differs between open and closed, while
			// other languages show the same resource for both.
			situationLayout3.setBackgroundResource(R.drawable.v2_chekuang_button_bg2);
			if (SettingManager.getInstance(this).getLanguageInfo() == PKEContent.CHINESE) {
				sutiationTextView3.setText("尾箱开启");
			} else {
				sutiationTextView3.setText(getString(R.string.v2_str_situation3));
			}
			sutiationTextView3.setTextColor(Color.WHITE);
			sutiationImageView3.setImageResource(R.drawable.chekuang_icon3_down);
		}else {
			situationLayout3.setBackgroundResource(R.drawable.v2_chekuang_button_bg1);
			sutiationTextView3.setTextColor(Color.parseColor("#A2A2A2"));
			if (SettingManager.getInstance(this).getLanguageInfo() == PKEContent.CHINESE) {
				sutiationTextView3.setText("尾箱关闭");
			} else {
				sutiationTextView3.setText(getString(R.string.v2_str_situation3));
			}
			sutiationImageView3.setImageResource(R.drawable.chekuang_icon3);
		}
		//情况4：车门开启
		if(data.isCarDoorOpen()){
			// Styled like the tailgate tile: open is white on bg2, closed is grey on bg1.
			sutiationTextView4.setTextColor(Color.WHITE);
			situationLayout4.setBackgroundResource(R.drawable.v2_chekuang_button_bg2);
			if (SettingManager.getInstance(this).getLanguageInfo() == PKEContent.CHINESE) {
				sutiationTextView4.setText("车门开启");
			} else {
				sutiationTextView4.setText(getString(R.string.v2_str_situation4));
			}
			sutiationImageView4.setImageResource(R.drawable.chekuang_icon4_down);
		}else {
			sutiationTextView4.setTextColor(Color.parseColor("#A2A2A2"));
			situationLayout4.setBackgroundResource(R.drawable.v2_chekuang_button_bg1);
			if (SettingManager.getInstance(this).getLanguageInfo() == PKEContent.CHINESE) {
				sutiationTextView4.setText("车门关闭 ");
			} else {
				sutiationTextView4.setText(getString(R.string.v2_str_situation4));
			}
			sutiationImageView4.setImageResource(R.drawable.chekuang_icon4);
		}
	}

	String[] values;
	String msg_type = "";

	private void initView() {
		setHeaderLeftButton(R.string.all_back, this);
		setHeaderRightButton(R.string.setting, this);
		titleResource = R.string.situation_query;
		setHeaderTitle(R.string.situation_query);

		carStateImageView = (ImageView) findViewById(R.id.carStateImageView);

		int[] fitSize = AppsPxUtil.fitSize(this, 320, 266);

		// 适屏返回一个图片的宽高，设置显示的宽高 最上面的1
		int[] fitSize2 = AppsPxUtil.fitSize(this, 320, 122);
		// fitSize returns the width at index 0 and the height at index 1, here for a 320 by 122
		// reference size.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) carStateImageView.getLayoutParams();
		layoutParams.width = fitSize2[0];
		layoutParams.height = fitSize2[1];
		carStateImageView.setLayoutParams(layoutParams);

		tv_car_temp = (TextView) findViewById(R.id.tv_situation_cartemp);
		tv_carTempValue = (TextView) findViewById(R.id.tv_situation_cartemp_txt);
		iv_tempUnit = (ImageView) findViewById(R.id.iv_situation_tempunit);

		iv_battery = (ImageView) findViewById(R.id.iv_battery);
		tv_unit = (TextView) findViewById(R.id.tv_unit);
		tv_battery = (TextView) findViewById(R.id.tv_battery);

		iv_situation_01 = (ImageView) findViewById(R.id.iv_situation_01);
		iv_situation_02 = (ImageView) findViewById(R.id.iv_situation_02);
		iv_situation_03 = (ImageView) findViewById(R.id.iv_situation_03);
		iv_situation_04 = (ImageView) findViewById(R.id.iv_situation_04);

		sutiationImageView1 = (ImageView) findViewById(R.id.sutiationImageView1);
		sutiationImageView2 = (ImageView) findViewById(R.id.sutiationImageView2);
		sutiationImageView3 = (ImageView) findViewById(R.id.sutiationImageView3);
		sutiationImageView4 = (ImageView) findViewById(R.id.sutiationImageView4);
		sutiationTextView1 = (MarqueeButton) findViewById(R.id.sutiationTextView1);
		sutiationTextView2 = (MarqueeButton) findViewById(R.id.sutiationTextView2);
		sutiationTextView3 = (MarqueeButton) findViewById(R.id.sutiationTextView3);
		sutiationTextView4 = (MarqueeButton) findViewById(R.id.sutiationTextView4);

		situationLayout1 = (LinearLayout) findViewById(R.id.situationLayout1);
		situationLayout2 = (LinearLayout) findViewById(R.id.situationLayout2);
		situationLayout3 = (LinearLayout) findViewById(R.id.situationLayout3);
		situationLayout4 = (LinearLayout) findViewById(R.id.situationLayout4);

		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);

		// The temperature value and its unit start disabled.
		tv_carTempValue.setEnabled(false);
		iv_tempUnit.setEnabled(false);

		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// A 5-inch scale below 0.85 is shrunk a further 15 percent and the tile text drops to size
		// 13: a scale of 0.8 becomes 0.68.
		float scale = AppsPxUtil.filterScreenScaleBy5Inch(this, width, height);
		if (scale < 0.85f) {
			scale = scale * 0.85f;
			sutiationTextView1.setTextSize(13);
			sutiationTextView2.setTextSize(13);
			sutiationTextView3.setTextSize(13);
			sutiationTextView4.setTextSize(13);
		}

		// All four tiles take their size from tile 1's background bitmap, which must be a
		// BitmapDrawable for this cast; a 200 by 100 pixel bitmap at scale 0.68 gives 136 by 68
		// tiles.
		BitmapDrawable layoutBitmapDrawable1 = (BitmapDrawable) situationLayout1.getBackground();
		final LinearLayout.LayoutParams layoutParams1 = (android.widget.LinearLayout.LayoutParams) situationLayout1.getLayoutParams();
		final LinearLayout.LayoutParams layoutParams2 = (android.widget.LinearLayout.LayoutParams) situationLayout2.getLayoutParams();
		final LinearLayout.LayoutParams layoutParams3 = (android.widget.LinearLayout.LayoutParams) situationLayout3.getLayoutParams();
		final LinearLayout.LayoutParams layoutParams4 = (android.widget.LinearLayout.LayoutParams) situationLayout4.getLayoutParams();
		final LinearLayout.LayoutParams layoutParams5 = (android.widget.LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
		layoutParams1.width = (int) (layoutBitmapDrawable1.getBitmap().getWidth() * scale);
		layoutParams1.height = (int) (layoutBitmapDrawable1.getBitmap().getHeight() * scale);

		layoutParams2.width = (int) (layoutBitmapDrawable1.getBitmap().getWidth() * scale);
		layoutParams2.height = (int) (layoutBitmapDrawable1.getBitmap().getHeight() * scale);

		layoutParams3.width = (int) (layoutBitmapDrawable1.getBitmap().getWidth() * scale);
		layoutParams3.height = (int) (layoutBitmapDrawable1.getBitmap().getHeight() * scale);

		layoutParams4.width = (int) (layoutBitmapDrawable1.getBitmap().getWidth() * scale);
		layoutParams4.height = (int) (layoutBitmapDrawable1.getBitmap().getHeight() * scale);

		// The bottom bar's margins shrink by the same factor, truncated toward zero by the int
		// cast.
		layoutParams5.topMargin = (int) (layoutParams5.topMargin * scale);
		layoutParams5.bottomMargin = (int) (layoutParams5.bottomMargin * scale);
		situationLayout1.setLayoutParams(layoutParams1);
		situationLayout2.setLayoutParams(layoutParams2);
		situationLayout3.setLayoutParams(layoutParams3);
		situationLayout4.setLayoutParams(layoutParams4);
		bottomLayout.setLayoutParams(layoutParams5);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_lefttopbtn:
			finish();
			break;
		// 跳转到App设置界面
		case R.id.base_righttopbtn:
			// The right header button opens the app settings screen, leaving this one on the back
			// stack.
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void didReceiveData(XPGWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int result) {
		// Only payloads with a non-null "data" entry are parsed, and the view work goes through
		// messageHandler so updateView runs on the main thread.
		if (dataMap != null&&dataMap.get("data")!=null) {
			String dataStr= (String) dataMap.get("data");
			ReceiveData data = new ReceiveData(dataStr);
			messageHandler.obtainMessage(0, data).sendToTarget();

		}
	}
}
