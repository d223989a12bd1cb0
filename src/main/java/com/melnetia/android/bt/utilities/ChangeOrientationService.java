package com.melnetia.android.bt.utilities;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 取得全屏的View.
 */
public class ChangeOrientationService extends Service {

	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	WindowManager mWindow = null;// 窗口管理器.
	View mView = null;
	boolean isAdded = false;

	@Override
	public void onCreate() {
		mWindow = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mView = new View(this);
	}

	/*
	 * Overlay window whose requested orientation forces the screen orientation.
	 */
	public class CustomLayout extends WindowManager.LayoutParams {
		/**
		 * Zero size and no focus keep the overlay invisible and out of the input path; only its
		 * requested orientation matters. TYPE_SYSTEM_OVERLAY needs the overlay-window permission.
		 */
		public CustomLayout(int orientation) {
			super(
			// any size at all
					0, 0,
					// make sure we cover the top most part of the screen.
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					// without focus, fullscreen
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_FULLSCREEN,
					PixelFormat.RGBX_8888);

			// anchor at the top.
			this.gravity = Gravity.TOP;
			// requested screen orientation.
			this.screenOrientation = orientation;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start without the "orientation" extra forces LANDSCAPE.
		CustomLayout mLayout = new CustomLayout(intent.getIntExtra("orientation",
				ChangeOrientationHelper.Orientation.LANDSCAPE));
		// Repeated start commands reuse the one view, since adding it a second time would throw.
		// Later calls only change its layout.
		if (!isAdded) {
			mWindow.addView(mView, mLayout);
			isAdded = true;
		} else {
			mWindow.updateViewLayout(mView, mLayout);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mView != null) {
			mWindow.removeView(mView);
			mView = null;
			isAdded = false;
		}
	}
}
