/*
 * Serves as the process-wide Application object. In onCreate it installs the crash handler,
 * records the screen size in landscape order, resets the connection flags, fills missing device
 * details in the "data" SharedPreferences file and starts location updates. Other code shares
 * state through the getters and setters here: bluetooth, HDMI, USB and HID flags, stored
 * activities and device names. Other code reaches the context through the static getContext, which
 * is set only in onCreate. Each IUserInfoCollection method opens the "data" preferences and reads
 * one string key or commits one. The crash listener stops the USB and bluetooth services and opens
 * HDMI_Connection_Activity in a new task.
 */
package com.melnetia.android.bt.exception;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melnetia.android.bt.mainbt.Common;
import com.melnetia.android.bt.mainbt.HDMI_Connection_Activity;
import com.melnetia.android.bt.model.HomeData;
import com.melnetia.android.bt.model.MyBluetoothDevice;
import com.melnetia.android.bt.myinterface.IScreen;
import com.melnetia.android.bt.myinterface.IUserInfoCollection;
import com.melnetia.android.bt.services.BluetoothConnectionService;
import com.melnetia.android.bt.services.UsbService;
import com.melnetia.android.bt.services.VideoStopService;
import com.melnetia.android.bt.utilities.MyScreen;
import com.melnetia.android.bt.utilities.SystemHelper;

import java.util.List;

