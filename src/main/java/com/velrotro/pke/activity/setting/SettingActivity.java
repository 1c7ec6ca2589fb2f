/*
 * Runs the settings screen, where each row either opens another settings screen, shows a
 * confirmation dialog, or sends a command through CommandManager. The login state read from
 * CommandManager decides which rows are visible. toggleView is re-applied when the screen is
 * built, after logout and when the login screen returns. Stored values come from the
 * SettingManager singleton and are re-read in onResume, so labels refresh whenever a child screen
 * closes. The mainFlag read there decides whether leaving this screen starts MainActivity again.
 * One shared click listener dispatches every row by view id.
 */
package com.velrotro.pke.activity.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.activity.BaseActivity;
import com.velrotro.pke.activity.MainActivity;
import com.velrotro.pke.content.Constant;
import com.velrotro.pke.content.PKEContent;
import com.velrotro.pke.manager.MessageManager;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.view.CustomDialog;
import com.velrotro.pke.xpgsdk.CommandManager;

public class SettingActivity extends BaseActivity {
    private Button passwordSwitchButton;

    private LinearLayout layout_language, layout_unit, layout_authority,
            layout_pressure, layout_message, layout_reset, layout_version,
            layout_device_manager;

    private TextView tvExitAccount, tvChangepwd, tvRegisterOrLogin, langTv,
            permissionTv, tireSetTv, msgQueryTv, versionTv, tv_carlock,
            tv_tire_fa, tv_language, tv_unit, tvSwitch, tvDeviceManager;

    private SettingManager settingManager;

    boolean mainFlag;

    private LinearLayout llytChangeAccountPwd, llytExitAccount,
            llytRegisterOrLogin;

