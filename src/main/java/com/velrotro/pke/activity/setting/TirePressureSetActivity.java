/*
 * Lets the user pick a pressure unit (bar, kgf or psi) and scroll a wheel to set the recommended
 * tire pressure for that unit, both kept in SettingManager. On resume, initData loads the stored
 * unit into three selection flags and checkbox images, then initWheelView builds the wheel from
 * the stored value for that unit. Tapping an unselected unit updates the flags, persists the unit
 * and rebuilds the wheel through updateHandler. Ending a scroll stores the wheel's current text as
 * the recommended pressure for the active unit. Going back saves the unit again and explicitly
 * starts SettingActivity.
 */
package com.velrotro.pke.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gizwits.pke.R;
import com.velrotro.pke.activity.BaseActivity;
import com.velrotro.pke.content.PKEContent;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.wheelview.ArrayWheelAdapter;
import com.velrotro.pke.wheelview.NumericWheelAdapter;
import com.velrotro.pke.wheelview.OnWheelScrollListener;
import com.velrotro.pke.wheelview.WheelView;

public class TirePressureSetActivity extends BaseActivity {
	private LinearLayout unit_layout_bar, unit_layout_kfg, unit_layout_psi;
	private CheckBox checkBoxBar, checkBoxKfg, checkBoxPsi;
	private WheelView pressureWheelView;
	private TextView tv_pressure_unit, tv_recommend_pressure, tv_pressure_tips;

	/**
	 * Exactly one of these three flags is true after setPressureUnit receives a known unit.
	 * savePressureUnit persists whichever one is set.
	 */
	private boolean isUnitBarChecked = false;
	private boolean isUnitPsiChecked = false;
	private boolean isUnitKfgChecked = false;

	/**
	 * Stays -1 until initData reads the stored unit.
	 */
	private int pressureUnit = -1;

	private SettingManager settingManager;

	private float recommendPressure;

