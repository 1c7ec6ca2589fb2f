/*
 * Stores app settings and runtime flags in the private "setting" SharedPreferences file, each
 * through a getter and setter keyed by a fixed string. getInstance must be called first with a
 * Context. It stores the context, opens the preferences and loads the psi_value integer array into
 * static fields shared by the single instance. Every setter writes with commit(), so the write has
 * finished by the time it returns. The recommended pressure is one stored integer whose meaning
 * depends on the unit: an offset value for non-PSI units, or an index into psi_value for PSI.
 */
package com.velrotro.pke.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.gizwits.pke.R;

import java.util.Locale;
import com.velrotro.pke.content.PKEContent;

/*********************************************************************
 ** 功能：SettingManager
 *********************************************************************/
public class SettingManager {
	private SettingManager() {
	}

	private static SettingManager settingManager;

	private static SharedPreferences share;

	private static Context context;

	private static int[] values ;
	
	/**
	 * Only the first call's appContext is used. Later calls return the existing instance
	 * unchanged. If loading throws, the error is printed and the instance may still be returned.
	 */
	public static SettingManager getInstance(Context appContext) {
		if (settingManager == null) {
			try {
				context = appContext;
				settingManager = new SettingManager();
				share = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
				values = context.getResources().getIntArray(R.array.psi_value);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return settingManager;
	}

	public void setUnReadCount(int unReadCount) {
		share.edit().putInt("unReadCount", unReadCount).commit();
	}

	public int getUnReadCount() {
		return share.getInt("unReadCount", 0);
	}

	public void clearShare() {
		// Removes every key in the setting file, including login and security values, so every
		// getter falls back to its default.
		share.edit().clear().commit();
	}

	/**
	 * 添加一个记录当前位置的方法
	 * 
	 * @param carPositionInfo
	 */
	public void setCarPosition(String carPositionInfo) {
		share.edit().putString("carPosition", carPositionInfo).commit();
	}

	public String getCarPosition() {
		return share.getString("carPosition", "");
	}

	public void setCurrConMac(String mac) {
		share.edit().putString("mac", mac).commit();
	}

	public String getCurrConMac() {
		return share.getString("mac", "");
	}

	/**
	 * 是否为首次运行APP
	 * 
	 * @param isFirst
	 */
	public void setFirstRun(boolean isFirst) {
		share.edit().putBoolean("is_first_use", isFirst).commit();
	}

	public boolean getFirstRun() {
		// Defaults to true, so a fresh install counts as a first run until setFirstRun(false) is
		// stored.
		boolean result = share.getBoolean("is_first_use", true);
		return result;
	}

	/**
	 * 设置是否在等待设备返回结果
	 * 
	 * @param isWaiting
	 */
	public void setIsWaiting(boolean isWaiting) {
		share.edit().putBoolean("instruct_waiting", isWaiting).commit();
	}

	/**
	 * 是否在等待设备返回结果
	 * 
	 * @return
	 */
	public boolean getIsWaiting() {
		// Unlike the other getters, this one checks whether share is null and reports false in
		// that case.
		boolean result = false;
		if (share != null) {
			result = share.getBoolean("instruct_waiting", false);
		}
		return result;
	}

	/**
	 * 是否正在等待温度设备返回结果
	 * 
	 * @return
	 */
	public boolean getTemperatureResponse() {
		boolean result = share.getBoolean("instruct_wait_temperature", true);
		return result;
	}

	/**
	 * 设置是否正在等待温度设备返回结果
	 * 
	 * @param isGetTemperature
	 */
	public void setTemperatureResponse(boolean isGetTemperature) {
		share.edit().putBoolean("instruct_wait_temperature", isGetTemperature).commit();
	}

	/**
	 * 设置是否来自主界面
	 * 
	 * @param fromMain
	 */
	public void setFromMain(boolean fromMain) {
		share.edit().putBoolean("main_to_set", fromMain).commit();
	}

	public boolean getFromMain() {
		boolean result = share.getBoolean("main_to_set", false);
		return result;
	}

	/**
	 * 是否有APP操作权限
	 * 
	 * @param isHasAuthority
	 */
	public void setHasAuthority(boolean isHasAuthority) {
		share.edit().putBoolean("has_authority", isHasAuthority).commit();
	}

	public boolean getHasAuthority() {
		boolean result = share.getBoolean("has_authority", false);
		return result;
	}

	public void setCountFlag(boolean countFlag) {
		share.edit().putBoolean("countFlag", countFlag).commit();
	}

	public boolean getCountFlag() {
		boolean result = share.getBoolean("countFlag", false);
		return result;
	}

	public void setUsername(String username) {
		share.edit().putString("username", username).commit();
	}

	public String getUsername() {
		String username = share.getString("username", "");
		return username;
	}

	public void setLoginPassword(String login_password) {
		share.edit().putString("login_password", login_password).commit();
	}

	public String getLoginPassword() {
		String login_password = share.getString("login_password", "");
		return login_password;
	}

	public void setPassword(String password) {
		share.edit().putString("password", password).commit();
	}

	public String getPassword() {
		String password = share.getString("password", "0000");
		return password;
	}

	public boolean isPasswordSwitchOn() {
		// The switch reads as on until it is explicitly stored as off.
		boolean isOn = share.getBoolean("SETTING_SWITCH_SOFTWARE_PASSWORD", true);
		return isOn;
	}

	public void setPasswordSwitchOn(boolean on) {
		share.edit().putBoolean("SETTING_SWITCH_SOFTWARE_PASSWORD", on).commit();
	}

	public void setSecurityQuestion(int questionIndex) {
		share.edit().putInt("securityQuestion", questionIndex).commit();
	}

	public int getSecurityQuestion() {
		int quesionIndex = share.getInt("securityQuestion", 0);
		return quesionIndex;
	}

	public void setAnswer(String answer) {
		share.edit().putString("answer", answer).commit();
	}

	public String getAnswer() {
		String answer = share.getString("answer", "");
		return answer;
	}

	public void setLanguageInfo(int languageType) {
		share.edit().putInt("applanguage", languageType).commit();
	}

	public int getSystemLanguage() {
		// Uses the configuration locale. Any language code ending in "zh" maps to 1, and
		// everything else maps to 0, so "en" gives 0.
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		Log.i("getLanguage", language + "");
		int languageType;
		// 1:中文 0:英文
		if (language.endsWith("zh")) {
			languageType = 1;
		} else {
			languageType = 0;
		}
		return languageType;
	}

	public int getLanguageInfo() {
		// -1 means never set. In that case the system language is returned but not saved.
		int languageType = share.getInt("applanguage", -1);
		Log.i("systemLanguage", "manager" + languageType);
		if (languageType == -1) {
			// 表示APP没有设置先以系统语言为准
			languageType = getSystemLanguage();
			Log.i("systemLanguage", "APP没有设置则用系统默认语言" + languageType);
		}
		return languageType;
	}

	public int getCurrentLanguage() {
		// Returns -1 until setCurrentLanguage stores a value, with no fallback to the system
		// language.
		int languageType = share.getInt("current_language", -1);
		return languageType;
	}

	public void setCurrentLanguage(int language) {
		share.edit().putInt("current_language", language).commit();
	}

	/**
	 * 设置所选的压力单位
	 * 
	 * @param pressureUnit
	 */

	public void setPressureUnit(int pressureUnit) {
		share.edit().putInt("pressureUnit", pressureUnit).commit();
	}

	public int getPressureUnit() {
		int pressureUnit = share.getInt("pressureUnit", 0);
		return pressureUnit;
	}

	public void setVoltage(float voltage) {
		share.edit().putFloat("voltage", voltage).commit();
	}

	public float getVoltage() {
		float voltage = share.getFloat("voltage", -1);
		return voltage;
	}

	public void setTempUnit(int tempType) {
		share.edit().putInt("tempType", tempType).commit();
	}

	public int getTempUnit() {
		int tempUnit = share.getInt("tempType", -1);
		return tempUnit;
	}

	public void setTemp(float temp) {
		Log.i("temptemp", temp + "");
		share.edit().putFloat("car_temp", temp).commit();
	}

	public float getTemp() {
		float temp = share.getFloat("car_temp", 0);
		return temp;
	}

	/**
	 * 保存推荐压力值，存入胎压设置value值
	 * 
	 * @param pressureUnit
	 * @param pressureValue
	 */
	public void setRecommendPressure(int pressureUnit,int pressureValue) {
		// 单位2时存psi_value中的下标
		if (pressureUnit != PKEContent.PRESSURE_UNIT_PSI) {
			// Non-PSI values are stored minus 15, so 25 is stored as 10. getRecommendPressure
			// reverses this as (10 + 15) / 10 = 2.5.
			share.edit().putInt("recommend_pressValue", pressureValue - 15).commit();
		} else {
			// For PSI, the value's position in psi_value is stored. A value not in the array
			// stores -1, which getRecommendPressure reads back as index 0.
			int unitKey = getKeyByValue(pressureValue);
			share.edit().putInt("recommend_pressValue", unitKey).commit();
		}

	}
	public void setRecommendPressure(int pressureUnit,float pressureValue) {
		int pressureItem;
		// Values below 10 are treated as having one decimal place and are scaled by 10, so 2.5
		// becomes 25. Values of 10 or more are truncated, so 35.7 becomes 35, before the int
		// overload stores them.
		if(pressureValue < 10){
			pressureItem = (int)(pressureValue * 10);
		}else{
			pressureItem = (int)pressureValue;
		}
		setRecommendPressure(pressureUnit,pressureItem);
	}

	/**
	 * Linear search of psi_value that returns the first matching index, or -1 when the value is
	 * absent.
	 */
	public int getKeyByValue(int value){
		int i;
		for(i=0 ;i<values.length ;i++){
			if(values[i] == value){
				return i;
			}
		}
		return -1 ;
	}
	
	public float getRecommendPressure(int pressureUnit) {

		// Index 9 applies when nothing was stored. In non-PSI units it reads as (9 + 15) / 10 =
		// 2.4, and in PSI as psi_value[9].
		int index = share.getInt("recommend_pressValue", 9);
		float result;
		if (pressureUnit == PKEContent.PRESSURE_UNIT_PSI) {
			if(index == -1){
				index = 0 ;
			}
			result = values[index];
		} else {
			result = (float) (index + 15) / 10;
		}
		return result;

	}

}
