/*
 * Shows a login form prefilled with the saved username and sends the entered credentials through
 * the inherited commandManager. A login click checks that the username is 11 characters and that
 * the network is connected, then sends the request, starts a 30-second timeout on handler and
 * shows a progress dialog. The answer arrives in didUserLogin, which cancels the timeout and
 * closes the dialog; on success it saves the credentials if the remember box is checked, sets
 * result 101 and finishes. If no answer arrives in time, mRunnable closes the dialog and shows the
 * failure message; onDestroy removes any pending timeout.
 */
package com.velrotro.pke.activity.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.activity.BaseActivity;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.utility.NetworkStatusUtil;
import com.velrotro.pke.utility.ShowDialog;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_username;
    private EditText et_password;
    private Button btn_login;
    private Button btn_register;
    private TextView tvForgetPwd;
    private CheckBox cbRememberPwd;

    /**
     * Created anew on each sent login; both didUserLogin and mRunnable dismiss it, so they rely on
     * a login having been sent first.
     */
    private ProgressDialog myDialog;
    /**
     * Bound to the thread that builds the activity; its only job is to hold the pending 30-second
     * mRunnable so it can be cancelled.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        setHeaderTitle(R.string.login_username);
        setHeaderLeftButton(R.string.all_back, this);
        setHeaderRightVisibility(View.INVISIBLE);
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_register = (Button) findViewById(R.id.btn_register);
        tvForgetPwd = (TextView) findViewById(R.id.login_tv_forgetpwd);
        cbRememberPwd = (CheckBox) findViewById(R.id.login_cb_rememberpwd);

        // Prefills the username that didUserLogin stores only when the remember box was checked at
        // a successful login.
        et_username.setText(SettingManager.getInstance(this).getUsername());

        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);

        et_username.addTextChangedListener(new TextWatcher() {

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
                // Each time the text reaches exactly 11 characters, focus jumps to the password
                // field and the soft keyboard is shown for it.
                if (s.toString().length() == 11) {
                    et_password.requestFocus();
                    InputMethodManager m = (InputMethodManager) LoginActivity.this
                            .getSystemService(INPUT_METHOD_SERVICE);
                    m.showSoftInput(et_password, 0);
                }
            }
        });
    }

    @Override
    public void didUserLogin(int error, String errorMessage, String uid,
                             String token) {
        // Cancelling the timeout first keeps mRunnable from showing a second failure dialog after
        // this result has been handled.
        handler.removeCallbacks(mRunnable);
        myDialog.dismiss();
        // An error of 0 counts as success; any other value goes to the failure dialog.
        if (error == 0) {
            if (cbRememberPwd.isChecked()) {
                SettingManager.getInstance(getApplicationContext()).setUsername(
                        et_username.getText().toString());
                SettingManager.getInstance(getApplicationContext())
                        .setLoginPassword(et_password.getText().toString());
            }

            // Hands result code 101 back to the activity that started this one, if it was started
            // for a result.
            setResult(101);
            this.finish();
        } else {
            // The failure dialog is posted to the main looper so it runs on the UI thread whatever
            // thread delivered the callback.
            Handler mHandler = new Handler(getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ShowDialog.instance().showTextDialogByString(
                            getApplicationContext(),
                            getString(R.string.tips_tips),
                            getString(R.string.login_fail), true);

                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_tv_forgetpwd:
                Intent i = new Intent(this, ForgetPasswordActivity.class);
                this.startActivity(i);
                break;

            case R.id.btn_login:
                // Exactly 11 characters are needed; the return skips the network check and the
                // request entirely.
                if (et_username.getText().toString().length() != 11) {
                    ShowDialog.instance().showTextDialogByString(
                            getApplicationContext(),
                            getString(R.string.tips_tips),
                            getString(R.string.input_right_phone), true);
                    return;
                }
                // When offline, nothing is sent and the same login_fail dialog is shown at once.
                if (NetworkStatusUtil.isConnected(this)) {
                    commandManager.userLoginWithUserName(et_username.getText()
                                    .toString(), et_password.getText().toString()
                    );
                    // 30 * 1000 = 30,000 ms; if didUserLogin has not removed mRunnable by then,
                    // the timeout reports failure.
                    handler.postDelayed(mRunnable, 30 * 1000);
                    myDialog = new ProgressDialog(this);
                    myDialog.show();
                } else {
                    ShowDialog.instance().showTextDialogByString(
                            getApplicationContext(),
                            getString(R.string.tips_tips),
                            getString(R.string.login_fail), true);
                }

                break;

            case R.id.btn_register:
                Intent intent = new Intent(this, RegisterActivity.class);
                this.startActivity(intent);
                break;

            // Header back button set up by setHeaderLeftButton in initView with this activity as
            // its listener.
            case R.id.base_lefttopbtn:
                this.onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending timeout so it cannot run and show a dialog after the activity is gone.
        handler.removeCallbacks(mRunnable);
    }

    // Login timeout: close the progress dialog and report failure
    private Runnable mRunnable = new Runnable() {
        public void run() {
            // Runs on handler's thread after 30 seconds without a login answer.
            myDialog.dismiss();
            ShowDialog.instance().showTextDialogByString(
                    getApplicationContext(), getString(R.string.tips_tips),
                    getString(R.string.login_fail), true);
        }
    };

}
