package com.velrotro.pke.utility;

/**
 * Declared order gives ordinals Low 0, Middle 1 and High 2.
 */
public enum BitmapQuality {
	Low, Middle, High
}
