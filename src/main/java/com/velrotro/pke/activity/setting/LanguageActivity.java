/*
 * A single screen that edits either the app language or the temperature unit. When the intent
 * carries a non-null "unit" extra, the two radio buttons are relabelled °C and °F and drive the
 * unit setting; otherwise they choose Simplified Chinese or English. Each check change is saved at
 * once to SettingManager. For language, the resource configuration locale is also switched and the
 * header texts are reloaded. onResume reads the saved value back and checks the matching button.
 */
package com.velrotro.pke.activity.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gizwits.pke.R;
import com.velrotro.pke.activity.BaseActivity;
import com.velrotro.pke.content.PKEContent;
import com.velrotro.pke.manager.SettingManager;

import java.util.Locale;

public class LanguageActivity extends BaseActivity {
    private RadioGroup language_group;
    private RadioButton chinese_button, english_button;

    View.OnClickListener onClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.base_lefttopbtn:
                    back();
                    break;
            }
        }
    };
    private Intent it;
    /**
     * True when the screen edits the temperature unit instead of the language; it decides what the
     * check listener saves.
     */
    private boolean isUnit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_language);
        initView();
        initListener();
        it = getIntent();
        // Any non-null "unit" value switches the screen to unit mode.
        if (it.getStringExtra("unit") != null) {
            isUnit = true;
            chinese_button.setText("°C");
            english_button.setText("°F");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must be assigned before initData, because the setChecked calls there fire the group's
        // listener, which writes through settingManager.
        settingManager = SettingManager.getInstance(this);
        initData();
    }

    private void initData() {
        int languageType;
        // Read in both modes but used only in language mode.
        languageType = settingManager.getLanguageInfo();
        if (it.getStringExtra("unit") != null) {
            System.out.println("hahaha1");
            int tempUnit = settingManager.getTempUnit();
            // Any saved unit other than Fahrenheit shows Celsius as checked.
            if (tempUnit == PKEContent.TEMP_FAHRENHEIT) {
                chinese_button.setChecked(false);
                english_button.setChecked(true);
            } else {
                chinese_button.setChecked(true);
                english_button.setChecked(false);
            }


        } else {
            // Any saved language other than CHINESE shows English as checked.
            if (languageType == PKEContent.CHINESE) {
                chinese_button.setChecked(true);
                english_button.setChecked(false);
            } else {
                chinese_button.setChecked(false);
                english_button.setChecked(true);
            }
        }

    }

    private SettingManager settingManager;

    /**
     * 初始化控件 *
     */
    private void initView() {
        // 初始化顶部导航栏
        setHeaderLeftButton(R.string.all_back, onClickListener);
        setHeaderRightVisibility(View.INVISIBLE);
        setHeaderTitle(R.string.set_language);

        language_group = (RadioGroup) findViewById(R.id.language_group);
        chinese_button = (RadioButton) findViewById(R.id.chinese_button);
        english_button = (RadioButton) findViewById(R.id.english_button);
    }

    /**
     * 初始化事件 *
     */
    private void initListener() {
        language_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Configuration conf = LanguageActivity.this.getResources().getConfiguration();
                DisplayMetrics dm = LanguageActivity.this.getResources().getDisplayMetrics();
                if (checkedId == chinese_button.getId()) {
                    if (isUnit) {
                        settingManager.setTempUnit(PKEContent.TEMP_CELSIUS);
                    } else {
                        settingManager.setLanguageInfo(PKEContent.CHINESE);
                        // The configuration is updated only when the locale actually differs.
                        if (!conf.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
                            conf.locale = Locale.SIMPLIFIED_CHINESE;
                            LanguageActivity.this.getResources().updateConfiguration(conf, dm);
                        }
                    }
                }
                if (checkedId == english_button.getId()) {
                    if (isUnit) {
                        settingManager.setTempUnit(PKEContent.TEMP_FAHRENHEIT);
                    } else {
                        settingManager.setLanguageInfo(PKEContent.ENGLISH);
                        if (!conf.locale.equals(Locale.ENGLISH)) {
                            conf.locale = Locale.ENGLISH;
                            LanguageActivity.this.getResources().updateConfiguration(conf, dm);
                        }
                    }
                }
                // Reloads the header strings so they show in the new locale. It also runs in unit
                // mode, where the locale is unchanged.
                updateLanguage();
            }
        });

    }

    private void updateLanguage() {
        setHeaderLeftButton(R.string.all_back, onClickListener);
        setHeaderTitle(R.string.set_language);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * The header back button and the system back key both end up here and only finish the
     * activity.
     */
    private void back() {
        this.finish();
    }
}
