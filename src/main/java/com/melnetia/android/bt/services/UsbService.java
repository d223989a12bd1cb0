/*
 * Keeps a foreground service that follows power connect and disconnect events and the screen lock
 * state, to move the device into or out of HDMI mode. onCreate does its setup on a worker thread:
 * it gets the shared CrashApplication, creates the ShellTool, registers both receivers and posts
 * the ongoing notification. On power connected, the service waits for ShellTool to report HDMI,
 * then ConnectHDMI runs; power disconnected runs DisconnectHDMI. The application's connection_lock
 * flag stops overlapping power events from running these sequences at the same time.
 */
package com.melnetia.android.bt.services;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.IBinder;
import android.provider.Settings;

import com.melnetia.android.bt.exception.CrashApplication;
import com.melnetia.android.bt.mainbt.HDMI_Connection_Activity;
import com.melnetia.android.bt.utilities.ChangeOrientationHelper;
import com.melnetia.android.bt.utilities.MyLog;
import com.melnetia.android.bt.utilities.ShellTool;
import com.melnetia.android.bt.utilities.SystemHelper;

public class UsbService extends Service{
	/**
	 * Notification id for startForeground; reusing the same id means each call replaces the
	 * existing notification.
	 */
	private static final int ONGOING_NOTIFICATION = 1;

	private IntentFilter filter;
	
	String tag = "UsbService";
	
	/**
	 * Both fields stay null until the onCreate thread sets them. That same thread registers the
	 * receivers only afterwards, so the callbacks see these fields already set.
	 */
	CrashApplication myApp = null;
	ShellTool shell = null;