    /**
     * Message code posted to handler when the tire-pressure row is tapped while Constant.closeTire
     * is set.
     */
    private final int CLOSE_LOCATION_TIRE = 994;
    /**
     * Receives only CLOSE_LOCATION_TIRE and answers it with a text dialog instead of opening the
     * tire-pressure screen; any other code is ignored after the default dispatch.
     */
    Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case CLOSE_LOCATION_TIRE:
                    showDialog.showTextDialogByString(
                            SettingActivity.this,
                            getString(R.string.tips_tips),
                            getResources().getString(R.string.notice_update),
                            true);
                    break;
            }
        }

    };

    /**
     * Asks for confirmation before logging out; cancel only dismisses the dialog.
     */
    public void showExitAccount() {
        CustomDialog.Builder builder = new CustomDialog.Builder(SettingActivity.this);
        builder.setTitle(R.string.tips_tips);
        builder.setMessage(R.string.logout_tip);
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.all_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The login flag must be cleared before toggleView reads isUserLogin, otherwise
                // the rows would stay in their logged-in layout.
                CommandManager.getInstance(SettingActivity.this)
                        .setUserLogin(false);
                // Blanks the stored login password so it is not reused after logout.
                SettingManager.getInstance(SettingActivity.this)
                        .setLoginPassword("");
                toggleView(CommandManager.getInstance(SettingActivity.this)
                        .isUserLogin());
                // The device is disconnected last, after the views already show the logged-out
                // layout.
                CommandManager.getInstance(SettingActivity.this)
                        .disconnectDevice();
            }
        });
        builder.create().show();
    }


        @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        // Cached here because initData and the reset dialog use this field; initView itself calls
        // SettingManager.getInstance directly.
        settingManager = SettingManager.getInstance(this);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so language and unit labels changed on a child screen show up when
        // returning here.
        initData();
        // Re-read on each resume; back() uses it to decide whether MainActivity must be started
        // before this screen finishes.
        mainFlag = settingManager.getFromMain();
    }

    /**
     * Binds every view once and routes all clickable rows, plus the header back button, through
     * the single onClickListener.
     */
    private void initView() {
        setHeaderTitle(R.string.all_setting);
        setHeaderLeftButton(R.string.all_back, onClickListener);
        setHeaderRightVisibility(View.INVISIBLE);

        tvRegisterOrLogin = (TextView) findViewById(R.id.tv_register_or_login);
        tvSwitch = (TextView) findViewById(R.id.tv_switch);
        layout_language = (LinearLayout) findViewById(R.id.layout_language);
        layout_device_manager = (LinearLayout) findViewById(R.id.layout_device_manager);
        layout_unit = (LinearLayout) findViewById(R.id.layout_unit);
        layout_authority = (LinearLayout) findViewById(R.id.layout_authority);
        layout_pressure = (LinearLayout) findViewById(R.id.layout_pressure);
        layout_message = (LinearLayout) findViewById(R.id.layout_message);
        layout_version = (LinearLayout) findViewById(R.id.layout_version);
        layout_reset = (LinearLayout) findViewById(R.id.layout_reset);

        tvExitAccount = (TextView) findViewById(R.id.setting_tv_logout);

        tv_language = (TextView) findViewById(R.id.tv_language);
        langTv = (TextView) findViewById(R.id.lang_tv);
        permissionTv = (TextView) findViewById(R.id.permission_tv);
        tireSetTv = (TextView) findViewById(R.id.tire_tv);
        msgQueryTv = (TextView) findViewById(R.id.msg_tv);
        versionTv = (TextView) findViewById(R.id.version_tv);

        tv_carlock = (TextView) findViewById(R.id.car_lock);
        tv_tire_fa = (TextView) findViewById(R.id.tire_fa);
        tv_unit = (TextView) findViewById(R.id.tv_unit);

        tvDeviceManager = (TextView) findViewById(R.id.device_manager_tv);

        tvChangepwd = (TextView) findViewById(R.id.setting_tv_changepwd);

        llytExitAccount = (LinearLayout) findViewById(R.id.setting_llyt_exitaccount);
        llytRegisterOrLogin = (LinearLayout) findViewById(R.id.setting_llyt_registerorlogin);
        llytChangeAccountPwd = (LinearLayout) findViewById(R.id.setting_llyt_changeaccountpwd);

        passwordSwitchButton = (Button) findViewById(R.id.passwordSwitchButton);
        passwordSwitchButton.setOnClickListener(onClickListener);

        layout_language.setOnClickListener(onClickListener);

        layout_device_manager.setOnClickListener(onClickListener);

        layout_unit.setOnClickListener(onClickListener);
        layout_authority.setOnClickListener(onClickListener);
        layout_pressure.setOnClickListener(onClickListener);
        layout_message.setOnClickListener(onClickListener);
        layout_version.setOnClickListener(onClickListener);
        layout_reset.setOnClickListener(onClickListener);
        tv_carlock.setOnClickListener(onClickListener);
        tv_tire_fa.setOnClickListener(onClickListener);

        llytExitAccount.setOnClickListener(onClickListener);
        llytRegisterOrLogin.setOnClickListener(onClickListener);
        llytChangeAccountPwd.setOnClickListener(onClickListener);

        // The switch has no checked state of its own; its on/off look is only the background
        // drawable chosen from the stored flag.
        boolean isPasswordSwitchOn = SettingManager.getInstance(this)
                .isPasswordSwitchOn();
        if (!isPasswordSwitchOn) {
            passwordSwitchButton.setBackgroundResource(R.drawable.button_off);
        } else {
            passwordSwitchButton.setBackgroundResource(R.drawable.button_on);
        }

        // Sets the initial row visibility from the current login state; onActivityResult and the
        // logout dialog call it again later.
        toggleView(CommandManager.getInstance(SettingActivity.this)
                .isUserLogin());
    }

    /**
     * Language and authority rows stay visible in both states. The rows for device manager, change
     * password, exit account and messages appear only when logged in. The register/login row
     * appears only when logged out. GONE removes the hidden rows from the layout.
     */
    public void toggleView(boolean isUserLogin) {
        if (isUserLogin) {
            layout_language.setVisibility(View.VISIBLE);
            layout_device_manager.setVisibility(View.VISIBLE);
            layout_authority.setVisibility(View.VISIBLE);
            llytChangeAccountPwd.setVisibility(View.VISIBLE);
            llytExitAccount.setVisibility(View.VISIBLE);
            layout_message.setVisibility(View.VISIBLE);
            llytRegisterOrLogin.setVisibility(View.GONE);
        } else {
            layout_language.setVisibility(View.VISIBLE);
            layout_device_manager.setVisibility(View.GONE);
            layout_authority.setVisibility(View.VISIBLE);
            llytExitAccount.setVisibility(View.GONE);
            llytChangeAccountPwd.setVisibility(View.GONE);
            layout_message.setVisibility(View.GONE);
            llytRegisterOrLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the language and temperature-unit labels from stored settings. Any language value
     * other than PKEContent.CHINESE falls back to the English label.
     */
    private void initData() {
        if (settingManager.getLanguageInfo() == PKEContent.CHINESE) {
            tv_language.setText(R.string.set_chinese);
        } else {
            tv_language.setText(R.string.set_english);
        }
        // Only the value 1 switches the label to °F; any other value shows °C.
        if (settingManager.getTempUnit() == PKEContent.TEMP_FAHRENHEIT) {
            tv_unit.setText("°F");
        } else {
            tv_unit.setText("°C");
        }
    }

        @Override
    public void onBackPressed() {
        back();
    }

    /**
     * When mainFlag is set, MainActivity is started before finish() so the user lands there.
     * Otherwise this screen just closes and returns to whatever is below it.
     */
    private void back() {
        if (mainFlag) {
            Intent intent = new Intent(this, MainActivity.class);
            this.startActivity(intent);
        }
        finish();
    }

    /**
     * Dispatches by view id. Ids that are registered but have no case here, such as the tire_fa
     * text, fall to default and do nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.base_lefttopbtn:
                    back();
                    break;
                case R.id.layout_language:
                    Intent intent = new Intent(SettingActivity.this,
                            LanguageActivity.class);
                    startActivity(intent);
                    break;
                // Reuses LanguageActivity for the temperature unit; the "unit" extra is what tells
                // that screen to show unit choices rather than languages.
                case R.id.layout_unit:
                    Intent it = new Intent(SettingActivity.this,
                            LanguageActivity.class);
                    it.putExtra("unit", "unit");
                    startActivity(it);
                    break;

                case R.id.layout_device_manager:
                    Intent intent_device_manager = new Intent(
                            SettingActivity.this, DeviceManagerActivity.class);
                    startActivity(intent_device_manager);
                    break;

                case R.id.layout_authority:
                    Intent authority_intent = new Intent(SettingActivity.this,
                            AuthorityActivity.class);
                    startActivity(authority_intent);
                    break;

                // Toggles the stored flag and redraws from the old value. For example, if it was
                // on, true is read, false is stored, and the button_off drawable is shown.
                case R.id.passwordSwitchButton:
                    boolean isPasswordSwitchOn = SettingManager.getInstance(
                            SettingActivity.this).isPasswordSwitchOn();
                    SettingManager.getInstance(SettingActivity.this)
                            .setPasswordSwitchOn(!isPasswordSwitchOn);
                    if (isPasswordSwitchOn) {
                        passwordSwitchButton
                                .setBackgroundResource(R.drawable.button_off);
                    } else {
                        passwordSwitchButton
                                .setBackgroundResource(R.drawable.button_on);
                    }
                    break;
                case R.id.setting_llyt_changeaccountpwd:
                    Intent i = new Intent(SettingActivity.this,
                            ChangePasswordActivity.class);
                    startActivity(i);
                    break;

                // When Constant.closeTire is true the tire screen is not opened; a message is
                // posted to handler, which shows the notice dialog instead.
                case R.id.layout_pressure:
                    if (Constant.closeTire) {
                        handler.sendEmptyMessage(CLOSE_LOCATION_TIRE);
                    } else {
                        Intent pressure_intent = new Intent(SettingActivity.this,
                                TirePressureSetActivity.class);
                        startActivity(pressure_intent);
                    }
                    break;

                case R.id.setting_llyt_exitaccount:
                    showExitAccount();
                    break;

                case R.id.layout_message:
                    Intent message_intent = new Intent(SettingActivity.this,
                            MessageActivity.class);
                    startActivity(message_intent);
                    break;

                // Request code 1001 is matched in onActivityResult to refresh row visibility after
                // the login screen returns.
                case R.id.setting_llyt_registerorlogin:
                    Intent loginIntent = new Intent(SettingActivity.this,
                            LoginActivity.class);
                    startActivityForResult(loginIntent, 1001);
                    break;

                case R.id.layout_version:
                    Intent version_intent = new Intent(SettingActivity.this,
                            VersionActivity.class);
                    startActivity(version_intent);
                    break;

                // The negative button, labelled set_reset, performs the reset, and the positive
                // button only cancels.
                case R.id.layout_reset:
                    CustomDialog.Builder builder = new CustomDialog.Builder(
                            SettingActivity.this);
                    builder.setTitle(R.string.tips_tips);
                    builder.setMessage(R.string.tips_ifreset);
                    builder.setNegativeButton(R.string.set_reset,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();

                                    // Clearing shared settings comes first, so the authority flag
                                    // written afterwards stays false rather than being wiped by
                                    // the clear.
                                    settingManager.clearShare();
                                    MessageManager.getInstance()
                                            .deleteAllMessage();
                                    Intent reset_intent = new Intent(
                                            SettingActivity.this,
                                            MainActivity.class);
                                    startActivity(reset_intent);
                                    // Both the inherited in-memory flag and the stored value are
                                    // set false, so the screen and later reads agree that there is
                                    // no authority.
                                    hasAuthority = false;
                                    settingManager.setHasAuthority(false);
                                }
                            });
                    builder.setPositiveButton(R.string.all_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    Dialog dialog = builder.create();
                    dialog.show();
                    break;


                case R.id.car_lock:
                    commandManager.lock();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Re-applies every visible label from string resources after a language change. The header
     * back button is relabelled without a listener argument. The permission label is chosen from
     * the stored authority flag: set_authority when authority is held, set_authority2 otherwise.
     */
    @Override
    public void updateLanguageView() {
        super.updateLanguageView();
        setHeaderTitle(R.string.all_setting);
        setHeaderLeftButton(R.string.all_back);

        langTv.setText(getString(R.string.set_language));
        tvSwitch.setText(getString(R.string.set_password_switch));
        tvRegisterOrLogin.setText(getString(R.string.set_register_or_login));

        boolean hasAuthority = SettingManager.getInstance(this)
                .getHasAuthority();
        if (hasAuthority) {
            permissionTv.setText(getString(R.string.set_authority));
        } else {
            permissionTv.setText(getString(R.string.set_authority2));
        }

        tireSetTv.setText(getString(R.string.set_pressure));
        msgQueryTv.setText(getString(R.string.set_message));
        versionTv.setText(getString(R.string.set_version));
        tvDeviceManager.setText(getString(R.string.device_manager));

        tvExitAccount
                .setText(getString(R.string.set_exit_account));
        tvChangepwd
                .setText(getString(R.string.set_change_account_pwd));
    }

    /**
     * Only the login request (1001) is handled, and it refreshes visibility from CommandManager
     * regardless of resultCode. A cancelled login therefore just re-applies the current state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            toggleView(CommandManager.getInstance(this).isUserLogin());
        }
    }
}
