package com.velrotro.pke.view.listener;

public interface StartEngineListener
{

	/**
	 * Three separate callbacks; AnimIsEnd and AnimIsEnd2 are distinct events.
	 */
	public abstract void startEngine();

	public abstract void AnimIsEnd();

	public abstract void AnimIsEnd2();

}
