/*
 * Turns the app's own status broadcasts into short on-screen messages. Every action is written to
 * the debug log first. Each recognised action then gets text built from string resources: a link
 * label (communication or control) followed by a connected or unconnected word, shown through
 * MyToast. Combined SPP/HID actions put both statuses in one message, one per line. Unmatched
 * actions produce only the log entry.
 */
package com.melnetia.android.bt.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.melnetia.android.bt.R;
import com.melnetia.android.bt.mainbt.Common;
import com.melnetia.android.bt.utilities.MyToast;

public class ToastReceiver extends BroadcastReceiver {
	String tag = "ToastReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		//弹出toast
		log(intent.getAction());
		// The branches test the action against one constant at a time, and at most one message is
		// shown per broadcast.
		if (intent.getAction().equals(Common.Action.MELNETIA_HID_CONNECTED)) {
			// Label and status are joined with no separator, so any spacing between them must come
			// from the string resources themselves.
			MyToast.makeText(
					context,
					new StringBuilder()
							.append(context.getString(R.string.control_model))
							.append(context.getString(R.string.connected))
							.toString(), Toast.LENGTH_SHORT).show();

		} else if (intent
				.getAction()
				.equals(Common.Action.MELNETIA_HID_DISCONNECTED)) {
			MyToast.makeText(
					context,
					new StringBuilder()
							.append(context.getString(R.string.control_model))
							.append(context.getString(R.string.unconnected))
							.toString(), Toast.LENGTH_SHORT).show();

		} else if (intent.getAction().equals(
				Common.Action.MELNETIA_SPP_CONNECTED)) {
			MyToast.makeText(
					context,
					new StringBuilder()
							.append(context
									.getString(R.string.communication_model))
							.append(context.getString(R.string.connected))
							.toString(),
					Toast.LENGTH_SHORT).show();

		} else if (intent.getAction().equals(
				Common.Action.MELNETIA_SPP_DISCONNECTED)) {
			MyToast.makeText(
					context,
					new StringBuilder()
							.append(context
									.getString(R.string.communication_model))
							.append(context.getString(R.string.unconnected))
							.toString(),
					Toast.LENGTH_SHORT).show();

		} else if (intent
				.getAction()
				.equals(Common.Action.MELNETIA_SPP_CONNECTED_HID_CONNECTED)) {
			// The combined actions always show communication status on the first line and control
			// status on the second, joined by a newline.
			MyToast.makeText(
					context,
					new StringBuilder()
							.append(context
									.getString(R.string.communication_model))
							.append(context.getString(R.string.connected))
							.append("\n")
							.append(context.getString(R.string.control_model))
							.append(context.getString(R.string.connected))
							.toString(), Toast.LENGTH_SHORT).show();

		} else if (intent
				.getAction()
				.equals(Common.Action.MELNETIA_SPP_CONNECTED_HID_DISCONNECTED)) {
			MyToast.makeText(
					context,
					new StringBuilder()
							.append(context
									.getString(R.string.communication_model))
							.append(context.getString(R.string.connected))
							.append("\n")
							.append(context.getString(R.string.control_model))
							.append(context.getString(R.string.unconnected))
							.toString(), Toast.LENGTH_SHORT).show();

		} else if (intent
				.getAction()
				.equals(Common.Action.MELNETIA_SPP_DISCONNECTED_HID_DISCONNECTED)) {
			MyToast.makeText(
					context,
					new StringBuilder()
							.append(context
									.getString(R.string.communication_model))
							.append(context.getString(R.string.unconnected))
							.append("\n")
							.append(context.getString(R.string.control_model))
							.append(context.getString(R.string.unconnected))
							.toString(), Toast.LENGTH_SHORT).show();

		} else if (intent.getAction().equals(
				Common.Action.MELNETIA_HID_CONNECTED_TIMEOUT)) {
			// A timeout has no link label; a single fixed resource string is shown.
			MyToast.makeText(context,
					context.getString(R.string.connecttimeout),
					Toast.LENGTH_SHORT).show();
		} else if(intent.getAction().equals(Common.Action.MELNETIA_VIDEO_STOP_PROMPT)){
			// Unlike the other branches, this uses the platform Toast directly and the long
			// duration. VideoStopService sends this action each time it sends the user back to the
			// home screen.
			Toast.makeText(context, context.getString(R.string.warning),Toast.LENGTH_LONG).show();
		} else if(intent.getAction().equals(Common.Action.MELNETIA_BLUETOOTH_CLOSE_MSG)){
			// Bluetooth being closed is only logged; no message is shown.
			log("MELNETIA_BLUETOOTH_CLOSE_MSG");
		} else if(intent.getAction().equals(Common.Action.MELNETIA_TEXT)){
			// The text is taken as-is from the "text" extra of the broadcast and shown for the
			// long duration.
			MyToast.makeText(context, intent.getStringExtra("text"), Toast.LENGTH_LONG).show();
		}
	}
	void log(String msg){
		Log.d(tag, msg);
	}
}
