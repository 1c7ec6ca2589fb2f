/*
 * Opens the car location screen from the main screen's condition button through the PIN screen,
 * using a connected car from EngineStartTest with a set position. It checks the shown direction,
 * state, speed, coordinates, time, address and the single map marker. It also checks the message
 * row that stores the position as JSON. On a second open the car no longer answers, so the saved
 * position must be shown.
 */
package com.velrotro.pke.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.gizwits.pke.R;
import com.google.gson.Gson;
import com.velrotro.pke.Host;
import com.velrotro.pke.activity.EngineStartTest;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.activity.password.PasswordInputActivity;
import com.velrotro.pke.model.Message;
import com.velrotro.pke.model.Position;
import com.velrotro.pke.model.PositionInfo;
import com.velrotro.pke.xpgsdk.CommandManager;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Car location: the condition button, the app PIN, the map screen with the car's position. */
@RunWith(RobolectricTestRunner.class)
public class WebView4MapActivityTest {

	@After
	public void tearDown() {
		// The command manager is shared across tests, so its timeout timer is cancelled here and
		// cannot fire into the next test.
		CommandManager.getInstance(RuntimeEnvironment.getApplication()).cancleTimer4Timeout();
	}

	@Test
	public void conditionButtonWithPinShowsCarPositionAndKeepsIt() throws Exception {
		XPGWifiDevice car = EngineStartTest.connect();
		// The 36 passed here shows up as the speed in km/h.
		car.setPosition(22.543096, 114.057865, 4, 36);
		MainActivity main = Host.follow(Host.launch().get(), MainActivity.class).get();
		Host.idle(1000);

		WebView4MapActivity map = openMap(main);
		Host.idle(10);
		assertEquals(map.getString(R.string.map_car_info), Host.text(map, R.id.map_titletext));
		assertEquals(map.getString(R.string.direction_north), Host.text(map, R.id.car_dir));
		assertEquals(map.getString(R.string.fortify_state), Host.text(map, R.id.car_status));
		assertEquals("36 km/h", Host.text(map, R.id.car_speed_txt));
		// Coordinates are rounded to three decimals with longitude first: 114.057865 gives 114.058
		// and 22.543096 gives 22.543.
		assertTrue(Host.text(map, R.id.car_coor).matches(".*:114\\.058 .*:22\\.543"));
		assertTrue(Host.text(map, R.id.car_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		String address = Host.text(map, R.id.car_position);
		assertTrue(address.contains("22.543") && address.contains("114.058"));
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// Exactly one overlay is expected, the car's marker, at the rounded latitude.
		assertEquals(1, baiduMap.getOverlays().size());
		assertEquals(22.543, ((MarkerOptions) baiduMap.getOverlays().get(0)).getPosition().latitude, 1e-9);

		// The stored locate message keeps the position as PositionInfo JSON in its mark field, and
		// its English part is checked here.
		Message row = Host.row("locate");
		assertEquals("locate_success", row.getDetail());
		Position kept = new Gson().fromJson(row.getMark(), PositionInfo.class).getEn();
		assertEquals("North", kept.getDirection());
		assertEquals(address, kept.getLocation());
		// The coordinate is saved as longitude:latitude with the same rounding that the screen
		// shows.
		assertEquals("114.058:22.543", kept.getCoordinate());

		// 再次打开时先显示保存的位置（车不再回答）
		map.finish();
		// With the car silent, anything the second screen shows can only come from the saved
		// position.
		car.setAnswering(false);
		WebView4MapActivity again = openMap(main);
		Host.idle(10);
		assertEquals(address, Host.text(again, R.id.car_position));
		assertEquals("36 km/h", Host.text(again, R.id.car_speed_txt));
		assertEquals(1, ((MapView) again.findViewById(R.id.bmapView)).getMap().getOverlays().size());
	}

	/** The condition button asks for the app PIN, whose screen opens the map. */
	static WebView4MapActivity openMap(MainActivity main) {
		// Main is marked as the top activity so that the click on it is handled as coming from the
		// front screen.
		Host.setTopActivity(MainActivity.class);
		main.findViewById(R.id.mainpage_condition).performClick();
		ActivityController<PasswordInputActivity> pin = Host.follow(main, PasswordInputActivity.class);
		// The condition button sends 1 in to_input_password to the PIN screen.
		assertEquals(1, pin.getIntent().getIntExtra("to_input_password", -1));
		EngineStartTest.enterPin(pin.get());
		WebView4MapActivity map = Host.follow(pin.get(), WebView4MapActivity.class).get();
		// The PIN screen is taken down so that its lifecycle does not overlap with the map screen
		// that is returned.
		pin.pause().stop().destroy();
		return map;
	}
}
