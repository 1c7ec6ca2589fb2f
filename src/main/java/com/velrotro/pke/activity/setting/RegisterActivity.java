/*
 * Registers a new account in two steps: an image captcha and a phone verification code. The
 * captcha bitmap is fetched in an AsyncTask at start and on each tap of the image. Get-code
 * validates the 11-character account, disables the button and sends the image code and account
 * through HttpUtil; success starts a 60-second countdown on the button, failure re-enables it.
 * Register checks the account and a password of at least 6 characters, then calls
 * CommandManager.registerUser; the answer comes back in didRegisterUser, which on success may save
 * the credentials and opens MainActivity with them. The running countdownTimer is kept so
 * onDestroy can cancel it.
 */
package com.velrotro.pke.activity.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.gizwits.pke.R;
import com.velrotro.pke.activity.BaseActivity;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.utility.HttpUtil;
import com.velrotro.pke.utility.ShowDialog;
import com.velrotro.pke.xpgsdk.CommandManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText etAccount, etImgVerifyCode, etVerifyCode, etPwd;
    private ImageView ivImgVerifyCode;
    private Button btnRegister, btnGetCode;
    private CheckBox cbSavePwd;
    /**
     * Holds the running countdown so onDestroy can cancel it; each successful code request
     * replaces it.
     */
    private CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    public void initView() {
        setHeaderTitle(getString(R.string.sign_up));
        setHeaderLeftButton(R.string.all_back, this);
        setHeaderRightVisibility(View.INVISIBLE);

        etAccount = (EditText) findViewById(R.id.register_et_account);
        etImgVerifyCode = (EditText) findViewById(R.id.register_et_imgverifycode);
        ivImgVerifyCode = (ImageView) findViewById(R.id.register_iv_imgverfiycode);
        etVerifyCode = (EditText) findViewById(R.id.register_et_verifycode);
        btnGetCode = (Button) findViewById(R.id.register_btn_getcode);
        etPwd = (EditText) findViewById(R.id.register_et_pwd);
        cbSavePwd = (CheckBox) findViewById(R.id.register_cb_savepwd);
        btnRegister = (Button) findViewById(R.id.register_btn_register);

        // Tapping the captcha image loads a fresh one.
        ivImgVerifyCode.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        //change image verify code
        showImgVerifyCode();

        etVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the SMS code reaches exactly 6 characters, focus moves to the password
                // field and the keyboard is shown for it.
                if (s.toString().length() == 6) {
                    etPwd.requestFocus();
                    InputMethodManager m = (InputMethodManager) RegisterActivity.this
                            .getSystemService(INPUT_METHOD_SERVICE);
                    m.showSoftInput(etPwd, 0);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_lefttopbtn:
                this.finish();
                break;

            case R.id.register_iv_imgverfiycode:
                showImgVerifyCode();
                break;
            case R.id.register_btn_getcode:
                String account = etAccount.getText().toString();
                etImgVerifyCode.getText().toString();
                // The account must be non-empty and exactly 11 characters; otherwise no code
                // request is made and the button stays enabled.
                if (TextUtils.isEmpty(account) || account.length() != 11) {
                    ShowDialog.instance().showTextDialogByString(this, getString(R.string.tips_tips), getString(R.string.input_right_phone), true);
                    return;
                }

                // The task runs in the background, so the button is disabled straight away; it is
                // re-enabled on failure or when the countdown ends.
                getPhoneCode();
                btnGetCode.setEnabled(false);

                break;
            case R.id.register_btn_register:

                String account2 = etAccount.getText().toString();
                etVerifyCode.getText().toString();
                String pwd = etPwd.getText().toString();
                if (TextUtils.isEmpty(account2) || account2.length() != 11) {
                    ShowDialog.instance().showTextDialogByString(this, getString(R.string.tips_tips), getString(R.string.input_right_phone), true);
                    return;
                }

                // The password must be at least 6 characters; the SMS code is sent as typed, with
                // no length check here.
                if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
                    ShowDialog.instance().showTextDialogByString(this, getString(R.string.tips_tips), getString(R.string.pwd_length_incorrect), true);
                    return;
                }

                // Registration runs asynchronously; its outcome arrives in didRegisterUser.
                CommandManager.getInstance(this).registerUser(
                        etAccount.getText().toString(),
                        etPwd.getText().toString(),
                        etVerifyCode.getText().toString());
                break;

            default:
                break;
        }
    }

    @Override
    public void didRegisterUser(int error, String errorMessage, String uid,
                                String token) {
        // BaseActivity's handling runs before this activity's own.
        super.didRegisterUser(error, errorMessage, uid, token);
        if (error == 0) {
            // Posted to the main looper because it reads views and starts an activity, whatever
            // thread delivered the callback.
            Handler mHandler = new Handler(getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Credentials are stored in SettingManager only when the save box is checked,
                    // the same store LoginActivity prefills from.
                    if (cbSavePwd.isChecked()) {
                        SettingManager.getInstance(
                                RegisterActivity.this)
                                .setUsername(
                                        etAccount
                                                .getText()
                                                .toString());
                        SettingManager.getInstance(
                                RegisterActivity.this)
                                .setLoginPassword(
                                        etPwd
                                                .getText()
                                                .toString());
                    }
                    // MainActivity is opened with the account and password as extras plus type
                    // "login"; this activity is not finished here.
                    Intent intent = new Intent(
                            RegisterActivity.this,
                            MainActivity.class);
                    intent.putExtra("username",
                            etAccount.getText()
                                    .toString());
                    intent.putExtra("password",
                            etPwd.getText()
                                    .toString());
                    intent.putExtra("type", "login");
                    startActivity(intent);
                }
            });
        } else {
            // Any nonzero error shows the register_fail dialog on the UI thread; the form keeps
            // its contents for another try.
            Handler mHandler = new Handler(getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ShowDialog.instance().showTextDialogByString(
                            RegisterActivity.this,
                            getString(R.string.tips_tips),
                            getString(R.string.register_fail), true);
                }
            });
        }
    }

    public void showImgVerifyCode() {
        // Runs the download off the main thread; any exception leaves bmp null, and
        // setImageBitmap(null) then clears the image.
        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bmp = null;
                try {
                    // HttpUtil supplies the captcha URL; its stream is opened, decoded into a
                    // bitmap and closed.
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

            @Override
            protected void onPostExecute(Bitmap result) {
                ivImgVerifyCode.setImageBitmap(result);
            }
        };
        task.execute();
    }

    public void getPhoneCode() {
        AsyncTask<Void, Void, Boolean> getCodeTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean isSuccess = false;
                try {
                    // Sends the typed image code with the account; any exception counts as
                    // failure.
                    isSuccess = HttpUtil.getInstance()
                            .sendCaptchaToPhone(
                                    etImgVerifyCode.getText().toString(),
                                    etAccount.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return isSuccess;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // 60,000 ms total with a tick each 1,000 ms, shown as whole seconds on the
                    // button.
                    countDownTimer = new MyCountDownTimer(60000, 1000).start();// 开始计时
                } else {
                    ShowDialog.instance().showTextDialogByString(RegisterActivity.this,
                            getString(R.string.tips_tips),
                            getString(R.string.input_right_code), true);
                    btnGetCode.setEnabled(true);
                    // A new captcha is loaded only when the image code field was non-empty; with
                    // an empty field the current image stays.
                    if (!TextUtils.isEmpty(etImgVerifyCode.getText().toString())) {
                        showImgVerifyCode();
                    }

                }
            }
        };
        getCodeTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so ticks stop updating the button after the activity is destroyed.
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
            // Integer division shows whole seconds, e.g. 45,300 ms left displays "45".
            btnGetCode.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            // Restores the button label and enables it again for another code request.
            btnGetCode.setText(getString(R.string.access));
            btnGetCode.setEnabled(true);
        }
    }
}
