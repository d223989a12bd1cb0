/*
 * The allow-list is built once in onCreate from fixed package prefixes, the app's own package and
 * each package returned by SystemHelper.getHomeList. onStartCommand starts at most one
 * VideoStopThread per service instance, and onDestroy stops it. The thread reads the list and its
 * cached length without locking, so both are fixed before the thread starts. UsbService stops this
 * service when HDMI is disconnected, and ToastReceiver shows the prompt that each redirect
 * broadcasts.
 */
package com.melnetia.android.bt.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melnetia.android.bt.exception.CrashApplication;
import com.melnetia.android.bt.mainbt.Common;
import com.melnetia.android.bt.model.HomeData;
import com.melnetia.android.bt.utilities.MyLog;
import com.melnetia.android.bt.utilities.SystemHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * While started, this polls every 500 ms. Whenever the foreground package is outside the
 * allow-list, it opens the home screen and broadcasts MELNETIA_VIDEO_STOP_PROMPT.
 */
public class VideoStopService extends Service {
	String tag = "VideoStopService";
	/**
	 * Set by the first onStartCommand so that repeated start commands do not start a second
	 * polling thread.
	 */
	boolean isRunning = false;
	VideoStopThread  mVideoStopThread = null;
	List<String> list = new ArrayList<String>();
	/**
	 * Size cached once onCreate finishes; the loop in VideoStopThread checks entries only up to
	 * this count.
	 */
	int length_of_list = 0;
	CrashApplication mApp = (CrashApplication) CrashApplication
					.getContext();
	@Override
	public IBinder onBind(Intent arg0) {
		log("onBind");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log("onCreate");
		
		//定义白名单
		list.add(mApp.getPackage());
		list.add("com.melnetia.obd");//OBD
		list.add("com.android.music");//音乐
		list.add("com.android.phone");//电话
		list.add("android");//android
		list.add("com.android.bluetooth");//蓝牙设置
		list.add("com.android.contacts");//电话簿
		list.add("com.android.launcher");//桌面1
		list.add("com.android.mms");//短信
		list.add("com.android.settings");//设置
		list.add("com.android.systemui");//桌面2
		list.add("com.google.android.apps.maps");//google map
		list.add("com.autonavi");//高德地图
		list.add("com.tencent.map");//腾讯地图
		list.add("com.baidu.BaiduMap");//百度地图
		list.add("com.mapbar.android.map");//图吧
		list.add("com.uu.uunavi");//虎虎导航
		list.add("com.kugou.android");//酷狗
		list.add("com.tencent.qqmusic");//qq音乐
		list.add("com.changba");//唱吧
		list.add("com.duomi.android");//多米音乐
		list.add("fm.xiami.main");//虾米音乐
		list.add("com.app.hero.ui");//荒野女声
		list.add("com.ting.mp3");//酷听
		list.add("com.douban.radio");//豆瓣FM
		list.add("com.gwsoft.imusic");//咪咕音乐
		list.add("cn.kuwo.player");//酷我
		list.add("cn.kuwo.sing");//k歌达人
		
		List<HomeData> mHomeDataList = SystemHelper.getHomeList(getPackageManager());
		for(HomeData mHomeData: mHomeDataList){
			list.add(mHomeData.getPackageName());
		}
		length_of_list = list.size();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		log("onDestroy");
		if(isRunning && mVideoStopThread != null){
			mVideoStopThread.exitThread();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log("onStartCommand");
		// onStartCommand may run many times for one service instance; only the first call starts
		// the thread.
		if(!isRunning){
			mVideoStopThread = new VideoStopThread();
			mVideoStopThread.start();
			isRunning = true;
		}
		return super.onStartCommand(intent, flags, startId);
	}
	void log(String msg){
		MyLog.d(tag, msg);
	}
	class VideoStopThread extends Thread {
		/**
		 * volatile, so when exitThread is called from another thread, the polling loop sees the
		 * change on its next check.
		 */
		private volatile boolean flag = false;
		public VideoStopThread() {
			flag = true;
		}
		public void run() {
			while (flag) {
				try {
					// Sleeps before each check, so the first check happens about 500 ms after
					// start, and a stop request takes effect within one interval.
					this.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				String name = SystemHelper.getCurrentPackageFrontRunning(getApplicationContext());
				boolean isOK = false;
				for(int index = 0;index<length_of_list; index++){
					// The loop does not stop at the first match; any matching prefix makes the
					// package allowed.
					if(name.startsWith(list.get(index))){
						isOK = true;
					}
				}
				// Each check that finds a disallowed package sends the user home and broadcasts
				// the prompt again, so this repeats every 500 ms until an allowed app is in front.
				if(!isOK){
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addCategory(Intent.CATEGORY_HOME);
					getApplicationContext().startActivity(i);
					
					sendBroadcast(new Intent(Common.Action.MELNETIA_VIDEO_STOP_PROMPT));
				}
			}
			super.run();
		}
		public void exitThread() {
			log("exitThread");
			flag = false;
		}
	}
}
