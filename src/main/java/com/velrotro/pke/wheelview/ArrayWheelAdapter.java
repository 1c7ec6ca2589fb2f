/*
 * Serves an array to a wheel as text: the count is the array length, an index outside the array
 * gives null, and the longest toString() length sets the wheel's measured width.
 */
package com.velrotro.pke.wheelview;

/**
 * 数组做数据源的滚轮适配器，显示每一项的 toString()。
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int maxLength = 0;
		for (T item : items) {
			maxLength = Math.max(maxLength, item.toString().length());
		}
		return maxLength;
	}
}
