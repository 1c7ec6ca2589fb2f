/*
 * Checks that the choices made on LanguageActivity are kept, with the same activity serving both
 * the language row and the unit row of settings. The language choice shows on the settings row at
 * once, but the main screen only changes at the next launch. The unit choice is stored and leaves
 * the language untouched.
 */
package com.velrotro.pke.activity.setting;

import static org.junit.Assert.assertEquals;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.startServers();
	}

	@Test
	public void chineseIsKeptAndAppliesAtNextStart() {
		MainActivity main = Rig.main().get();
		assertEquals("Settings", Host.text(main, R.id.base_righttopbtn));
		ActivityController<SettingActivity> settings = Rig.open(main, R.id.base_righttopbtn, SettingActivity.class);
		assertEquals("English", Host.text(settings.get(), R.id.tv_language));
		LanguageActivity language = Rig.open(settings.get(), R.id.layout_language, LanguageActivity.class).get();
		language.findViewById(R.id.chinese_button).performClick();
		assertEquals("语言", Host.text(language, R.id.base_title));
		// Back on the picker, then Rig.back pauses and resumes settings, so that its rows are read
		// again the way Android would refresh them.
		language.onBackPressed();
		Rig.back(settings);
		assertEquals("中文", Host.text(settings.get(), R.id.tv_language));

		// 下次启动：界面是中文
		MainActivity next = Rig.main().get();
		// A fresh launch picks up the stored language, so the same button now reads in Chinese.
		assertEquals("设置", Host.text(next, R.id.base_righttopbtn));
	}

	@Test
	public void fahrenheitIsStoredAndShownOnTheSettingsRow() {
		MainActivity main = Rig.main().get();
		ActivityController<SettingActivity> settingsScreen = Rig.open(main, R.id.base_righttopbtn, SettingActivity.class);
		SettingActivity settings = settingsScreen.get();
		assertEquals("°C", Host.text(settings, R.id.tv_unit));
		// Opened from the unit row, the same activity labels its english_button with the
		// Fahrenheit unit.
		LanguageActivity unit = Rig.open(settings, R.id.layout_unit, LanguageActivity.class).get();
		assertEquals("°F", Host.text(unit, R.id.english_button));
		unit.findViewById(R.id.english_button).performClick();
		unit.onBackPressed();
		Rig.back(settingsScreen);
		assertEquals("°F", Host.text(settings, R.id.tv_unit));
		// Settings is closed and opened again, so the values shown are read from storage and not
		// kept by the old instance.
		settings.onBackPressed();
		Host.idle(10);

		SettingActivity again = Rig.open(main, R.id.base_righttopbtn, SettingActivity.class).get();
		assertEquals("°F", Host.text(again, R.id.tv_unit));
		// 语言没有被单位界面改动
		assertEquals("English", Host.text(again, R.id.tv_language));
	}
}
