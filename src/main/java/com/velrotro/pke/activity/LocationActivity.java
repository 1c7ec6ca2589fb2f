/*
 * Shows a map screen with a sliding drawer of car details. onCreate inflates it and centres the
 * map on the fixed point (40.0, 115.0). It binds the drawer's text fields, titles the screen as
 * locating, shows the shared loading dialog, then reads the values and msg_type extras. The back
 * key and the top-left button both finish the screen, and onDestroy closes the loading dialog and
 * the map view. saveMessage stores the drawer's texts as a message when msg_type is empty, and the
 * handler turns the title into a marquee on TITLE_SHOW.
 */
package com.velrotro.pke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.gizwits.pke.R;
import com.velrotro.pke.PKE_Application;
import com.velrotro.pke.manager.MessageManager;
import com.velrotro.pke.utility.FormatUtil;
import com.velrotro.pke.utility.PxUtil;
import com.velrotro.pke.utility.ShowDialog;
import com.velrotro.pke.view.view.MultiDirectionSlidingDrawer;

import java.util.Date;

public class LocationActivity extends Activity {
	private final String TAG = "LocationActivity";
	/**
	 * The message what that makes the handler call marqueeText().
	 */
	private final int TITLE_SHOW = 999;

	private BaiduMap mBaiduMap;
	private MapView mMapView;

	private TextView car_status, car_position, car_dir, car_speed, car_coor;
	MultiDirectionSlidingDrawer mDrawer;

	// map
	private Button leftButton;
	private TextView titleTextView;

	String[] values;

	String msg_type = "";

	private ShowDialog showDialog;

	/**
	 * Acts only on TITLE_SHOW; messages with any other what are ignored after normal dispatch.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == TITLE_SHOW) {
				marqueeText();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview4map);
		Log.v("528", "first");
		PKE_Application application = (PKE_Application) getApplication();
		initView();
		
		Intent intent = getIntent();
		values = intent.getStringArrayExtra("values");
		msg_type = intent.getStringExtra("msg_type");
		// A missing extra becomes "", so saveMessage's equals check cannot throw and treats this
		// case as one to save.
		if (msg_type == null) {
			msg_type = "";
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// showDialog is set in initView during onCreate, so it is non-null here. The map view is
		// then told of the destroy so it can release its resources.
		showDialog.dismissDialog();
		mMapView.onDestroy();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.map_lefttopbtn:
				back();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Back key and top-left button share this path, so any extra exit step belongs here.
	 */
	private void back() {
		finish();
	}

	private void initView() {
		mMapView = (MapView) findViewById(R.id.bmapView);

		LatLng p = new LatLng(40.0, 115.0);
		// Centres the map before mBaiduMap is assigned; both use the same getMap() result.
		mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(p));

		mBaiduMap = mMapView.getMap();
		mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
		car_status = (TextView) mDrawer.findViewById(R.id.car_status);
		car_position = (TextView) mDrawer.findViewById(R.id.car_position);
		car_dir = (TextView) mDrawer.findViewById(R.id.car_dir);
		car_speed = (TextView) mDrawer.findViewById(R.id.car_speed_txt);
		car_coor = (TextView) mDrawer.findViewById(R.id.car_coor);

		leftButton = (Button) findViewById(R.id.map_lefttopbtn);
		leftButton.setOnClickListener(onClickListener);
		titleTextView = (TextView) findViewById(R.id.map_titletext);
		titleTextView.setText(getResources().getString(R.string.locating));
		
		showDialog = ShowDialog.instance();
		// The loading dialog stays up until onDestroy dismisses it.
		showDialog.showLoadingDialog(LocationActivity.this);
	}

	private void drawPoint(final String latitude, final String longitude) {

		// Adds one overlay marker drawn from map_marker at this point each time it is called.
		LatLng p = new LatLng(40.0, 115.0);
		BitmapDescriptor bitmap = BitmapDescriptorFactory .fromResource(R.drawable.map_marker);
		OverlayOptions option = new MarkerOptions().position(p). icon(bitmap);
		mBaiduMap.addOverlay(option);
	}

	public void saveMessage() {
		if (msg_type.equals("")) {// 如果不是查看，则需要保存。如果是查看，则不保存。
			String messageTitle = car_position.getText().toString();
			// The title line is the position text. The detail repeats it, then lists labelled
			// lines for position, status, direction, speed and coordinates, each read from the
			// drawer fields.
			String messageContent = car_position.getText().toString() + "\n"
					+ "位于:" + car_position.getText().toString() + "\n"
					+ "状态:" + car_status.getText().toString() + "\n"
					+ "方向:" + car_dir.getText().toString() + "\n" + "速度:"
					+ car_speed.getText().toString() + "\n" + "坐标:"
					+ car_coor.getText().toString();
			com.velrotro.pke.model.Message message = new com.velrotro.pke.model.Message();
			message.setContent(messageTitle);
			message.setDetail(messageContent);
			message.setExpanded(1);
			String time = FormatUtil.saveTimeFormat(new Date());
			message.setTime(time);
			// Saved with expanded set to 1 and a time from FormatUtil.saveTimeFormat, through the
			// SQL-backed add.
			MessageManager.getInstance().addOneMessageBySql(message);
		}
	}

	public void marqueeText() {
		titleTextView.setSingleLine(true);
		// A marquee scrolls only when the text is single-line, focused and wider than the view.
		// The width is fixed at 180 dp converted to pixels, and -1 repeats the scroll without end.
		titleTextView.setWidth(PxUtil.dip2px(getApplicationContext(), 180));
		titleTextView.setFocusable(true);
		titleTextView.setFocusableInTouchMode(true);
		titleTextView.requestFocus();
		titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		titleTextView.setMarqueeRepeatLimit(-1);
	}
}
