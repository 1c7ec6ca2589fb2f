/*
 * Tests the authority screen, reached with no PIN saved by launching straight to main and then
 * going into settings. The confirm helper fills in the old PIN, new PIN, question index and
 * answer, then taps confirm; the settings singleton shows what was saved. With no authority the
 * old PIN to match is 0000, and each refused form leaves that PIN and the authority flag
 * unchanged.
 */
package com.velrotro.pke.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.activity.password.PasswordInputActivity;
import com.velrotro.pke.activity.password.PinScreens;
import com.velrotro.pke.manager.SettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthorityActivityTest {
	private SettingManager settings;
	private AuthorityActivity authority;

	@Before
	public void setUp() throws Exception {
		settings = PinScreens.reset();
		// 无权限时启动直接进入主界面，设置 > 权限设置
		PasswordInputActivity launcher = Host.launch().get();
		MainActivity main = Host.follow(launcher, MainActivity.class).get();
		main.findViewById(R.id.base_righttopbtn).performClick();
		SettingActivity setting = Host.follow(main, SettingActivity.class).get();
		setting.findViewById(R.id.layout_authority).performClick();
		authority = Host.follow(setting, AuthorityActivity.class).get();
	}

	private void confirm(String oldPin, String newPin, int question, String answer) {
		((EditText) authority.findViewById(R.id.et_oldpwd)).setText(oldPin);
		((EditText) authority.findViewById(R.id.et_newpwd)).setText(newPin);
		((Spinner) authority.findViewById(R.id.spinner_security_question)).setSelection(question);
		((EditText) authority.findViewById(R.id.input_answer_question)).setText(answer);
		// Idling here lets the spinner's selection settle before the confirm button reads the
		// form.
		Host.idle(100);
		authority.findViewById(R.id.confrim_btn).performClick();
		Host.idle(100);
	}

	@Test
	public void factoryPinNewPinAndAnswerGiveAuthority() {
		confirm("0000", "1234", 2, "Rex");
		// Success finishes the screen and stores the PIN, question 2 and answer together with
		// authority.
		assertTrue(authority.isFinishing());
		assertTrue(settings.getHasAuthority());
		assertEquals("1234", settings.getPassword());
		assertEquals(2, settings.getSecurityQuestion());
		assertEquals("Rex", settings.getAnswer());
	}

	@Test
	public void checksRefuseWrongOldShortOrSamePinAndNoAnswer() {
		// Four refusals in turn: old PIN 1111 does not match, new PIN 12 is too short, 0000
		// repeats the old PIN, and an answer of one space counts as none.
		confirm("1111", "1234", 1, "Rex");
		PinScreens.shownDialog(authority.getString(R.string.old_password_wrong));
		confirm("0000", "12", 1, "Rex");
		PinScreens.shownDialog(authority.getString(R.string.password_length_wrong));
		confirm("0000", "0000", 1, "Rex");
		PinScreens.shownDialog(authority.getString(R.string.password_can_not_be_same));
		confirm("0000", "1234", 1, " ");
		PinScreens.shownDialog(authority.getString(R.string.please_answer));
		assertFalse(authority.isFinishing());
		assertFalse(settings.getHasAuthority());
		assertEquals("0000", settings.getPassword());
	}
}
