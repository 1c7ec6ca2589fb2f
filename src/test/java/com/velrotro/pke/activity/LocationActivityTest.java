/*
 * Opens the location screen on its own. Checks its map view and centre, drawer, car-position
 * control, locating title and loading dialog. Then checks that the top-left button finishes the
 * screen and that destroying it hides the dialog.
 */
package com.velrotro.pke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.utility.ShowDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.startServers();
	}

	@Test
	public void opensTheMapWithItsDrawerAndGoesBack() throws Exception {
		// Set as the top activity before the screen is built and set up.
		Host.setTopActivity(LocationActivity.class);
		ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class).setup();
		LocationActivity map = controller.get();
		// 地图画在窗口里的那个地图上，以 (40, 115) 为中心
		MapView shown = (MapView) map.findViewById(R.id.bmapView);
		// The field read by name must be the same map object as the shown view's, and its centre
		// longitude must be exactly 115 (delta 0).
		assertSame(shown.getMap(), Host.get(map, "mBaiduMap"));
		assertEquals(115.0, shown.getMap().getMapStatus().target.longitude, 0);
		assertNotNull(map.findViewById(R.id.drawer));
		assertNotNull(map.findViewById(R.id.car_position));
		assertEquals(map.getString(R.string.locating),
				((TextView) map.findViewById(R.id.map_titletext)).getText().toString());
		// The loading dialog is still up after the back click finishes the screen; it hides only
		// once the controller destroys it.
		assertTrue(ShowDialog.instance().isShowing());
		map.findViewById(R.id.map_lefttopbtn).performClick();
		assertTrue(map.isFinishing());
		controller.pause().stop().destroy();
		assertFalse(ShowDialog.instance().isShowing());
	}
}
