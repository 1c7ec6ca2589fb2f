/*
 * Opens the version screen from settings with one bound car. It checks the shown version name, the
 * website screen's WebView with its script interface, and that the lock and open-lock rows drive
 * the car.
 */
package com.velrotro.pke.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.activity.password.PasswordInputActivity;
import com.velrotro.pke.activity.password.PinScreens;
import com.xtremeprog.xpgconnect.XPGWifiDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class VersionActivityTest {
	private XPGWifiDevice car;
	private VersionActivity version;

	@Before
	public void setUp() throws Exception {
		Host.startServers();
		car = Rig.user("Car A")[0];
		MainActivity main = Rig.main().get();
		SettingActivity settings = Rig.open(main, R.id.base_righttopbtn, SettingActivity.class).get();
		version = Rig.open(settings, R.id.layout_version, VersionActivity.class).get();
	}

	@Test
	public void showsVersionAndOpensWebsiteWithItsScriptInterface() throws Exception {
		assertEquals("V1.0", Host.text(version, R.id.version_name));
		WebViewActivity site = Rig.open(version, R.id.layout_website, WebViewActivity.class).get();
		WebView web = (WebView) site.findViewById(R.id.webView);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("https://www.carmaker.example", shadow.getLastLoadedUrl());
		// JavaScript must be on for the page to reach the interface registered under the name
		// "demo".
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// 网页调用 demo.clickOnAndroid()：只有标注了 @JavascriptInterface 的方法网页才能调用
		Object demo = shadow.getJavascriptInterface("demo");
		Method click = demo.getClass().getMethod("clickOnAndroid");
		assertTrue(click.isAnnotationPresent(JavascriptInterface.class));
		// The interface object's class need not be public, so the reflective call is made
		// accessible before it is invoked.
		click.setAccessible(true);
		click.invoke(demo);
		Host.idle(10);
		// The Android side answers the page by loading a javascript: URL that calls wave().
		assertEquals("javascript:wave()", shadow.getLastLoadedUrl());
	}

	@Test
	public void lockRowLocksAndOpenLockRowAsksPinThenUnlocks() {
		// The car starts unlocked, so the effect of the lock row can be seen.
		car.setLocked(false);
		Host.idle(10);
		version.findViewById(R.id.layout_lock_car).performClick();
		Host.idle(100);
		assertTrue(car.isLocked());

		PasswordInputActivity pin = Rig.open(version, R.id.layout_open_lock, PasswordInputActivity.class).get();
		// Opening the PIN screen alone leaves the car locked, and only entering the PIN unlocks it
		// and finishes that screen.
		assertTrue(car.isLocked());
		PinScreens.keys(pin, "0000");
		Host.idle(100);
		assertFalse(car.isLocked());
		assertTrue(pin.isFinishing());
	}
}
