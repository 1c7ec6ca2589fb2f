/*
 * Resets an account password through phone verification. An image captcha is fetched on a
 * background task when the screen opens and whenever the image is tapped. The get-code button
 * checks the phone number, sends the typed image captcha and the phone number, and then either
 * starts a 60-second countdown or shows an error and reloads the captcha. The save button checks
 * the phone and password and passes phone, code and new password to CommandManager.resetPassword.
 * The outcome comes back through didChangeUserPwd, which shows a dialog and finishes on success.
 */
package com.velrotro.pke.activity.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.gizwits.pke.R;
import com.velrotro.pke.activity.BaseActivity;
import com.velrotro.pke.utility.HttpUtil;
import com.velrotro.pke.utility.ShowDialog;
import com.velrotro.pke.xpgsdk.CommandManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhone;
    private EditText etImgVerifyCode;
    private ImageView ivImgVerifyCode;

    private EditText etVerifyCode;
    private Button btnGetCode;

    private EditText etPwd;
    private Button btnSave;
    /**
     * Kept so onDestroy can cancel a running countdown.
     */
    private CountDownTimer countDownTimer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
        showImgVerifyCode();
    }

    /**
     * 初始化控件 *
     */
    public void initView() {
        setHeaderTitle(getString(R.string.forget_pwd));
        setHeaderLeftButton(R.string.all_back, this);
        setHeaderRightVisibility(View.INVISIBLE);

        etPhone = (EditText) findViewById(R.id.forgetpwd_et_phone);
        etImgVerifyCode = (EditText) findViewById(R.id.forgetpwd_et_imgverifycode);
        ivImgVerifyCode = (ImageView) findViewById(R.id.forgetpwd_iv_imgverifycode);
        etVerifyCode = (EditText) findViewById(R.id.forgetpwd_et_verifycode);
        btnGetCode = (Button) findViewById(R.id.forgetpwd_btn_getcode);
        etPwd = (EditText) findViewById(R.id.forgetpwd_et_pwd);
        btnSave = (Button) findViewById(R.id.forgetpwd_btn_save);


        ivImgVerifyCode.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phoneNumber = null;
        switch (v.getId()) {
            case R.id.forgetpwd_iv_imgverifycode:
                showImgVerifyCode();
                break;
            case R.id.forgetpwd_btn_getcode:
                phoneNumber = etPhone.getText().toString();
                // Only the length is checked: exactly 11 characters of any kind.
                if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
                    ShowDialog.instance().showTextDialogByString(this,
                            getString(R.string.tips_tips),
                            getString(R.string.input_right_phone), true);
                    return;
                }
                getPhoneCode();
                // Disabled until the countdown finishes or the send fails, which keeps the user
                // from repeating the request.
                btnGetCode.setEnabled(false);
                break;
            case R.id.forgetpwd_btn_save:
                phoneNumber = etPhone.getText().toString();
                String pwd = etPwd.getText().toString();
                if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
                    ShowDialog.instance().showTextDialogByString(this,
                            getString(R.string.tips_tips),
                            getString(R.string.input_right_phone), true);
                    return;
                }
                // Passwords shorter than 6 characters are rejected, e.g. "12345".
                if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
                    ShowDialog.instance().showTextDialogByString(this,
                            getString(R.string.tips_tips),
                            getString(R.string.pwd_length_incorrect), true);
                    return;
                }

                // The SMS code is not checked here; the server's answer arrives in
                // didChangeUserPwd.
                CommandManager.getInstance(this).resetPassword(etPhone.getText().toString(), etVerifyCode.getText().toString(), etPwd.getText().toString());

                break;
            case R.id.base_lefttopbtn:
                this.finish();
                break;
        }
    }

    /**
     * 获取动态图片验证码 *
     */
    public void showImgVerifyCode() {
        // The download runs in doInBackground, off the UI thread, and onPostExecute then sets the
        // image on the UI thread.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bmp = null;
                try {
                    // Any exception in these steps leaves bmp null, so the ImageView is set to a
                    // null bitmap.
                    String imgUrl = HttpUtil.getInstance().getCaptcha();
                    URL url = new URL(imgUrl);
                    InputStream in = url.openStream();
                    bmp = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bmp;
            }

            protected void onPostExecute(Bitmap result) {
                ivImgVerifyCode.setImageBitmap(result);
            }
        }.execute();
    }

    /**
     * 向对应手机号发送动态验证码 *
     */
    public void getPhoneCode() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Boolean isSuccess = HttpUtil.getInstance().sendCaptchaToPhone(etImgVerifyCode.getText().toString(), etPhone.getText().toString());
                    return isSuccess;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An exception counts as failure, so the error branch in onPostExecute re-enables
                // the button.
                return false;
            }

            protected void onPostExecute(Boolean result) {
                if (result) {
                    // Counts 60000 ms down in 1000 ms ticks, and onTick shows the remaining
                    // seconds on the button.
                    countDownTimer = new MyCountDownTimer(60000, 1000).start();
                } else {
                    ShowDialog.instance().showTextDialogByString(ForgetPasswordActivity.this, getString(R.string.tips_tips), getString(R.string.input_right_code), true);
                    // A new image captcha is fetched only if the user had typed one, since the old
                    // one was just used.
                    if (!TextUtils.isEmpty(etImgVerifyCode.getText().toString())) {
                        showImgVerifyCode();
                    }
                    btnGetCode.setEnabled(true);
                }
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds, e.g. 59400 ms left gives "59".
            btnGetCode.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            // Restores the button label and lets the user ask for another code.
            btnGetCode.setText(getString(R.string.access));
            btnGetCode.setEnabled(true);
        }
    }

    @Override
    public void didChangeUserPwd(int error, String errorMessage) {
        // 0 means success. Both branches post to the main looper so the dialog and finish run on
        // the UI thread whatever thread the callback arrives on.
        if (error == 0) {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ShowDialog.instance().showTextDialogByString(ForgetPasswordActivity.this.getApplicationContext(), ForgetPasswordActivity.this.getString(R.string.tips_tips),
                            ForgetPasswordActivity.this.getString(R.string.forget_pwd_success), true);
                    ForgetPasswordActivity.this.finish();
                }
            });
        } else {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ShowDialog.instance().showTextDialogByString(ForgetPasswordActivity.this.getApplicationContext(), ForgetPasswordActivity.this.getString(R.string.tips_tips),
                            ForgetPasswordActivity.this.getString(R.string.forget_pwd_fail), true);
                }
            });
            return;
        }
    }
}
