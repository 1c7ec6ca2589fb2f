package com.velrotro.pke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.startServers();
	}

	@Test
	public void opensTheMapWithItsDrawerAndGoesBack() {
		Host.setTopActivity(LocationActivity.class);
		LocationActivity map = Robolectric.buildActivity(LocationActivity.class).setup().get();
		assertNotNull(map.findViewById(R.id.drawer));
		assertNotNull(map.findViewById(R.id.car_position));
		assertEquals(map.getString(R.string.locating),
				((TextView) map.findViewById(R.id.map_titletext)).getText().toString());
		map.findViewById(R.id.map_lefttopbtn).performClick();
		assertTrue(map.isFinishing());
	}
}
