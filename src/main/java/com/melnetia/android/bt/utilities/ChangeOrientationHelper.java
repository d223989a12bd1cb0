/*
 * Forces a screen orientation by starting ChangeOrientationService with an "orientation" int
 * extra, and undoes it by stopping that service. setOrientation also calls changeTheme on the
 * application. It then starts the video stop service when SPP is connected and driving mode is on.
 * stopOrientation always stops that service. When the last connection was HDMI and USB is not
 * connecting, it also calls changeTheme and sets the connection type to -1.
 */
package com.melnetia.android.bt.utilities;

import android.content.Context;
import android.content.Intent;

import com.melnetia.android.bt.exception.CrashApplication;

public class ChangeOrientationHelper {
	/**
	 * The values match Android's ActivityInfo screen orientation codes. The service puts the
	 * passed value straight into its overlay window's requested screenOrientation.
	 */
	public static class Orientation {

		/**
		 * 横屏
		 */
		public static final int LANDSCAPE = 0;
		/**
		 * 竖屏
		 */
		public static final int PORTRAIT = 1;
		/**
		 * 用户当前首选的方向
		 */
		public static final int USER = 2;
		/**
		 * 和它下面的activity的显示方向是一样的.
		 */
		public static final int BEHIND = 3;
		/**
		 * 随用户物理旋转屏幕决定是否显示方向
		 */
		public static final int SENSOR = 4;
		/**
		 * 始终不使用旋转传感器.
		 */
		public static final int NOSENSOR = 5;
		/**
		 * 未指定,由系统决定显示方向.
		 */
		public static final int UNSPECIFIED = -1;
	}

	static String tag = "ChangeOrientationHelper";

	/**
	 * Starts the same service as setOrientation, but skips the theme change and the driving-mode
	 * check.
	 */
	public static void setOrientationForHIDConnection(int orientation, Context context) {
		Intent mIntent = new Intent(context, ChangeOrientationService.class);
		mIntent.putExtra("orientation", orientation);
		context.startService(mIntent);
	}

	public static void setOrientation(int orientation, Context context) {
		Intent mIntent = new Intent(context, ChangeOrientationService.class);
		mIntent.putExtra("orientation", orientation);
		context.startService(mIntent);
		log("setOrientation()");
		CrashApplication myApp = (CrashApplication) CrashApplication.getContext();
		try
		{
			myApp.changeTheme();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		// The video stop service starts only when SPP is connected and driving mode is also on.
		if (myApp.getBluetoothConnectionState() == CrashApplication.SPP_CONNECTED)
		{
			if (myApp.isDrivingMode()) // if is car moving .
				myApp.startVideoStopService();
		}
	}

	public static void stopOrientation(Context context) {
		Intent mIntent = new Intent(context, ChangeOrientationService.class);
		context.stopService(mIntent);
		CrashApplication myApp = (CrashApplication) CrashApplication.getContext();

		// The theme is changed back and the type reset only for a last HDMI connection with USB
		// not connecting. In every other case only the video stop service is stopped.
		if (myApp.getLast_connection_type() == CrashApplication.CONNECTION_TYPE_HDMI)
			if (!myApp.isUsbConnecting()) // if the hid only this mode.
			{
				try
				{
					myApp.changeTheme();
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				myApp.setLast_connection_type(-1);
			}

		myApp.stopVideoStopService();
	}

	static void log(String msg) {
		MyLog.d(tag, msg);
	}
}
