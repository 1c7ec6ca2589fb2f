/*
 * Steps a repeating animation; startAnimate and stopAnimate bracket repeated animateStep calls.
 */
package com.velrotro.pke.view.imp;

public interface Animatable
{

	public abstract void animateStep();

	public abstract void startAnimate();
	public abstract void stopAnimate();

}
