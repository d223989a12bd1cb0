/*
 * Carries out phone key actions. HOME starts the launcher through a home-category intent. MENU,
 * BACK, Next and Previous each send an "input keyevent" shell command with the matching Android
 * key code through one ShellTool. CarMode does nothing.
 */
package com.melnetia.android.bt.utilities;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.melnetia.android.bt.exception.CrashApplication;
import com.melnetia.android.bt.myinterface.IPhoneFunction;

public class CPhoneFunction implements IPhoneFunction{
	private String TAG = "CPhoneFunction";
	
	ShellTool shell = null;
	CrashApplication myApp=null;
	public CPhoneFunction() {
		shell=new ShellTool();
		myApp=(CrashApplication)CrashApplication.getContext();
	}
	@Override
	public void HOME() {
		log("HOME");
        Intent i = new Intent(Intent.ACTION_MAIN);  
        // The new-task flag is needed because the activity is started from the application context
        // rather than from an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        i.addCategory(Intent.CATEGORY_HOME);     
        CrashApplication.getContext().startActivity(i);  
	}

	@Override
	public void MENU() {
		log("MENU");		
		inputKeycode(KeyEvent.KEYCODE_MENU);
	}

	@Override
	public void BACK() {		
		log("BACK");
		inputKeycode(KeyEvent.KEYCODE_BACK);
	}
	
	private void inputKeycode(int keycode)
	{		
		// The key code goes out as its decimal number, so KEYCODE_BACK becomes "input keyevent 4".
		shell.Write("input keyevent "+keycode);
	}
	
	@Override
	public void CarMode() {
	}	

	@Override
	public void Next() {
		inputKeycode(KeyEvent.KEYCODE_MEDIA_NEXT);
	}

	@Override
	public void Previous() {
		inputKeycode(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
	}
	
	void log(String msg) {
		Log.d(TAG, msg);
	}	
}
