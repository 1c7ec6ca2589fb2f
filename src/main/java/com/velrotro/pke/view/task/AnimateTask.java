/*
 * Adapts an Animatable to a TimerTask: each timer tick calls animateStep on the timer's thread, or
 * does nothing if it is null.
 */
package com.velrotro.pke.view.task;

import com.velrotro.pke.view.imp.Animatable;

import java.util.TimerTask;

public class AnimateTask extends TimerTask
{

	private Animatable animatable = null;

	public AnimateTask(Animatable animatable) {
		this.animatable = animatable;
	}

	@Override
	public void run() {

		if (animatable != null) {
			animatable.animateStep();
		}

	}

}
