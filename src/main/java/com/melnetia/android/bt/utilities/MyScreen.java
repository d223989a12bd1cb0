/*
 * Keeps the screen on at full brightness through a PowerManager wake lock, and lets it go again.
 * Both calls report success as a boolean instead of throwing. LockScreen sends the power key code
 * through ShellTool.
 */
package com.melnetia.android.bt.utilities;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.melnetia.android.bt.myinterface.IScreen;

public class MyScreen implements IScreen
{
PowerManager.WakeLock mWakeLock;
private ShellTool shellTool;
private String tag="MyScreen";
private Context _context;
public MyScreen()
{
shellTool=new ShellTool();
}
/**
 * Only this constructor sets the context. An instance made with the no-argument constructor makes
 * WakeLock return false.
 */
public MyScreen(Context context)
{
_context=context;
shellTool=new ShellTool();
}
	@Override
	public boolean WakeLock() 
	{
		boolean ret=false;
		try
		{
			// Without a context no PowerManager can be fetched, so the call returns false and
			// takes no lock.
			if(_context==null)
			{
				log("WakeLock context is null");
				
				return ret;
			}
	        PowerManager pm = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);
	        // A lock from an earlier call is let go first, so WakeUnlock leaves none held.
	        if (mWakeLock != null && mWakeLock.isHeld()) {
	            mWakeLock.release();
	        }
	        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
	        mWakeLock.acquire();
	        
			log("WakeLock ok");			
			ret=true;
		} catch (Exception e) {
			log("WakeLock failed");
		}
		
		return ret;
	}

	/**
	 * Returns true when no lock was ever taken, and also after a normal release. It returns false
	 * only if release throws, which is caught and logged.
	 */
	@Override
	public boolean WakeUnlock() {
		boolean ret=false;
		try
		{
			if(mWakeLock==null)
			{
				log("WakeUnlock failed");
				ret=true;
				return ret;
			}
			mWakeLock.release();
			
			log("WakeUnlock ok");			
			ret=true;
		} catch (Exception e) {
			log("WakeUnlock failed");			
		}
		
		return ret;
	}

	@Override
	public void LockScreen() {
		// Key code 26 is the power key, so this turns the screen off through a shell command.
		shellTool.Write("input keyevent 26");
	}	

	private void log(String msg)//print the log info
	{
		Log.d(tag, msg);
	}	
}
