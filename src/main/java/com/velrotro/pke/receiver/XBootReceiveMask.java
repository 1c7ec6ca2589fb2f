/*
 * Broadcast receiver whose onReceive does nothing, so any broadcast delivered to it is accepted
 * and dropped.
 */
package com.velrotro.pke.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class XBootReceiveMask extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
