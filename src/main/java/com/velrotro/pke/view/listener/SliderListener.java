/*
 * Declares one callback that hands the affected View to its implementer.
 */
package com.velrotro.pke.view.listener;

import android.view.View;

public interface SliderListener
{

	public abstract void sliderIsDown(View view);
}
