package com.velrotro.pke.activity.setting;

import static org.junit.Assert.assertEquals;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
	@Before
	public void setUp() throws Exception {
		Rig.reset();
	}

	@After
	public void tearDown() {
		Rig.english();
	}

	@Test
	public void chineseIsKeptAndAppliesAtNextStart() {
		MainActivity main = Rig.main().get();
		assertEquals("Settings", Rig.text(main, R.id.base_righttopbtn));
		ActivityController<SettingActivity> settings = Rig.open(main, R.id.base_righttopbtn, SettingActivity.class);
		assertEquals("English", Rig.text(settings.get(), R.id.tv_language));
		LanguageActivity language = Rig.open(settings.get(), R.id.layout_language, LanguageActivity.class).get();
		language.findViewById(R.id.chinese_button).performClick();
		assertEquals("语言", Rig.text(language, R.id.base_title));
		language.onBackPressed();
		Rig.back(settings);
		assertEquals("中文", Rig.text(settings.get(), R.id.tv_language));

		// 下次启动：界面是中文
		MainActivity next = Rig.main().get();
		assertEquals("设置", Rig.text(next, R.id.base_righttopbtn));
	}

	@Test
	public void fahrenheitIsStoredAndShownOnTheSettingsRow() {
		MainActivity main = Rig.main().get();
		SettingActivity settings = Rig.open(main, R.id.base_righttopbtn, SettingActivity.class).get();
		assertEquals("°C", Rig.text(settings, R.id.tv_unit));
		LanguageActivity unit = Rig.open(settings, R.id.layout_unit, LanguageActivity.class).get();
		assertEquals("°F", Rig.text(unit, R.id.english_button));
		unit.findViewById(R.id.english_button).performClick();
		unit.onBackPressed();
		settings.onBackPressed();
		Host.idle(10);

		SettingActivity again = Rig.open(main, R.id.base_righttopbtn, SettingActivity.class).get();
		assertEquals("°F", Rig.text(again, R.id.tv_unit));
		// 语言没有被单位界面改动
		assertEquals("English", Rig.text(again, R.id.tv_language));
	}
}
