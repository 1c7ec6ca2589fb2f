package com.velrotro.pke.view.listener;

public interface StartEngineListener
{

	/**
	 * Three separate callbacks; onStartArmed and onStartDisarmed are distinct events.
	 */
	public abstract void startEngine();

	public abstract void onStartArmed();

	public abstract void onStartDisarmed();

}
