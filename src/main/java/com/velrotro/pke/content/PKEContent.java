/*
 * Gathers shared constants: integer codes for where a screen was opened from and for language,
 * temperature, pressure-unit and tire-position choices, drawable id tables for pressure units and
 * digits, and string keys. The pressure-unit codes double as indexes into the unit drawable
 * tables, so the codes and the array order must stay in step.
 */
package com.velrotro.pke.content;

import com.gizwits.pke.R;

/**
 * 常量概述
 * 
 */
public class PKEContent {

	/**
	 * The FROM_ values must stay distinct from each other and from LAUNCH, since code compares
	 * against them.
	 */
	public final static int FROM_RELEASE_LOCK = 101;
	public final static int LAUNCH = -1;

	/**
	 * Together with FROM_RELEASE_LOCK and LAUNCH, these cover 1 through 8 without gaps, though
	 * they are declared out of numeric order.
	 */
	public final static int FROM_MAP = 1;
	public final static int FROM_XIHUO = 3;
	public final static int FROM_SCREEN_ON = 7;
	public final static int FROM_MAIN_PAGE = 5;
	public final static int FROM_CAR_TEMPERATURE = 8;
	public final static int FROM_OPENLOCK = 6;// 开锁
	public final static int FROM_SECURITY_QUESTION = 4;// 密保问题
	public final static int FROM_START = 2;

	/**
	 * ENGLISH and CHINESE reuse the same 0 and 1 as TEMP_CELSIUS and TEMP_FAHRENHEIT, so a stored
	 * code only has meaning alongside the key it was saved under.
	 */
	public final static int ENGLISH = 0;

	public final static int CHINESE = 1;

	public final static int TEMP_CELSIUS = 0;
	public final static int TEMP_FAHRENHEIT = 1;

	/**
	 * Indexed by the PRESSURE_UNIT_ codes: PRESSURE_UNIT_PSI is 2, which picks detail_psi_down
	 * here and detail_psi in the white table.
	 */
	public final static int[] RESID_PRESSURE_UNIT_GRAY = {
			R.drawable.detail_bar_down, R.drawable.detail_kgf_down,
			R.drawable.detail_psi_down };
	public final static int[] RESID_PRESSURE_UNIT_WHITE = {
			R.drawable.detail_bar, R.drawable.detail_kgf, R.drawable.detail_psi };

	/**
	 * Digit d maps to index d, so 7 gives detail_digital7; index 10 holds detail_dian, for 11
	 * entries in all.
	 */
	public final static int[] PRESSURE_VALUE = { R.drawable.detail_digital0,
			R.drawable.detail_digital1, R.drawable.detail_digital2,
			R.drawable.detail_digital3, R.drawable.detail_digital4,
			R.drawable.detail_digital5, R.drawable.detail_digital6,
			R.drawable.detail_digital7, R.drawable.detail_digital8,
			R.drawable.detail_digital9, R.drawable.detail_dian };

	/**
	 * String keys; the text compared is each constant's value, not its name, so NEW_PASSWORD holds
	 * the text from_security_question.
	 */
	public final static String CURRENT_LANGUAGE = "current_language";
	public final static String OWNER_PHONE = "ownerPhone";
	public final static String LOGIN_PASSWORD = "login_password";
	public final static String PRESSURE_UNIT = "pressureUnit";
	public final static String VOLTAGE = "voltage";
	public final static String TEMP_TYPE = "tempType";

	public final static String CAR_TEMP = "car_temp";

	public final static String SETTING = "setting";

	public final static String DIALOG_TWO_BUTTON = "dialog_two_button";
	public final static String DIALOG_ONE_BUTTON = "dialog_one_button";
	public final static String DIALOG_TITLE = "dialog_title";
	public final static String DIALOG_CONTENT = "dialog_content";
	public final static String DIALOG_LEFT_TEXT = "dialog_left_text";
	public final static String DIALOG_RIGHT_TEXT = "dialog_right_text";
	public final static String DIALOG_ACTIVITY = "dialog_activity";
	public final static String DIALOG_SHOW_TYPE = "dialog_show_type";
	public final static String HAS_AUTHORITY = "has_authority";
	public final static String FIRST_USE = "is_first_use";
	public final static String DIALOG_AUTO_DISMISS = "dialog_auto_dismiss";

	public final static String CAR_PHONE = "carPhone";

	public final static String LANGUAGE = "applanguage";

	public final static String TO_INPUT_PASSWORD = "to_input_password";

	public final static String MAIN_TO_SET = "main_to_set";

	public final static String NEW_PASSWORD = "from_security_question";
	
	public final static String INSTRUCT_WAITING = "instruct_waiting";
	public final static String INSTRUCT_WAIT_TEMPERATURE  = "instruct_wait_temperature";

	/**
	 * These follow the index order of both RESID_PRESSURE_UNIT_ tables: bar, kgf, psi.
	 */
	public static final int PRESSURE_UNIT_BAR = 0;
	public static final int PRESSURE_UNIT_KGF = 1;
	public static final int PRESSURE_UNIT_PSI = 2;

	/**
	 * TIRE_UNKNOWN takes 0, leaving 1 to 5 for the four wheel positions and the spare.
	 */
	public static final int TIRE_UNKNOWN = 0;
	public static final int TIRE_LEFT_TOP = 1;
	public static final int TIRE_LEFT_BOTTOM = 2;
	public static final int TIRE_RIGHT_BOTTOM = 3;
	public static final int TIRE_RIGHT_TOP = 4;
	public static final int TIRE_SPARE = 5;

	public final static String ANSWER = "answer";
	public final static String COUNT_FLAG = "countFlag";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String SECURITY_QUESTION = "securityQuestion";

	public static final String isNotFromOpenApp = "isNotFromOpenApp";

	public final static String RECOMMEND_PRESSURE = "recommend_pressValue";
}