	/**
	 * onReceive runs on the main thread, so the handling moves to a new thread. The handling can
	 * sleep for several seconds.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			new Thread() {
				@Override
				public void run() {
					if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
						// The USB flag is updated before the lock check, so it is recorded even
						// when the rest of the event is skipped.
						myApp.setUsbConnecting(true);
						// If another connect or disconnect sequence holds the lock, this event is
						// dropped, not queued.
						if (!myApp.connection_lock) {
							log("-----------------start-----------------");
							log("1.ACTION_POWER_CONNECTED");
							myApp.connection_lock = true;// 锁定，处理完成后才释放
							myApp.setLast_connection_type(CrashApplication.CONNECTION_TYPE_USB);
							try {
								// Gives the HDMI state time to settle. If it is not seen at 2.5 s,
								// it is checked again at 3.5 s before giving up.
								Thread.sleep(2500);
								if (shell.getHDMIState()) {
									log("1.HDMI plugged!");
									// While the screen is locked, orientation is released instead
									// of connecting; on unlock, mScreenActionReceiver sets
									// landscape again if HDMI is present.
									if (myApp.isScreenLocked()) {
										ChangeOrientationHelper
												.stopOrientation(CrashApplication
														.getContext());
									} else {
										ConnectHDMI();

									}
								} else {
									Thread.sleep(1000);
									if (shell.getHDMIState()) {
										log("1.HDMI plugged!");
										if (myApp.isScreenLocked()) {
											ChangeOrientationHelper
													.stopOrientation(CrashApplication
															.getContext());
										} else {
											ConnectHDMI();
										}
									} else {
										log("Not HDMI!");
										myApp.setHDMIConnecting(false);
									}
								}
							} catch (InterruptedException e) {
							}
							// The lock is released even after an interrupt, because the catch
							// block falls through to this line.
							myApp.connection_lock = false;
						}
					} else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
						myApp.setUsbConnecting(false);
						if (!myApp.connection_lock) {
							log("-----------------start-----------------");
							myApp.connection_lock = true;
							log("2.ACTION_POWER_DISCONNECTED");
							DisconnectHDMI();
							myApp.connection_lock = false;
							log("-----------------end-----------------");
						}
					}
				}

				// Starts the Bluetooth connection service first, then marks HDMI as connecting,
				// rotates the screen, turns Bluetooth on, takes the wake lock and, if needed,
				// opens the connection screen.
				private void ConnectHDMI() {
					log("1.ConnectHDMI");

					// 打开蓝牙所需服务
					Intent bluetoothServiceIntent = new Intent();
					bluetoothServiceIntent.setClass(
							CrashApplication.getContext(), BluetoothConnectionService.class);
					bluetoothServiceIntent.putExtra("SERVICE_REQUEST",
							"LAUNCH_BT_HID_IS_ROOT_TO_DA");
					CrashApplication.getContext().startService(bluetoothServiceIntent);

					myApp.setHDMIConnecting(true);
					log("1.setHDMIConnecting(true)");
					//如果不是android2.3则自动旋转成横屏
					if (!SystemHelper.getSystemVersionNo().split("\\.")[0].equals("2")) {// 非2.3
						ChangeOrientationHelper.setOrientation(
								ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
								CrashApplication.getContext());
					} 
					log("1.Screen LANDSCAPE");
					// 判断蓝牙是否打开，没有则打开
					BluetoothAdapter mBtAdapter = BluetoothAdapter
							.getDefaultAdapter();
					// bluetoothReceiver is registered on the application context only when
					// Bluetooth has to be enabled here, and before enable(), so the state changes
					// that follow are logged.
					if (!mBtAdapter.isEnabled()) {
						CrashApplication
								.getContext()
								.registerReceiver(
										bluetoothReceiver,
										new IntentFilter(
												BluetoothAdapter.ACTION_STATE_CHANGED));
						mBtAdapter.enable();
						log("1.Enable the bluetooth");
					}
					// 设置常亮
					log("1.brightness before:" + myApp.getScreen_bright());
					myApp.WakeLock();
					// 启动扫描界面
					if (myApp.getBluetoothConnectionState() == CrashApplication.SPP_DISCONNECTED) {
						log("1.spp disconnected");
						//如果不是android2.3和蓝牙没有链接则启动后台的activity
						if (!myApp.is_smartcar_showing()
								&& !SystemHelper.getSystemVersionNo().split(
										"\\.")[0].equals("2")) {
							Intent connectionScreenIntent = new Intent(
									CrashApplication.getContext(),
									HDMI_Connection_Activity.class);
							// Starting an activity from a non-activity context requires
							// FLAG_ACTIVITY_NEW_TASK.
							connectionScreenIntent
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							connectionScreenIntent.putExtra("UI_START", 1);
							CrashApplication.getContext().startActivity(connectionScreenIntent);
						}
					} else if(myApp.getBluetoothConnectionState() == CrashApplication.SPP_CONNECTED
							&& SystemHelper.getSystemVersionNo().split(
									"\\.")[0].equals("2")){
						// On major version 2, landscape is set only once SPP is already connected,
						// not in the earlier rotation step.
						log("1.------------------Landscape on SPP_CONNECTED android 2.3--------------------");
						//extra:android2.3
						//spp已链接，自动旋转至横屏
						ChangeOrientationHelper.setOrientation(
								ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
								CrashApplication.getContext());
					}
					// Replaces the USB type set when power was connected, so the last type records
					// that HDMI mode was entered.
					myApp.setLast_connection_type(CrashApplication.CONNECTION_TYPE_HDMI);
					log("-----------------end-----------------" + myApp.toString());
				}

				private void DisconnectHDMI() {
					log("2.DisconnectHDMI");
					myApp.setHDMIConnecting(false);
					// Sets the system screen-off timeout to 30000 ms (30 seconds).
					Settings.System.putInt(CrashApplication.getContext().getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT, 30000);// 还原屏幕常亮的设置
					// 关闭Activity
					if (myApp.getActivitySmartcar() != null) {
						myApp.getActivitySmartcar().finish();
					}
					myApp.WakeUnLock();
					ChangeOrientationHelper.stopOrientation(CrashApplication.getContext());
					// Stopping VideoStopService ends its polling thread through its onDestroy.
					CrashApplication.getContext().stopService(
							new Intent(CrashApplication.getContext(),VideoStopService.class));
				}
			}.start();
		}
	};
	/**
	 * Chooses its branch by keyguard state, not by action. SCREEN_OFF, SCREEN_ON and USER_PRESENT
	 * all go through this check, and a screen that turns on while still locked counts as locked.
	 */
	private final BroadcastReceiver mScreenActionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
				log("lock screen");
				myApp.setScreenLock(true);

