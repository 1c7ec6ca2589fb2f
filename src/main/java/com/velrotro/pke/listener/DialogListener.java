/*
 * A single-method callback interface whose implementers supply showDialog4Net.
 */
package com.velrotro.pke.listener;

public interface DialogListener {
	public void showDialog4Net() ;
}
