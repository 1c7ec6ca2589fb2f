/*
 * Tests recovery of a forgotten PIN by security question. setUp stores PIN 1234, question index 1
 * and answer Rex, then enters 9999 at launch and takes the dialog's positive button to reach the
 * question screen. The answer helper types into the box, taps confirm and idles. A right answer
 * leads to the reset screen, where a full four-digit PIN must be keyed before it is saved.
 */
package com.velrotro.pke.activity.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.Host;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.manager.SettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecurityQuestionActivityTest {
	private SettingManager settings;
	private SecurityQuestionActivity question;

	@Before
	public void setUp() throws Exception {
		settings = PinScreens.resetWithPin("1234");
		// 启动时输错密码，选择忘记密码
		PasswordInputActivity pinScreen = Host.launch().get();
		PinScreens.tap(pinScreen, "9999");
		PinScreens.shownDialog(pinScreen.getString(R.string.tips_password_wrong))
				.findViewById(R.id.customdialog_positive).performClick();
		question = Host.follow(pinScreen, SecurityQuestionActivity.class).get();
	}

	private void answer(String text) {
		((EditText) question.findViewById(R.id.et_inputquestion)).setText(text);
		question.findViewById(R.id.btn_answer_confirm).performClick();
		Host.idle(100);
	}

	@Test
	public void rightAnswerSetsNewPinAndOpensMainScreen() {
		// The shown question is entry 1 of the securityQuestions array, the index that
		// resetWithPin saved.
		assertEquals(question.getResources().getStringArray(R.array.securityQuestions)[1],
				((TextView) question.findViewById(R.id.tv_set_question)).getText().toString());
		answer("Rex");
		ResetPasswordActivity reset = Host.follow(question, ResetPasswordActivity.class).get();
		PinScreens.tap(reset, "5678");
		reset.findViewById(R.id.btn_confirm_newpassword).performClick();
		Host.follow(reset, MainActivity.class);
		assertEquals("5678", settings.getPassword());
	}

	@Test
	public void confirmSavesWhatTheBoxesShowAfterDel() {
		answer("Rex");
		ResetPasswordActivity reset = Host.follow(question, ResetPasswordActivity.class).get();
		PinScreens.tap(reset, "7531");
		// This key deletes the last digit: 7531 becomes 753, confirm is refused as imperfect and
		// the saved PIN stays 1234; keying 9 then makes 7539, which is saved.
		reset.findViewById(R.id.keyboardLayout12).performClick();
		reset.findViewById(R.id.btn_confirm_newpassword).performClick();
		assertEquals(reset.getString(R.string.tips_password_imperfect), ShadowToast.getTextOfLatestToast());
		assertEquals("1234", settings.getPassword());
		PinScreens.tap(reset, "9");
		reset.findViewById(R.id.btn_confirm_newpassword).performClick();
		Host.follow(reset, MainActivity.class);
		assertEquals("7539", settings.getPassword());
	}

	@Test
	public void wrongAnswerShowsNoticeAndShortPinIsRefused() {
		answer("Max");
		assertEquals(View.VISIBLE, question.findViewById(R.id.tv_wrong_answer).getVisibility());
		// A wrong answer reveals the notice and starts nothing, leaving the user on the question
		// screen.
		assertNull(shadowOf(question).getNextStartedActivity());

		answer("Rex");
		ResetPasswordActivity reset = Host.follow(question, ResetPasswordActivity.class).get();
		// Three digits are not a full PIN, so confirm shows the imperfect tip and keeps 1234.
		PinScreens.tap(reset, "567");
		reset.findViewById(R.id.btn_confirm_newpassword).performClick();
		assertEquals(reset.getString(R.string.tips_password_imperfect), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reset).getNextStartedActivity());
		assertEquals("1234", settings.getPassword());
	}
}
