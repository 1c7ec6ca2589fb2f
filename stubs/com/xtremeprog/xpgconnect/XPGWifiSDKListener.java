// Stand-in for the vendor SDK's account/cloud listener (com.xtremeprog.xpgconnect.XPGWifiSDKListener):
// the answers of XPGWifiSDK, called on the main thread; error 0 means success. Override what you need.
package com.xtremeprog.xpgconnect;

import java.util.List;

public class XPGWifiSDKListener {

	public void didGetCaptchaCode(int error, String errorMessage, String token, String captchaId, String captchaURL) {
	}

	public void didRequestSendPhoneSMSCode(int error, String errorMessage) {
	}

	public void didRegisterUser(int error, String errorMessage, String uid, String token) {
	}

	public void didUserLogin(int error, String errorMessage, String uid, String token) {
	}

	public void didBindDevice(int error, String errorMessage, String did) {
	}

	public void didUnbindDevice(int error, String errorMessage, String did) {
	}

	public void didDiscovered(int error, List<XPGWifiDevice> devicesList) {
	}

	public void didChangeUserPassword(int error, String errorMessage) {
	}
}