	private final int MSG_UPDATE_WHEEL_VIEW = 0x03e7;
	/**
	 * Handles only MSG_UPDATE_WHEEL_VIEW, rebuilding the wheel so it shows the recommended
	 * pressure for the newly saved unit.
	 */
	private Handler updateHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
                case MSG_UPDATE_WHEEL_VIEW:
                    initWheelView();
                    break;
            }
		}

	};
	/**
	 * Values for the psi wheel. The wheel index returned by getKeyByValue is used as a position in
	 * this 34-entry array.
	 */
	private Integer[] points;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_tire_pressure);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
        initWheelView();
    }

    private void initData() {
        settingManager = SettingManager.getInstance(this);
        pressureUnit = settingManager.getPressureUnit();
        setPressureUnit(pressureUnit);
    }

    /**
     * Updates only the checkbox images and flags, not storage. An unknown unit leaves both the
     * images and the flags unchanged.
     */
    private void setPressureUnit(int pressureUnit) {
        switch (pressureUnit) {
            case PKEContent.PRESSURE_UNIT_BAR:
                checkBoxBar.setButtonDrawable(R.drawable.gou);
                checkBoxPsi.setButtonDrawable(R.drawable.gou_blank);
                checkBoxKfg.setButtonDrawable(R.drawable.gou_blank);
                isUnitBarChecked = true;
                isUnitPsiChecked = false;
                isUnitKfgChecked = false;
                break;
            case PKEContent.PRESSURE_UNIT_KGF:
                checkBoxBar.setButtonDrawable(R.drawable.gou_blank);
                checkBoxPsi.setButtonDrawable(R.drawable.gou_blank);
                checkBoxKfg.setButtonDrawable(R.drawable.gou);
                isUnitBarChecked = false;
                isUnitPsiChecked = false;
                isUnitKfgChecked = true;
                break;
            case PKEContent.PRESSURE_UNIT_PSI:
                checkBoxBar.setButtonDrawable(R.drawable.gou_blank);
                checkBoxPsi.setButtonDrawable(R.drawable.gou);
                checkBoxKfg.setButtonDrawable(R.drawable.gou_blank);
                isUnitBarChecked = false;
                isUnitPsiChecked = true;
                isUnitKfgChecked = false;
                break;
            default:
                break;
        }
    }

	private void updateLanguage() {
			tv_pressure_unit.setText(R.string.set_pressureunit);
			tv_recommend_pressure.setText(R.string.set_recommend_pressure);
			tv_pressure_tips.setText(R.string.set_pressure_tips);
	}

	private void initView() {
		setHeaderTitle(R.string.set_pressure);
		setHeaderLeftButton(R.string.all_back, onClickListener);
		setHeaderRightVisibility(View.INVISIBLE);

		tv_pressure_unit = (TextView) findViewById(R.id.tv_pressure_unit);
		tv_recommend_pressure = (TextView) findViewById(R.id.tv_recommend_pressure);
		tv_pressure_tips = (TextView) findViewById(R.id.tv_pressure_tips);

		checkBoxBar = (CheckBox)findViewById(R.id.unit_cb_bar);
		checkBoxPsi = (CheckBox)findViewById(R.id.unit_cb_psi);
		checkBoxKfg = (CheckBox)findViewById(R.id.unit_cb_kfg);
		unit_layout_bar = (LinearLayout) this.findViewById(R.id.unit_layout_bar);
		unit_layout_psi = (LinearLayout) this
				.findViewById(R.id.unit_layout_psi);
		unit_layout_kfg = (LinearLayout) this
				.findViewById(R.id.unit_layout_kfg);

		unit_layout_bar.setOnClickListener(onClickListener);
		unit_layout_psi.setOnClickListener(onClickListener);
		unit_layout_kfg.setOnClickListener(onClickListener);
	}

    /**
     * Builds a non-cyclic wheel with five visible items. The stored value for the current unit
     * picks both the adapter and the starting position.
     */
    private void initWheelView() {
        int pressureUnit = settingManager.getPressureUnit();
        float valueFloat = settingManager
                .getRecommendPressure(pressureUnit);
        pressureWheelView = (WheelView) this
                .findViewById(R.id.recommend_wheelview);
        pressureWheelView.setCyclic(false);

        // -1 is treated as "no stored value", so the default numeric range is shown at its first
        // item.
        if (valueFloat == -1) {
            pressureWheelView.setAdapter(new NumericWheelAdapter(15, 48, false, null,
                    "", true, true));
            pressureWheelView.setCurrentItem(0);
        } else {
            if (pressureUnit == PKEContent.PRESSURE_UNIT_PSI) {
                // psi uses a fixed list of values instead of a numeric range
                int value = (int) valueFloat;
                int key = settingManager.getKeyByValue(value);
                points = new Integer[]{22, 23, 25, 26, 28, 29, 30, 32, 33, 35, 36, 38, 39, 41, 42, 44, 45, 47, 48, 50, 51, 52, 54, 55, 57, 58, 60, 61, 63, 64, 65, 67, 68, 70};
                pressureWheelView.setAdapter(new ArrayWheelAdapter<>(points));
                pressureWheelView.setCurrentItem(key);
            } else {
                // Non-psi values are scaled by ten and offset by 15 to get the item index. For
                // example, a stored 2.5 becomes 25, and the wheel starts at item 10.
                int value = (int) (valueFloat* 10);
                pressureWheelView.setAdapter(new NumericWheelAdapter(15, 48, false, null,
                        "", true, true));
                pressureWheelView.setCurrentItem(value - 15);
            }
        }

        pressureWheelView.setVisibleItems(5);
        // A new scroll listener is added on every initWheelView call.
        pressureWheelView.addScrollingListener(new OnWheelScrollListener() {

            public void onScrollingStarted(WheelView wheel) {

            }

            public void onScrollingFinished(WheelView wheel) {
                // Parses the displayed text as a float and stores it under the unit that is
                // current when the scroll ends.
                recommendPressure = Float.valueOf(wheel.getCurrentText());
                int pressureUnit = settingManager.getPressureUnit();

                settingManager.setRecommendPressure(pressureUnit,
                        recommendPressure);
            }
        });
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * The unit is saved before leaving. SettingActivity is then started explicitly rather than
	 * just finishing, so it is resumed with the new values.
	 */
	private void back() {
		savePressureUnit();
		Intent intent = new Intent();
		intent.setClass(this, SettingActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Writes the unit whose flag is set; if none is set, nothing is stored. The wheel rebuild is
	 * posted to updateHandler with zero delay, so it runs after the current click handling returns
	 * instead of inline.
	 */
	private void savePressureUnit() {
		if (isUnitBarChecked) {
			settingManager.setPressureUnit(PKEContent.PRESSURE_UNIT_BAR);
		} else if (isUnitKfgChecked) {
			settingManager.setPressureUnit(PKEContent.PRESSURE_UNIT_KGF);
		} else if (isUnitPsiChecked) {
			settingManager.setPressureUnit(PKEContent.PRESSURE_UNIT_PSI);
		}
		Message message = new Message();
		message.what = MSG_UPDATE_WHEEL_VIEW;
		updateHandler.sendMessageDelayed(message, 0);
	}

    /**
     * Each unit row acts only when that unit is not already selected: it sets the flags and
     * images, persists the unit and queues a wheel rebuild. Tapping the selected unit again does
     * nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.base_lefttopbtn:
                        back();
                        break;
                    case R.id.unit_layout_bar:
                        Log.i("按下", "bar");
                        if (!isUnitBarChecked) {
                            setPressureUnit(PKEContent.PRESSURE_UNIT_BAR);
                            savePressureUnit();
                        }
                        break;
                    case R.id.unit_layout_psi:
                        Log.i("按下", "psi");
                        if (!isUnitPsiChecked) {
                            setPressureUnit(PKEContent.PRESSURE_UNIT_PSI);
                            savePressureUnit();
                        }
                        break;
                    case R.id.unit_layout_kfg:
                        Log.i("按下", "kgf" + isUnitKfgChecked);
                        if (!isUnitKfgChecked) {
                            setPressureUnit(PKEContent.PRESSURE_UNIT_KGF);
                            savePressureUnit();
                        }
                        break;
                    default:
                        break;
                }

            }
        };
}
