/*
 * Starts UsbService whenever any broadcast it is registered for arrives; if the service is already
 * running, it only gets another start command.
 */
package com.melnetia.android.bt.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UndeathReceiver extends BroadcastReceiver {

	String tag = "UndeathReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, UsbService.class);
		context.startService(service);
	}
	void log(String msg){
		Log.d(tag, msg);
	}

}