				ChangeOrientationHelper.stopOrientation(CrashApplication.getContext());
				if (myApp.getActivitySmartcar() != null) {
					myApp.getActivitySmartcar().finish();
				}
			} else {
				log("unlock screen");
				// Same delay pattern as the power handler: HDMI is checked at 2.5 s and again at 4
				// s. If neither check sees HDMI, orientation is released.
				new Thread() {
					public void run() {
						myApp.setScreenLock(false);
						// Uses its own ShellTool rather than the shared field.
						ShellTool shell = new ShellTool();
						try {
							sleep(2500);
							if (shell.getHDMIState()) {
								ChangeOrientationHelper.setOrientation(
										ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
										CrashApplication.getContext());
							} else {
								sleep(1500);
								if (shell.getHDMIState()) {
									ChangeOrientationHelper
											.setOrientation(
													ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
													CrashApplication.getContext());
								} else {
									ChangeOrientationHelper.stopOrientation(CrashApplication.getContext());
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	};

	/* ACTION_STATE_CHANGED (SENT TO ALL): */
	BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives -1, which matches no case, so the broadcast is ignored.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);// 变化后的状态
			switch (state) {
			case BluetoothAdapter.STATE_OFF:
				log("STATE_OFF");
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
				log("STATE_TURNING_OFF");
				break;
			// Turning on is the expected result of enable() in ConnectHDMI, so it is not logged.
			case BluetoothAdapter.STATE_ON:
				break;
			case BluetoothAdapter.STATE_TURNING_ON:
				log("STATE_TURNING_ON");
				break;
			}
		}
	};

	/**
	 * Setup runs off the main thread. The receivers go live only when that thread reaches them,
	 * not when onCreate returns.
	 */
	public void onCreate() {
		super.onCreate();
		log("onCreate");
		
		new Thread(){
			public void run() {
				myApp = (CrashApplication) CrashApplication.getContext();
				shell = new ShellTool();
				if (filter == null)
					filter = new IntentFilter();
				registerUsbActionReceiver();
				registerScreenActionReceiver();
				showClientConnected("USB服务已打开");
			}
		}.start();
		
	}

	/**
	 * Binding is not supported; the service is only used through startService.
	 */
	public IBinder onBind(Intent intent) {
		log("onBind");
		return null;
	}

	/**
	 * Builds an ongoing notification with empty title and text and an empty intent, then passes it
	 * to startForeground so the service runs in the foreground.
	 */
	public void showClientConnected(String msg) {
        Notification notification_micro=new Notification();
        notification_micro.flags |= Notification.FLAG_ONGOING_EVENT;// 常驻通知
       
        Context context = getApplicationContext();
        CharSequence contentTitle = "";
        CharSequence contentText = "";
        
        Intent notificationIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
        notification_micro.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        startForeground(ONGOING_NOTIFICATION, notification_micro);
	}

	private void registerUsbActionReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		registerReceiver(mUsbReceiver, filter);
	}

	private void registerScreenActionReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mScreenActionReceiver, filter);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		log("onStart");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Unregisters the two receivers registered in onCreate, then removes bluetoothReceiver from
	 * the application context.
	 */
	public void onDestroy() {
		super.onDestroy();
		log("onDestroy");
		showClientConnected("USB服务已关闭");
		unregisterReceiver(mUsbReceiver);
		unregisterReceiver(mScreenActionReceiver);
		// 蓝牙状态监听注册在Application上，且只在蓝牙被打开时注册
		try {
			// This throws IllegalArgumentException when the receiver was never registered; the
			// exception is caught and ignored.
			CrashApplication.getContext().unregisterReceiver(bluetoothReceiver);
		} catch (IllegalArgumentException e) {
		}
	}
	private void log(String msg){
		MyLog.d(tag, msg);
	}
}
