/*
 * Callback that CrashApplication implements anonymously and hands to CrashHandler.
 */
package com.melnetia.android.bt.exception;

public interface CrashListener {
	public void onCrashReceiver();
}
