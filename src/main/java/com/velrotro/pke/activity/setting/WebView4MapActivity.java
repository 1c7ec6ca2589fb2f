/*
 * Shows the car's last known position on a Baidu map, with a sliding drawer for time, direction,
 * status, speed, coordinates and address. At startup it places a marker from coordinates saved in
 * SharedPreferences and fills the drawer from the JSON position kept by SettingManager. Device
 * data arrives in didReceiveData and is passed to the main thread through handler. updateView then
 * decodes it, fills the drawer and the English and Chinese Position objects inside mPosInfo, and
 * starts a reverse geocode. onGetReverseGeoCodeResult adds the address and moves the marker, and
 * for a pending command it saves mPosInfo as JSON to the linked message and to SettingManager.
 */
package com.velrotro.pke.activity.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.gizwits.pke.R;
import com.google.gson.Gson;
import com.velrotro.pke.activity.BaseActivity;
import com.velrotro.pke.dao.MessageDao;
import com.velrotro.pke.manager.MessageManager;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.model.Position;
import com.velrotro.pke.model.PositionInfo;
import com.velrotro.pke.rijndael.Base64;
import com.velrotro.pke.utility.PxUtil;
import com.velrotro.pke.view.view.MultiDirectionSlidingDrawer;
import com.velrotro.pke.xpgsdk.CommandManager;
import com.velrotro.pke.xpgsdk.ReceiveData;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 车位置页面
 *
 */

