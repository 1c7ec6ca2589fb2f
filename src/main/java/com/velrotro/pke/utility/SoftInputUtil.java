/*
 * Focuses an EditText at once and asks the input method to show the keyboard 500 ms later through
 * the view's message queue.
 */
package com.velrotro.pke.utility;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具类
 */
public class SoftInputUtil {

	/**
	 * 让输入框获得焦点并弹出软键盘。延时弹出，界面刚创建时窗口还未获得焦点
	 */
	public static void popSoftInput(final EditText editText, final Context context) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		editText.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_IMPLICIT is a request, and the input method may still decline to show the
				// keyboard.
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 500);
	}

}