public class CrashApplication extends Application implements
        IUserInfoCollection {

    /**
     * Values stored in _bluetoothConnectionState.
     */
    public static final int SPP_CONNECTED=1;
    public static final int SPP_CONNECTING=2;
    public static final int SPP_DISCONNECTING=3;
    public static final int SPP_DISCONNECTED =4;

    /**
     * Values for last_connection_type, which is read and written through getLast_connection_type
     * and setLast_connection_type. Its starting value of 0 matches neither constant.
     */
    public static final int CONNECTION_TYPE_HDMI =1;
    public static final int CONNECTION_TYPE_USB =2;

    private String tag="CrashApplication";

    /**
     * Static, and set to the Application itself in onCreate. It is null until then, so getContext,
     * MyScreen's construction and the crash listener all depend on onCreate having run.
     */
    private static Context _context;
    /**
     * Width and height are stored in landscape order: after onCreate's swap the width holds the
     * longer side, and it may then be overridden for heights of 720 and 1080.
     */
    private int _phoneWidth;
    private int _phoneHeight;
    private boolean _isHDMIConnecting;
    /**
     * Holds one of the SPP_ constants. onCreate starts it at SPP_DISCONNECTED.
     */
    private int _bluetoothConnectionState;

    private Activity _activity_bt_list;
    private Activity _activity_smartcar;
    private boolean _smartcar_showing;

    private boolean _isUsbConnecting;
    private boolean _hid_connecting;
    private boolean _settings_showing;

    private int _screen_bright;

    LocationManager loctionManager;

    /**
     * Keys for the "data" SharedPreferences file, used by the put/get pairs below. Every value
     * stored under them is a string.
     */
    final String VIN = "VIN";
    final String PHONE_MODEL = "PHONE_MODEL";
    final String PHONE_SYSTEM_NO = "PHONE_SYSTEM_NO";
    final String PHONE_IMEI = "PHONE_IMEI";
    final String DA_VERSION = "DA_VERSION";
    final String DA_USE = "DA_USE";

    private boolean isDrivingMode = false;
    private String _btName = "";  //防止为空
    private String _btMac = "";
    private boolean _btState = false;
    /**
     * Defaults to 4. onCreate replaces it with the major number parsed from the system version
     * string.
     */
    private int _versionNo = 4;
    private boolean _paramFile = false;
    private String _paramFile_path = "";
    /**
     * These flags are only stored here. Nothing in this class starts or stops a thread or reads
     * them for its own logic.
     */
    private boolean _BluetoothStateCheckThreadRunning = false;
    private boolean _HeartbeatFlag = false;
    private boolean _UpdateUIThreadRunning = false;
    private String _menu_app;
    /**
     * Created in onCreate from the application context. WakeLock and WakeUnLock delegate to it, so
     * calling them before onCreate would dereference null.
     */
    IScreen iscreen = null;
    boolean _screenLock = false;

    public boolean isDrivingMode() {
        return isDrivingMode;
    }

    public void setDrivingMode(boolean isDrivingMode) {
        this.isDrivingMode = isDrivingMode;
    }

    public boolean is_spp_timeout() {
        return _spp_timeout;
    }

    public void set_spp_timeout(boolean _spp_timeout) {
        this._spp_timeout = _spp_timeout;
    }

    boolean _spp_timeout = false;

    public boolean is_spp_timeout_secondtime() {
        return _spp_timeout_secondtime;
    }

    public void set_spp_timeout_secondtime(boolean _spp_timeout_secondtime) {
        this._spp_timeout_secondtime = _spp_timeout_secondtime;
    }

    public boolean is_hid_timeout() {
        return _hid_timeout;
    }

    public void set_hid_timeout(boolean _hid_timeout) {
        this._hid_timeout = _hid_timeout;
    }

    boolean _spp_timeout_secondtime = false;
    boolean _hid_timeout = false;

    /**
     * Set in onCreate to the device name from SystemHelper, upper-cased.
     */
    String _deviceName= "";

    public int getLast_connection_type() {
        return last_connection_type;
    }

    public void setLast_connection_type(int last_connection_type) {
        this.last_connection_type = last_connection_type;
    }

    int last_connection_type=0;

    public boolean connection_lock=false;


    public String getDeviceName() {
        return _deviceName;
    }

    public void setDeviceName(String _deviceName) {
        this._deviceName = _deviceName;
    }



    public boolean is_settings_showing() {
        return _settings_showing;
    }

    public void set_settings_showing(boolean _settings_showing) {
        this._settings_showing = _settings_showing;
    }

    public boolean isScreenLocked() {
        return _screenLock;
    }

    public void setScreenLock(boolean _screenLock) {
        this._screenLock = _screenLock;
    }

    public boolean isUsbConnecting() {
        return _isUsbConnecting;
    }

    public void setUsbConnecting(boolean _isUsbConnecting) {
        this._isUsbConnecting = _isUsbConnecting;
    }

    public boolean isHID_connecting() {
        return _hid_connecting;
    }

    public void setHID_connecting(boolean _iSHID_Connecting) {
        this._hid_connecting = _iSHID_Connecting;
    }

    public boolean isUpdateUIThreadRunning() {
        return _UpdateUIThreadRunning;
    }

    public void setUpdateUIThreadRunning(boolean _UpdateUIThreadRunning) {
        this._UpdateUIThreadRunning = _UpdateUIThreadRunning;
    }

    public String getMenu_app() {
        return _menu_app;
    }

    public void setMenu_app(String _menu_app) {
        this._menu_app = _menu_app;
    }

    public boolean isHeartbeatFlag() {
        return _HeartbeatFlag;
    }

    public void setHeartbeatFlag(boolean _HeartbeatFlag) {
        this._HeartbeatFlag = _HeartbeatFlag;
    }


    public boolean isBluetoothStateCheckThreadRunning() {
        return _BluetoothStateCheckThreadRunning;
    }

    public void setBluetoothStateCheckThreadRunning(boolean _BluetoothStateCheckThreadRunning) {
        this._BluetoothStateCheckThreadRunning = _BluetoothStateCheckThreadRunning;
    }

    public String get_paramFile_path() {
        return _paramFile_path;
    }

    public void set_paramFile_path(String _paramFile_path) {
        this._paramFile_path = _paramFile_path;
    }

    public boolean is_paramFile() {
        return _paramFile;
    }

    public void set_paramFile(boolean _paramFile) {
        this._paramFile = _paramFile;
    }

    public int getVersionNo() {
        return _versionNo;
    }

    public void setVersionNo(int _versionNo) {
        this._versionNo = _versionNo;
    }

    public boolean getBtState() {
        return _btState;
    }

    public void setBtState(boolean _btState) {
        this._btState = _btState;
    }

    /**
     * The array is stored and returned by reference, not copied, so every caller of getBt_devices
     * shares the instance given to setBt_devices.
     */
    private MyBluetoothDevice[] bt_devices = null;

    public MyBluetoothDevice[] getBt_devices() {
        return bt_devices;
    }

    public void setBt_devices(MyBluetoothDevice[] bt_devices) {
        this.bt_devices = bt_devices;
    }

    public String getBtName() {
        return _btName;
    }

    public void setBtName(String _btName) {
        this._btName = _btName;
    }

    public String getBtMac() {
        return _btMac;
    }

    public void setBtMac(String _btMac) {
        this._btMac = _btMac;
    }


    public int getScreen_bright() {
        return _screen_bright;
    }

    public void setScreen_bright(int _screen_bright) {
        this._screen_bright = _screen_bright;
    }

    public Activity getActivity_bt_list() {
        return _activity_bt_list;
    }

    public void setActivity_bt_list(Activity _activity_bt_list) {
        this._activity_bt_list = _activity_bt_list;
    }

    public boolean is_smartcar_showing() {
        return _smartcar_showing;
    }

    public void set_smartcar_showing(boolean _smartcar_showing) {
        this._smartcar_showing = _smartcar_showing;
    }

    public Activity getActivitySmartcar() {
        return _activity_smartcar;
    }

    public void setActivitySmartcar(Activity _activity_smartcar) {
        this._activity_smartcar = _activity_smartcar;
    }

    public static Context getContext() {
        return _context;
    }

    public int getPhoneWidth() {
        return _phoneWidth;
    }

    public int getPhoneHeight() {
        return _phoneHeight;
    }

    public boolean isHDMIConnecting() {
        return _isHDMIConnecting;
    }

    public void setHDMIConnecting(boolean _isHDMIConnecting) {
        this._isHDMIConnecting = _isHDMIConnecting;
    }

    public int getBluetoothConnectionState() {
        return _bluetoothConnectionState;
    }

    public void setBluetoothConnectionState(int _bluetoothConnectionState) {
        this._bluetoothConnectionState = _bluetoothConnectionState;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come first, because the rest of onCreate calls getContext, for example when
        // building MyScreen.
        _context = this;

        // Setup handler for uncaught exceptions.
        CrashHandler crashHandler = CrashHandler.getInstance();
        // CrashHandler is a singleton. It receives the application context and the crashListener
        // defined further down this class.
        crashHandler.init(getApplicationContext());
        crashHandler.setCrashListener(crashListener);

        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        _phoneWidth = dm.widthPixels;
        _phoneHeight = dm.heightPixels;

        // Swaps the two values with three XORs so the width holds the larger side. For example, a
        // portrait 1080x1920: height=1920^1080, then width=1080^height=1920, then
        // height=height^1920=1080.
        if (_phoneHeight>_phoneWidth) {
            _phoneHeight = _phoneHeight ^ _phoneWidth;
            _phoneWidth = _phoneWidth ^ _phoneHeight;
            _phoneHeight = _phoneHeight ^ _phoneWidth;
        }

        //some of phones are shorten
        if (_phoneHeight==720) {
            // Forces the width to the 16:9 value for these heights, whatever was reported. For
            // example, a 2160x1080 screen is recorded as 1920x1080.
            _phoneWidth=1280;
        } else if (_phoneHeight==1080) {
            _phoneWidth=1920;
        }

        log(String.format("onCreate %sx%s", _phoneWidth, _phoneHeight));

        // The connection state and flags are reset every time the process starts.
        _bluetoothConnectionState=CrashApplication.SPP_DISCONNECTED;
        _hid_connecting =false;
        // The number before the first dot, so "4.4.2" gives 4 and "15" gives 15. The version
        // string must start with a digit or parseInt throws.
        _versionNo = Integer.parseInt(SystemHelper.getSystemVersionNo().split("\\.")[0]);
        _paramFile = false;
        _paramFile_path = "";

        _isUsbConnecting = false;

        iscreen = new MyScreen(getContext());

        // toUpperCase without a Locale argument uses the default locale.
        _deviceName = SystemHelper.getDeviceName().toUpperCase();

        // Each device-detail key is written only while its stored value is empty, so values saved
        // in an earlier run are kept as they are.
        if (getPhoneIMEI().equals("")) {
            TelephonyManager TelephonyMgr = (TelephonyManager) this
                    .getSystemService(TELEPHONY_SERVICE);
            // Reading the device id needs the phone-state permission. Whatever it returns is
            // passed straight to putPhoneIMEI.
            putPhoneIMEI(TelephonyMgr.getDeviceId());
        }
        if (getPhoneModel().equals("")) {
            putPhoneModel(SystemHelper.getDeviceName());
        }
        if (getPhoneSystemNo().equals("")) {
            putPhoneSystemNo(SystemHelper.getSystemVersionNo());
        }
        if (getDA_Version().equals("")) {
            putDA_Version(packageVersion());
        }
        if (getDA_Use().equals("")) {
            // The DA_Use key starts out as the string "0".
            putDA_Use("0");
        }

        _isUsbConnecting = false;

        // The client is registered and started before its options are built. setLocOption below
        // supplies them afterwards.
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(MyLocationListener);
        if (mLocationClient != null) {
            mLocationClient.start();
        }

        //baidu Loction init
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setAddrType("all");
        option.setCoorType("bd09ll");
        option.setScanSpan(10 * 1000);// set location automatically
        option.disableCache(true);
        option.setPriority(2);
        mLocationClient.setLocOption(option);
        // requestLocation is called only when the client reports it has started. Otherwise only a
        // log line is written.
        if (mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        } else
            log("locClient is null or not started");
    }

    /**
     * Does nothing unless the launcher package checked by hasSonyThemeHome is installed and is not
     * the current default. In that case it clears the default home choice and fires a HOME intent
     * in a new task, since the call comes from the Application context.
     */
    public void changeTheme() throws InterruptedException {
        if (hasSonyThemeHome()) {
            log("hasSonyThemeHome");
            if (!isUsingSonyHome()) {
                log("!isUsingSonyHome");
                SystemHelper.ClearDefault(getContext());
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            }
        }
    }

    /**
     * Looks for an exact package-name match in SystemHelper's list of home apps. A null or empty
     * list returns false.
     */
    private boolean hasSonyThemeHome() {
        List<HomeData> mList = SystemHelper.getHomeList(getPackageManager());
        if (mList == null)
            return false;
        int size = mList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (mList.get(i).getPackageName().equals("com.sonyericsson.home"))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the default home package equals the same package name. A
     * NameNotFoundException, a null result or any other package returns false.
     */
    private boolean isUsingSonyHome() {
        String result;
        try {
            result = SystemHelper.getDefaultHome(getPackageManager());
        } catch (PackageManager.NameNotFoundException e) {
            log("" + e.getMessage());
            return false;
        }
        if (result != null && result.equals("com.sonyericsson.home"))
            return true;
        return false;
    }

    /**
     * Returns this app's own versionName, or the empty string if the package lookup throws.
     */
    public String packageVersion() {
        PackageManager pm = getPackageManager();
        String packageName = getPackageName();
        PackageInfo pi;
        String version = "";
        try {
            pi = pm.getPackageInfo(packageName, 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            log("onOptionsItemSelected: " + e.getMessage());
        }
        return version;
    }

    /**
     * Returns the first installed package, in PackageManager order, that matches a rule picked
     * from the device name. For names with the first brand string it must end in "music", for the
     * second it must contain "miui.player", and otherwise it must contain "music". If nothing
     * matches, the result is "". For example, on a device of neither brand, a package named
     * a.b.music is returned at its first match.
     */
    String FindMenuApp() {
        List<PackageInfo> packs = getPackageManager()
                .getInstalledPackages(0);

        String name = "";
        log("getDeviceName=" + SystemHelper.getDeviceName());
        String deviceName = SystemHelper.getDeviceName();
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if (deviceName.toUpperCase().contains("SAMSUNG")) {
                if (p.applicationInfo.packageName.endsWith("music")) {
                    name = p.applicationInfo.packageName;
                    break;
                }
            } else if (deviceName.toUpperCase().contains("XIAOMI")) {
                if (p.applicationInfo.packageName.contains("miui.player")) {
                    name = p.applicationInfo.packageName;
                    break;
                }
            } else {
                if (p.applicationInfo.packageName.contains("music")) {
                    name = p.applicationInfo.packageName;
                    break;
                }
            }
        }
        return name;
    }

    /**
     * Both wake methods delegate to the MyScreen created in onCreate.
     */
    public void WakeLock() {
        iscreen.WakeLock();
    }

    public void WakeUnLock() {
        iscreen.WakeUnlock();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * The start and stop methods use the same explicit component, so a stop targets the service
     * started earlier.
     */
    public void startVideoStopService() {
        startService(new Intent(this, VideoStopService.class));
    }

    public void stopVideoStopService() {
        stopService(new Intent(this, VideoStopService.class));
    }

    @Override
    public void putVIN(String vim) {
        // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, and its boolean result is
        // ignored in every put method here.
        SharedPreferences sharedata = getSharedPreferences("data", 0);
        SharedPreferences.Editor edit = sharedata.edit();
        edit.putString(VIN, vim);
        edit.commit();
    }

    @Override
    public void putPhoneModel(String phoneModel) {
        SharedPreferences sharedata = getSharedPreferences("data", 0);
        SharedPreferences.Editor edit = sharedata.edit();
        edit.putString(PHONE_MODEL, phoneModel);
        edit.commit();
    }

    @Override
    public void putPhoneSystemNo(String phoneSystemNo) {
        SharedPreferences sharedata = getSharedPreferences("data", 0);
        SharedPreferences.Editor edit = sharedata.edit();
        edit.putString(PHONE_SYSTEM_NO, phoneSystemNo);
        edit.commit();
    }

    @Override
    public void putPhoneIMEI(String phoneIMEI) {
        SharedPreferences sharedata = getSharedPreferences("data", 0);
        SharedPreferences.Editor edit = sharedata.edit();
        edit.putString(PHONE_IMEI, phoneIMEI);
        edit.commit();
    }

    @Override
    public void putDA_Version(String DA_version) {
        SharedPreferences sharedata = getSharedPreferences("data", 0);
        SharedPreferences.Editor edit = sharedata.edit();
        edit.putString(DA_VERSION, DA_version);
        edit.commit();
    }

    @Override
    public void putDA_Use(String DA_Use) {
        SharedPreferences sharedata = getSharedPreferences("data", 0);
        SharedPreferences.Editor edit = sharedata.edit();
        edit.putString(DA_USE, DA_Use);
        edit.commit();
    }

    /**
     * Each getter returns the empty string when its key was never written. onCreate relies on that
     * empty value to decide which keys to fill.
     */
    @Override
    public String getVIN() {
        SharedPreferences sharedata = getSharedPreferences("data", 0);
        return sharedata.getString(VIN, "");
    }

    @Override
    public String getPhoneIMEI() {
        SharedPreferences sharedata = getSharedPreferences("data", 0);
        return sharedata.getString(PHONE_IMEI, "");
    }

    @Override
    public String getPhoneModel() {
        SharedPreferences sharedata = getSharedPreferences("data", 0);
        return sharedata.getString(PHONE_MODEL, "");
    }

    @Override
    public String getPhoneSystemNo() {
        SharedPreferences sharedata = getSharedPreferences("data", 0);
        return sharedata.getString(PHONE_SYSTEM_NO, "");
    }

    @Override
    public String getDA_Version() {
        SharedPreferences sharedata = getSharedPreferences("data", 0);
        return sharedata.getString(DA_VERSION, "");
    }

    @Override
    public String getDA_Use() {
        SharedPreferences sharedata = getSharedPreferences("data", 0);
        return sharedata.getString(DA_USE, "");
    }

    public String getPackage() {
        return getPackageName();
    }

    /**
     * The location listener calls this with the city of each non-null fix, overwriting the earlier
     * value.
     */
    public void putCurrentCity(String city) {
        SharedPreferences sharedata = getSharedPreferences("data", 0);
        SharedPreferences.Editor edit = sharedata.edit();
        edit.putString("City", city);
        edit.commit();
    }

    /**
     * Returns a fixed default city string until the listener has stored a city.
     */
    public String getCurrentCity() {
        SharedPreferences sharedata = getSharedPreferences("data", 0);
        return sharedata.getString("City", "深圳市");
    }

    /**
     * Car info is kept as a single opaque string under "CarInfo" and is never parsed here.
     */
    public void putCarInfo(String car_info) {
        SharedPreferences sharedata = getSharedPreferences("data", 0);
        SharedPreferences.Editor edit = sharedata.edit();
        edit.putString("CarInfo", car_info);
        edit.commit();
    }

    public String getCarInfo() {
        SharedPreferences sharedata = getSharedPreferences("data", 0);
        return sharedata.getString("CarInfo", "");
    }

    /**
     * Field initializers run before onCreate, so this null is replaced there before the listener
     * is registered.
     */
    private LocationClient mLocationClient = null;

    /**
     * Handed to CrashHandler in onCreate. It reuses a single Intent, switching its target class to
     * stop UsbService, then BluetoothConnectionService, and then to open HDMI_Connection_Activity.
     */
    private CrashListener crashListener = new CrashListener() {
        @Override
        public void onCrashReceiver() {
            log("onCrashReceiver");
            Intent intent = new Intent(CrashApplication.getContext(), UsbService.class);
            CrashApplication.getContext().stopService(intent);
            intent.setClass(CrashApplication.getContext(), BluetoothConnectionService.class);
            CrashApplication.getContext().stopService(intent);

            intent.setClass(CrashApplication.getContext(), HDMI_Connection_Activity.class);
            // Required because this starts an activity from the Application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CrashApplication.getContext().startActivity(intent);
        }
    };

    /**
     * Shows nothing itself: it broadcasts the message under the "text" extra for a receiver of
     * MELNETIA_TEXT.
     */
    public void showToast(String msg) {
        Intent in = new Intent(Common.Action.MELNETIA_TEXT);
        in.putExtra("text", msg);
        sendBroadcast(in);
    }

    /**
     * Writes to logcat at debug level under the tag "CrashApplication".
     */
    void log(String str) {
        Log.d(tag, str);
    }

    /**
     * Registered on mLocationClient in onCreate. onReceivePoi is empty, and onReceiveLocation
     * ignores null fixes.
     */
    BDLocationListener MyLocationListener = new BDLocationListener() {
        @Override
        public void onReceivePoi(BDLocation poiLocation) {//获取Poi信息的回调
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                log(String.format("city=%s lat=%s, lon=%s", location.getCity(), location.getLatitude(), location.getLongitude()));
                putCurrentCity(location.getCity());
            }
        }
    };

}