public class WebView4MapActivity extends BaseActivity implements  OnGetGeoCoderResultListener,View.OnClickListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView titleTextView,car_dir,car_status,car_position,car_speed,car_coor,car_time;
	private Button leftButton;
	String[] values ;
	String msg_type = "";
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    
    /**
     * Holds enPosition and cnPosition, attached in onCreate, so filling those two objects fills
     * the JSON later saved from mPosInfo.
     */
    private PositionInfo mPosInfo;
    private Position enPosition,cnPosition;
    
	GeoCoder mSearch = null;
	
	MultiDirectionSlidingDrawer mDrawer;
	private ImageView ivArrow;
	/**
	 * Database id of the message tied to the pending locate command, where -1 means none. It is
	 * reset to -1 after the first successful geocode, so the message is updated only once.
	 */
	private int positionId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPosInfo = new PositionInfo();
		enPosition = new Position();
		cnPosition = new Position();
		// These must be attached before any data arrives, because updateView writes only to
		// enPosition and cnPosition.
		mPosInfo.setCn(cnPosition);
		mPosInfo.setEn(enPosition);
		
		setContentView(R.layout.webview4map);
		initView();
		Intent intent = this.getIntent();
		values = intent.getStringArrayExtra("values");
		msg_type = intent.getStringExtra("msg_type");
		if (msg_type == null) {
			msg_type = "";
		}
		// 获得数据库中与此条命令关联的数据库记录id
		positionId = CommandManager.getInstance(this).getPosition();
	}

	@Override
	public void onPause() {
		super.onPause();
		// activity 暂停时同时暂停地图控件
		if(mMapView != null) mMapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// activity 恢复时同时恢复地图控件
		if(mMapView != null) mMapView.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// activity 销毁时同时销毁地图控件
		if(mMapView != null) mMapView.onDestroy();
		
		// Releases the geocoder created in initView together with the map.
		if (mSearch != null) {
			mSearch.destroy();
		}
	}

	private void initView() {
		setHeaderVisibility(View.GONE);
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();	
        // 设置文件名  
        preferences = getSharedPreferences("com.velrotro.pke", MODE_PRIVATE);  
        // 获得edit对象  
        editor = preferences.edit();  
        
        // Only onGetReverseGeoCodeResult writes these keys, so a startup marker appears only after
        // at least one successful geocode; both values must be non-empty and parse as doubles.
        String baiDuMap_latitude = preferences.getString("baiDuMap_latitude", "");
        String baiDuMap_longitude = preferences.getString("baiDuMap_longitude", "");
		
        // 判断是否为空
        if (!baiDuMap_latitude.equals("") && !baiDuMap_longitude.equals("")) {
        	LatLng point = new LatLng(Double.parseDouble(baiDuMap_latitude), Double.parseDouble(baiDuMap_longitude));
    		// 构建Marker图标

    		BitmapDescriptor bitmap = BitmapDescriptorFactory
    				.fromResource(R.drawable.map_marker);
    		// 构建MarkerOption，用于在地图上添加Marker
    		OverlayOptions option = new MarkerOptions().position(point).icon(
    				bitmap);
    		// 在地图上添加Marker，并显示

    		mBaiduMap.addOverlay(option);
    		
    		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
    		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
    		mBaiduMap.setMapStatus(msu);
		}
        
		// 反地理信息搜索
		mSearch = GeoCoder.newInstance();
		// Results come back to onGetReverseGeoCodeResult on this activity.
		mSearch.setOnGetGeoCodeResultListener(this);

		mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
		car_status = (TextView) mDrawer.findViewById(R.id.car_status);
		car_position = (TextView) mDrawer.findViewById(R.id.car_position);
		car_dir = (TextView) mDrawer.findViewById(R.id.car_dir);
		car_speed = (TextView) mDrawer.findViewById(R.id.car_speed_txt);
		car_coor = (TextView) mDrawer.findViewById(R.id.car_coor);
		car_time = (TextView) mDrawer.findViewById(R.id.car_time);
		ivArrow = (ImageView) mDrawer.findViewById(R.id.iv_arrow);
		// The arrow turns from 0 to 180 degrees when the drawer opens and from 180 to 360 when it
		// closes; setFillAfter keeps each end angle, so the two animations join into a full turn.
		mDrawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				// 1.创建动画
				RotateAnimation animation = new RotateAnimation(0f, 180f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				// 2.设置动画属性
				animation.setFillAfter(true);// 保持
				animation.setDuration(500);// 设置动画时间
				// 3.播放动画
				ivArrow.startAnimation(animation);

			}

		});

		mDrawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				// 1.创建动画
				RotateAnimation animation = new RotateAnimation(180f, 360f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				// 2.设置动画属性
				animation.setFillAfter(true);// 保持
				animation.setDuration(500);// 设置动画播放时间
				// 3.播放动画
				ivArrow.startAnimation(animation);

			}

		});

		leftButton = (Button) findViewById(R.id.map_lefttopbtn);
		leftButton.setOnClickListener(this);
		titleTextView = (TextView) findViewById(R.id.map_titletext);
		// The title stays on "locating" until updateView sets the car-info string on the first
		// data packet.
		titleTextView.setText(getResources().getString(R.string.locating));
		
		String json = SettingManager.getInstance(this).getCarPosition();
		if (!TextUtils.isEmpty(json)) {
			Gson gson = new Gson();
			// The saved JSON holds both languages; the English copy is used only when the locale's
			// language is English, otherwise the Chinese copy.
			PositionInfo pInfo = gson.fromJson(json, PositionInfo.class);
			
			
			Position position;
			Resources res = getResources();
			Configuration config = res.getConfiguration();
			if (config.locale != null
					&& Locale.ENGLISH.getLanguage().equals(config.locale.getLanguage())) {
				position = pInfo.getEn();
			}else{
				position = pInfo.getCn();
			}
			car_time.setText(position.getTime());
			car_dir.setText(position.getDirection());
			car_status.setText(position.getStatus());
			car_speed.setText(position.getSpeed() + " km/h");
			car_position.setText(position.getLocation());
			
			// updateView stores coordinates as "longitude:latitude", so for example
			// "12.345:67.890" yields longitude "12.345" and latitude "67.890".
			String coorStr = position.getCoordinate();	
			String []coor = coorStr.split(":");
			String longitude = coor[0];
			String latitude = coor[1];
			
			String coordStr = getString(R.string.location_longitude) + ":" + longitude + ","
					+ getString(R.string.location_latitude) + ":" + latitude;

			car_coor.setText(coordStr);
		}
	}

	/**
	 * Runs on the main thread through handler, since it changes views. Direction codes 1 to 4 and
	 * status codes 1 to 5 map to localized text and to fixed English and Chinese words; any other
	 * code leaves the previous text and Position values as they were.
	 */
	public void updateView(ReceiveData data) {
		
		titleTextView.setText(getString(R.string.map_car_info));
		
		String time = decodeTime(data);
		car_time.setText(time);
		enPosition.setTime(time);
		cnPosition.setTime(time);
		
		// Integer.parseInt throws NumberFormatException on a non-numeric field, which aborts the
		// whole update.
		int dirCode = Integer.parseInt(data.getDirection());
		switch (dirCode) {
		case 1:// 东
			car_dir.setText(getString(R.string.direction_east));
			enPosition.setDirection("East");
			cnPosition.setDirection("东");
			break;
		case 2:// 南
			car_dir.setText(getString(R.string.direction_soucth));
			enPosition.setDirection("South");
			cnPosition.setDirection("南");
			break;
		case 3:// 西
			car_dir.setText(getString(R.string.direction_west));
			enPosition.setDirection("West");
			cnPosition.setDirection("西");
			break;
		case 4:// 北
			car_dir.setText(getString(R.string.direction_north));
			enPosition.setDirection("North");
			cnPosition.setDirection("北");
			break;

		default:
			break;
		}
		
		int workStatusCode = Integer.parseInt(data.getWorkStatus());
		switch (workStatusCode) {
		case 1:// 解锁状态
			car_status.setText(getString(R.string.release_state));
			cnPosition.setStatus("解除状态");
			enPosition.setStatus("Unlock");
			break;
		case 2:// 行驶状态
			car_status.setText(getString(R.string.car_start_state));
			cnPosition.setStatus("行驶状态");
			enPosition.setStatus("Driving");
			break;
		case 3:// 启动状态
			car_status.setText(getString(R.string.startup_state));
			cnPosition.setStatus("启动状态");
			enPosition.setStatus("Starting");
			break;
		case 4:// 停车状态
			car_status.setText(getString(R.string.stop_state));
			cnPosition.setStatus("停车状态");
			enPosition.setStatus("Stop");
			break;
		case 5:// 设防状态
			car_status.setText(getString(R.string.fortify_state));
			cnPosition.setStatus("设防状态");
			enPosition.setStatus("Arming");
			break;

		default:
			break;
		}
		car_speed.setText(data.getSpeed() + " km/h");
		
		cnPosition.setSpeed(data.getSpeed());
		enPosition.setSpeed(data.getSpeed());

		String longitude = decodePosition(data.getE_longitude());
		String latitude = decodePosition(data.getN_latitude());
		// DecimalFormat uses the default locale's decimal separator, which is a comma in some
		// locales. It is turned back into a dot so Double.parseDouble below can read it, e.g.
		// "12,345" becomes "12.345".
		longitude = longitude.replaceAll(",", ".");
		latitude = latitude.replaceAll(",", ".");
		
		String coordStr = getString(R.string.location_longitude) + ":" + longitude + " "
				+ getString(R.string.location_latitude) + ":" + latitude;

		car_coor.setText(coordStr);
				
		// Stored as "longitude:latitude", the form initView splits on ":".
		cnPosition.setCoordinate(longitude + ":" + latitude);
		enPosition.setCoordinate(longitude + ":" + latitude);

		Resources res = getResources();
		Configuration config = res.getConfiguration();
		// 以下根据经纬度算出详细地址
		LatLng lat = new LatLng(Double.parseDouble(latitude),
				Double.parseDouble(longitude));
		
		// 将GPS设备采集的原始GPS坐标转换成百度坐标
		CoordinateConverter converter = new CoordinateConverter();
		converter.coord(lat);
		LatLng lat4BMap = converter.from(CoordinateConverter.CoordType.GPS).convert();		
		
		// The address arrives later, in onGetReverseGeoCodeResult, which also completes and saves
		// mPosInfo.
		if (mSearch != null) {
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(lat4BMap));
		}

	}

	@Override
	public void marqueeText() {
		titleTextView.setSingleLine(true);
		titleTextView.setWidth(PxUtil.dip2px(getApplicationContext(), 180));
		titleTextView.setFocusable(true);
		titleTextView.setFocusableInTouchMode(true);
		titleTextView.requestFocus();
		titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		titleTextView.setMarqueeRepeatLimit(-1);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {


	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed or missing result leaves the map, drawer and saved data untouched, and
		// positionId stays set, so a later successful result can still update the message.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		editor.putString("baiDuMap_latitude", result.getLocation().latitude + "");
		editor.putString("baiDuMap_longitude", result.getLocation().longitude + "");
		// commit writes synchronously; these are the keys initView reads to place the startup
		// marker.
		editor.commit();
		
		car_position.setText(result.getAddress());
		enPosition.setLocation(result.getAddress());
		cnPosition.setLocation(result.getAddress());

		// Clearing first keeps a single marker on the map.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map_marker)));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		// updateView has already filled time, direction, status, speed and coordinate, and the
		// address was just added. The same JSON is stored on the message and as the car position
		// that initView reads next time.
		if (positionId != -1) {
			com.velrotro.pke.model.Message msg = MessageDao.getInstance().findMessageByID(positionId);
			if (msg != null) {
				msg.setDetail("locate_success");
				Gson gson = new Gson();
				String json = gson.toJson(mPosInfo);				
				msg.setMark(json);
				
				SettingManager.getInstance(this).setCarPosition(json);
				
				MessageManager.getInstance().updateMessageById(positionId, msg);
				positionId = -1;
			}
		}

	}
	
	/**
	 * 数据接收函数
	 */
	@Override
	public void didReceiveData(XPGWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap, int result) {
		// The device callback may run off the main thread, so the view update is posted to handler
		// instead of done here; packets without a "data" entry are ignored.
		if (dataMap != null) {
			if (dataMap.get("data") != null) {
				String string = (String) dataMap.get("data");
				System.out.println(string);
				ReceiveData data = new ReceiveData(string);
				handler.obtainMessage(0, data).sendToTarget();
			}
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it handles
	 * messages on the main looper; what 0 carries a ReceiveData for updateView.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				ReceiveData data = (ReceiveData) msg.obj;
				updateView(data);
			}
		}
	};

	/**
	 * 解码经纬度
	 */
	public String decodePosition(String position) {
		// The Base64 text becomes bytes, then a string from bytesToHexString that is read as a
		// decimal integer and scaled by 0.000001. Example: "12345678" gives about 12.345678,
		// formatted to three decimals as "12.346", with a comma instead of the dot in some
		// locales. Any non-digit character in that string makes Integer.parseInt throw.
		byte[] bytes = Base64.decode(position);
		String str = bytesToHexString(bytes);
		String result = Integer.parseInt(str) * 0.000001 + "";
		DecimalFormat df = new DecimalFormat("0.000");
		double d = Double.parseDouble(result);
		return df.format(d) + "";
	}

	/**
	 * 解码时间
	 */
	public String decodeTime(ReceiveData data) {
		// Each date byte is padded to at least two hex digits, so bytes 0x01, 0x02, 0x03, 0x04
		// give "0102-03-04"; bytes after the fourth are ignored.
		byte[] dateBytes = Base64.decode(data.getData());
		StringBuffer dateStr = new StringBuffer();
		for (int i = 0; i < dateBytes.length; i++) {
			String str = Integer.toHexString(dateBytes[i]);
			if (str.length() < 2) {
				str = 0 + str;
			}
			if (i == 0) {
				dateStr.append(str);
			} else if (i == 1) {
				dateStr.append(str + "-");
			} else if (i == 2) {
				dateStr.append(str + "-");
			} else if (i == 3) {
				dateStr.append(str);
			}
		}

		byte[] timeBytes = Base64.decode(data.getTime());
		StringBuffer timeStr = new StringBuffer();
		// The time uses the same padding, so bytes 0x09, 0x08, 0x07 give "09:08:07"; bytes after
		// the third are ignored.
		for (int i = 0; i < timeBytes.length; i++) {
			String str = Integer.toHexString(timeBytes[i]);
			if (str.length() < 2) {
				str = 0 + str;
			}
			if (i == 0) {
				timeStr.append(str+":");
			} else if (i == 1) {
				timeStr.append(str+":");
			} else if (i == 2) {
				timeStr.append(str);
			}
		}
		return dateStr.toString() + " " + timeStr.toString();
	}

	@Override
	public void onClick(View v) {
		// Only the map's own back button is handled here, because initView hides the shared
		// header.
		switch (v.getId()) {

		case R.id.map_lefttopbtn:
			finish();
			break;
		default:
			break;
		}

	}
}
