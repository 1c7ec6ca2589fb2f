/*
 * Serves the integers minValue to maxValue as wheel labels, item i being minValue + i. Each label
 * is formatted by one of three modes, with the unit label appended, and getMaximumLength formats
 * every item to find the widest.
 */
package com.velrotro.pke.wheelview;

import java.util.Locale;

/**
 * 整数范围 minValue..maxValue 的滚轮适配器，第 i 项是 minValue + i。
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private boolean zeroPad;
	private String format;
	private String label;
	private boolean tenths;
	private boolean showDecimal;

	/**
	 * @param zeroPad
	 *            不足两位时补 0（"05"）
	 * @param format
	 *            String.format 的格式，null 时按其他参数显示
	 * @param label
	 *            加在每一项后面的文字（单位）
	 * @param tenths
	 *            数值以 0.1 为单位：25 显示为 2.5
	 * @param showDecimal
	 *            tenths 时显示一位小数（2.5），否则四舍五入到整数
	 */
	public NumericWheelAdapter(int minValue, int maxValue, boolean zeroPad, String format,
			String label, boolean tenths, boolean showDecimal) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.zeroPad = zeroPad;
		this.format = format;
		this.label = label == null ? "" : label;
		this.tenths = tenths;
		this.showDecimal = showDecimal;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included, so 0..23 gives 24 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		String text;
		// A non-null format wins over tenths and zeroPad; tenths is checked before zeroPad, so
		// zeroPad only applies to plain integers.
		if (format != null) {
			text = String.format(format, value);
		} else if (tenths) {
			// Locale.US：小数点总是 '.'，调用方用 Float.valueOf 解析
			text = String.format(Locale.US, showDecimal ? "%.1f" : "%.0f", value / 10f);
		} else {
			// For example, 5 gives "05" when padded and "5" when not. Tenths mode rounds half up
			// without a decimal, so 25 shows as "3".
			text = zeroPad ? String.format(Locale.US, "%02d", value) : String.valueOf(value);
		}
		return text + label;
	}

	@Override
	public int getMaximumLength() {
		int maxLength = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			// Each item is formatted once here, so the cost grows with the size of the range.
			maxLength = Math.max(maxLength, getItem(i).length());
		}
		return maxLength;
	}
}
