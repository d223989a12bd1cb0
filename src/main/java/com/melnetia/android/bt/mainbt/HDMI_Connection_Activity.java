/*
 * Drives a status screen for an HDMI link plus Bluetooth SPP and HID connections. onCreate builds
 * the views, starts the Bluetooth connection service and starts an UpdateStateThread, which posts
 * updateState to the UI thread about once a second. updateState reads the HDMI state from
 * ShellTool and the Bluetooth state from CrashApplication, then calls one of the HDMI_* or BT_*
 * painters. Two TimeOut records measure 15-second windows without SPP or HID, and timeout flags
 * stored in CrashApplication keep a timeout screen visible on later ticks. The thread is stopped
 * in onPause and onDestroy, and restarted in onResume unless the screen is locked.
 */
package com.melnetia.android.bt.mainbt;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetia.android.bt.R;
import com.melnetia.android.bt.exception.CrashApplication;
import com.melnetia.android.bt.guidance.SwitchActivity;
import com.melnetia.android.bt.http.UserInfoTool;
import com.melnetia.android.bt.model.UserInfo;
import com.melnetia.android.bt.services.BluetoothConnectionService;
import com.melnetia.android.bt.services.UsbService;
import com.melnetia.android.bt.utilities.ChangeOrientationHelper;
import com.melnetia.android.bt.utilities.FileTool;
import com.melnetia.android.bt.utilities.ShellTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HDMI_Connection_Activity extends Activity implements View.OnClickListener {
    String tag = "HDMI_Connection_Activity";
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Empty progress dialog opened by showDialog and dismissed about 500 ms later by its helper
     * thread.
     */
    ProgressDialog dialog = null;

    /**
     * The polling thread owned by this instance, or null when stopped; CrashApplication's running
     * flag is also checked before creating one.
     */
    UpdateStateThread mUpdateStateThread = null;
    CrashApplication myApp = null;

    /**
     * Set by showDialog's helper thread while it waits to dismiss the dialog; showDialog opens
     * nothing while it is true.
     */
    boolean _progressDialogRunning = false;

    ShellTool shell = new ShellTool();

    /**
     * True only after BT_HID_Connected and cleared by both disconnected painters; onClick uses it
     * to choose between finishing and opening Bluetooth settings.
     */
    boolean isConnecting = false;

    /**
     * start_time is reset in onResume and each time a timeout fires, so a timeout repeats every
     * window while the condition lasts.
     */
    TimeOut mTimeOut_SPP = new TimeOut();
    TimeOut mTimeOut_HID = new TimeOut();

    /**
     * Set in onPause and read by onResume.
     */
    boolean isOnPause = false;

    Button btn_enter_setting;
    ImageView image_layout_up, image_line, image_point;
    RelativeLayout layout_bg;
    TextView image_layout_up_text, loading_text;

    /**
     * Paints the HID-connected screen directly, without reading any connection state.
     */
    private void testLanguage() {

        BT_HID_Connected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView looks up the views.
        setContentView(R.layout.layout_hdmi_connection_activity);

        myApp = (CrashApplication) CrashApplication.getContext();

        // Must exist before requestUserInfo runs later in this method.
        mUserInfoTool = new UserInfoTool(null);

        // initData reads and styles the views found here, so this order is needed.
        initView();

        initData();

        // The app-wide flag stops a second polling thread when one is already running.
        if (mUpdateStateThread == null && myApp.isUpdateUIThreadRunning() == false) {
            mUpdateStateThread = new UpdateStateThread();
            mUpdateStateThread.start();
        }

        // Registers this activity with the application; onDestroy clears both values.
        myApp.setActivitySmartcar(this);
        myApp.set_smartcar_showing(true);

        if (shell.getHDMIState()) {

            // Forces landscape when an HDMI link is already present at start.
            ChangeOrientationHelper.setOrientation(ChangeOrientationHelper.Orientation.LANDSCAPE, CrashApplication.getContext());
        }

        startService(new Intent(HDMI_Connection_Activity.this, UsbService.class));

        // The service is launched only when enable() reports success, and only from a background
        // thread.
        if (mBluetoothAdapter.enable()) {
            new Thread() {
                public void run() {
                    // Sends the same request as ConnectSPP, but only while the application reports
                    // SPP as disconnected.
                    if (myApp.getBluetoothConnectionState() == CrashApplication.SPP_DISCONNECTED) {
                        // launch the bluetooth connection service
                        Intent bluetoothServiceIntent = new Intent();
                        bluetoothServiceIntent.setClass(CrashApplication.getContext(),
                                BluetoothConnectionService.class);
                        bluetoothServiceIntent.putExtra("SERVICE_REQUEST", "LAUNCH_BT_CONNECTION_SERVER");
                        CrashApplication.getContext().startService(bluetoothServiceIntent);
                    }
                }

            }.start();


        }

        try {
            requestUserInfo();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // On the first run, SwitchActivity opens on top of this screen.
        if (FileTool.firstRun(this)) {
            log("firstRun");
            startActivity(new Intent(this, SwitchActivity.class));
        }

    }

    /**
     * Fills a UserInfo with device details held by CrashApplication, with VIN left empty and
     * DA_USE "0", and sends it through UserInfoTool.doGet. The city is URL-encoded as UTF-8 (a
     * space becomes "+"). That call is the only source of the declared exception.
     */
    private void requestUserInfo() throws UnsupportedEncodingException {
        UserInfo mUserInfo = new UserInfo();
        mUserInfo.setVIN("");
        mUserInfo.setIMEI(myApp.getPhoneIMEI());
        mUserInfo.setPHONE_MODEL(myApp.getPhoneModel());
        mUserInfo.setSYSTEM_VERSION(myApp.getPhoneSystemNo());
        mUserInfo.setDA_VERSION(myApp.getDA_Version());
        mUserInfo.setDA_USE("0");
        String cityName = URLEncoder.encode(myApp.getCurrentCity(), "UTF-8");
        mUserInfo.setCity(cityName);
        mUserInfo.setCarInfo(myApp.getCarInfo());
        mUserInfoTool.doGet(mUserInfo);
    }

    UserInfoTool mUserInfoTool = null;

    /**
     * Sends the launch request to BluetoothConnectionService without checking the current SPP
     * state.
     */
    void ConnectSPP() {
        Intent bluetoothServiceIntent = new Intent();
        bluetoothServiceIntent.setClass(CrashApplication.getContext(),
                BluetoothConnectionService.class);
        bluetoothServiceIntent.putExtra("SERVICE_REQUEST", "LAUNCH_BT_CONNECTION_SERVER");
        CrashApplication.getContext().startService(bluetoothServiceIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registration from onCreate, stops polling and clears the SPP and HID timeout
        // flags for the next instance.
        myApp.setActivitySmartcar(null);
        myApp.set_smartcar_showing(false);

        if (mUpdateStateThread != null) {
            mUpdateStateThread.exitThread();
            mUpdateStateThread = null;
        }

        myApp.set_spp_timeout(false);
        myApp.set_hid_timeout(false);

    }

    /**
     * Only looks up the views; styling is left to initData.
     */
    void initView() {
        log("initView");
        btn_enter_setting = findViewById(R.id.bt_enter_setting);
        image_layout_up = findViewById(R.id.image_layout_up);
        image_line = findViewById(R.id.image_line);
        image_point = findViewById(R.id.image_point);
        layout_bg = findViewById(R.id.layout_bg);
        image_layout_up_text = findViewById(R.id.image_layout_up_text);
        loading_text = findViewById(R.id.loading_text);
    }

    /**
     * Paints the starting look: SPP disconnected and the button hidden. The HDMI line and top text
     * depend on CrashApplication's HDMI flag.
     */
    void initData() {
        log("initData");

        btn_enter_setting.setOnClickListener(this);
        btn_enter_setting.setBackgroundDrawable(getResources().getDrawable(
                Common.Button.Disconnected.selector));
        btn_enter_setting.setText(Common.Button.Disconnected.selector_text);
        btn_enter_setting.setVisibility(View.INVISIBLE);
        loading_text.setText(Common.SPP.Disconnected.loading_text);
        loading_text.setTextColor(Color.rgb(232, 46, 126));
        image_point.setBackgroundDrawable(getResources().getDrawable(
                Common.SPP.Disconnected.point));

        // check HDMI
        if (myApp.isHDMIConnecting() == true) {
            image_line.setBackgroundDrawable(getResources().getDrawable(Common.HDMI.Connected.line));
        } else {
            image_layout_up_text.setText(Common.HDMI.Disconnected.layout_top_text);
            image_line.setBackgroundDrawable(getResources().getDrawable(Common.HDMI.Disconnected.line));
        }

    }

    void showDialog() {
        if (_progressDialogRunning == false) {
            // ProgressDialog.show must run on the UI thread; the helper thread only sleeps and
            // posts the dismissal.
            dialog = ProgressDialog.show(this, "", "");

            new Thread() {

                public void run() {

                    HDMI_Connection_Activity.this._progressDialogRunning = true;

                    try {

                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {

                        public void run() {
                            dialog.dismiss();

                        }

                    });

                    HDMI_Connection_Activity.this._progressDialogRunning = false;
                }

            }.start();
        }

    }

    /**
     * Current frame of the SPP "connecting" animation in Common.SPP.Connected.point. It runs 0..7
     * and wraps at 8, so that array needs at least 8 entries.
     */
    int point_index = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_enter_setting:
                // When HID is connected, the button closes this screen. Otherwise it turns
                // Bluetooth on if needed and opens the system Bluetooth settings.
                if (isConnecting == true) {
                    finish();
                } else {
                    if (!mBluetoothAdapter.isEnabled()) {
                        mBluetoothAdapter.enable();
                    }
                    Intent bluetoothSettingsIntent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(bluetoothSettingsIntent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // when phone not lock then start dialog and thread
        KeyguardManager mKeyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        // Stores the lock state in the application; the polling loop also reads it and ends while
        // the screen is locked.
        if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
            // is locked
            myApp.setScreenLock(true);
        } else // is not locked
        {
            myApp.setScreenLock(false);
        }

        // Polling restarts and the dialog flashes only when the screen is unlocked.
        if (myApp.isScreenLocked() == false) {
            log("onResume:" + myApp.isScreenLocked());
            if (mUpdateStateThread == null && myApp.isUpdateUIThreadRunning() == false) {
                mUpdateStateThread = new UpdateStateThread();
                mUpdateStateThread.start();
            }
            showDialog();
        }

        // Runs only before this instance's first onPause, because nothing but this block sets
        // isOnPause back to false.
        if (isOnPause == false) {
            myApp.set_spp_timeout(false);
            myApp.set_spp_timeout_secondtime(false);
            isOnPause = false;
        }
        // Both 15-second windows start over at every resume.
        mTimeOut_SPP.start_time = System.currentTimeMillis();
        mTimeOut_HID.start_time = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();

        KeyguardManager mKeyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
            // is locked
            myApp.setScreenLock(true);
        } else // is not locked
        {
            myApp.setScreenLock(false);
        }

        log("onPause");

        // The thread stops at its next loop check; a tick that is already sleeping still posts one
        // last updateState.
        if (mUpdateStateThread != null) {
            mUpdateStateThread.exitThread();
            mUpdateStateThread = null;
        }
        isOnPause = true;

    }

    void log(String msg) {
        Log.d(tag, msg);
    }

    /**
     * Runs on the UI thread once a tick. Elapsed time is cut down to whole seconds before the ">
     * 15" test, so 15999 ms gives 15 and does not fire, while 16000 ms gives 16 and fires.
     * Example: HDMI is plugged, SPP is connected and HID is not, with start_time 16 s ago. The
     * screen shows SPP connected, then HID disconnected, then the HID timeout screen, and the HID
     * window restarts.
     */
    synchronized void updateState() {
        if (shell.getHDMIState() == true) {
            HDMI_Plugged();

            if (myApp.getBluetoothConnectionState() == CrashApplication.SPP_CONNECTED) {
                BT_SPP_Connected();
                // While SPP is up, the next SPP loss is re-armed to raise the first-stage timeout
                // again.
                mTimeOut_SPP.firstrun = true;
                if (myApp.isHID_connecting()) {
                    BT_HID_Connected();
                } else {
                    BT_HID_Disconnected();
                    mTimeOut_HID.end_time = System.currentTimeMillis();
                    if (((mTimeOut_HID.end_time - mTimeOut_HID.start_time) / 1000) > 15) {
                        if (myApp.isHID_connecting() == false) {
                            BT_HID_Timeout();
                            mTimeOut_HID.start_time = System.currentTimeMillis();
                        }
                    }

                }
            } else {
                // With no SPP, the first window that expires shows BT_SPP_Timeout. Each later
                // expiry, 16 s apart, shows the second-time screen, until SPP connects again and
                // firstrun is reset.
                mTimeOut_SPP.end_time = System.currentTimeMillis();
                if (((mTimeOut_SPP.end_time - mTimeOut_SPP.start_time) / 1000) > 15) {

                    if (myApp.isHID_connecting() == false)
                    {
                        if (mTimeOut_SPP.firstrun == true) {
                            BT_SPP_Timeout();
                            mTimeOut_SPP.firstrun = false;
                        } else {
                            BT_SPP_Timeout_SecondTime();
                        }
                        mTimeOut_SPP.start_time = System.currentTimeMillis();
                    }
                }

                // Runs on every tick without SPP, and repaints from whichever timeout flags are
                // set.
                BT_SPP_Disconnected();
            }

        } else {
            // With no HDMI, the Bluetooth state is not shown at all.
            HDMI_Unplugged();
        }

    }

    /**
     * The constructor sets the application's running flag. run loops until flag is cleared or the
     * screen locks. exitThread clears both flags.
     */
    class UpdateStateThread extends Thread {
        boolean flag = false;

        public UpdateStateThread() {
            this.flag = true;
            myApp.setUpdateUIThreadRunning(true);
        }

        public void run() {
            super.run();

            // Checked before each sleep, so a stop request takes effect within about one second.
            while (flag && myApp.isScreenLocked() == false) {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // updateState changes views, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateState();

                    }
                });
            }

            flag = false;

        }

        public void exitThread() {
            flag = false;
            myApp.setUpdateUIThreadRunning(false);
        }
    }

    /**
     * The button is hidden; HDMI must be present before any Bluetooth action is offered.
     */
    void HDMI_Unplugged() {
        log("HDMI_Unplugged");

        loading_text.setVisibility(View.INVISIBLE);
        image_layout_up.setBackgroundDrawable(getResources().getDrawable(Common.HDMI.Disconnected.layout_top_image));
        image_layout_up_text.setText(Common.HDMI.Disconnected.layout_top_text);
        image_line.setBackgroundDrawable(getResources().getDrawable(Common.HDMI.Disconnected.line));
        btn_enter_setting.setBackgroundDrawable(getResources().getDrawable(
                Common.Button.Disconnected.selector));
        btn_enter_setting.setText(Common.Button.Disconnected.selector_text);
        btn_enter_setting.setVisibility(View.INVISIBLE);
    }

    void HDMI_Plugged() {
        log("HDMI_Plugged");

        image_layout_up.setBackgroundDrawable(getResources().getDrawable(Common.HDMI.Connected.layout_top_image));
        image_layout_up_text.setText(Common.HDMI.Connected.layout_top_text);
        image_line.setBackgroundDrawable(getResources().getDrawable(Common.HDMI.Connected.line));
    }

    /**
     * Shows the unpaired top image and text, with the disconnected button style.
     */
    void BT_Unpaired() {
        image_layout_up.setBackgroundDrawable(getResources().getDrawable(Common.BluetoothDevice.Unpaired.layout_top_image));
        image_layout_up_text.setText(Common.BluetoothDevice.Unpaired.layout_top_text);
        btn_enter_setting.setBackgroundDrawable(getResources().getDrawable(
                Common.Button.Disconnected.selector));
        btn_enter_setting.setText(Common.Button.Disconnected.selector_text);
    }

    /**
     * Paints the base HID-disconnected look. If BT_HID_Timeout has set the application's HID
     * timeout flag, it lays the timeout screen over it, so the timeout stays visible on each
     * repaint.
     */
    void BT_HID_Disconnected() {
        log("BT_HID_Disconnected");
        loading_text.setText(Common.HID.Disconnected.loading_text);
        loading_text.setTextColor(Color.rgb(27, 160, 225));
        image_layout_up.setBackgroundDrawable(getResources().getDrawable(Common.HID.Disconnected.layout_top_image));
        image_layout_up_text.setText(Common.HID.Disconnected.layout_top_text);
        btn_enter_setting.setBackgroundDrawable(getResources().getDrawable(
                Common.Button.Disconnected.selector));
        btn_enter_setting.setText(Common.Button.Disconnected.selector_text);
        isConnecting = false;
        if (myApp.is_hid_timeout() == true) {
            image_layout_up.setBackgroundDrawable(getResources().getDrawable(Common.HID.Timeout.layout_top_image));
            image_layout_up_text.setText(Common.HID.Timeout.layout_top_text);
            layout_bg.setBackgroundDrawable(getResources().getDrawable(Common.HID.Timeout.layout_background));
            image_line.setVisibility(View.INVISIBLE);
            image_point.setVisibility(View.INVISIBLE);
            loading_text.setVisibility(View.INVISIBLE);
            btn_enter_setting.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The second-time SPP timeout flag wins over the first-stage one. Only the second-time screen
     * shows the button.
     */
    void BT_SPP_Disconnected() {
        log("BT_SPP_Disconnected");
        loading_text.setVisibility(View.INVISIBLE);
        loading_text.setText(Common.SPP.Disconnected.loading_text);
        loading_text.setTextColor(Color.rgb(232, 46, 126));
        image_point.setBackgroundDrawable(getResources().getDrawable(
                Common.SPP.Disconnected.point));
        btn_enter_setting.setBackgroundDrawable(getResources().getDrawable(
                Common.Button.Disconnected.selector));
        btn_enter_setting.setText(Common.Button.Disconnected.selector_text);

        if (myApp.is_spp_timeout_secondtime() == true) {
            log("is_spp_timeout_secondtime");
            btn_enter_setting.setVisibility(View.VISIBLE);
            image_layout_up.setBackgroundDrawable(getResources().getDrawable(
                    Common.SPP.TimeoutSecondTime.layout_top_image));
            image_layout_up_text.setText(Common.SPP.TimeoutSecondTime.layout_top_text);
        } else if (myApp.is_spp_timeout() == true) {
            log("is_spp_timeout");
            btn_enter_setting.setVisibility(View.INVISIBLE);
            image_layout_up.setBackgroundDrawable(getResources().getDrawable(
                    Common.SPP.Timeout.layout_top_image));
            image_layout_up_text.setText(Common.SPP.Timeout.layout_top_text);
        }

        // Moves the animation one frame per tick; after frame 7 it wraps to 0.
        image_point.setBackgroundDrawable(getResources().getDrawable(
                Common.SPP.Connected.point[point_index]));
        // While the first-stage SPP timeout flag is set, the point is left as the timeout painter
        // set it.
        if (myApp.is_spp_timeout() != true) {
            image_point.setVisibility(View.VISIBLE);
        }
        point_index++;
        if (point_index == 8) {
            point_index = 0;
        }
        isConnecting = false;
    }

    /**
     * Hides the button. The point animates only while HID is not connected; otherwise it shows the
     * HID-connected point.
     */
    void BT_SPP_Connected() {
        log("BT_SPP_Connected");
        loading_text.setVisibility(View.VISIBLE);
        loading_text.setText(Common.SPP.Connected.loading_text);
        loading_text.setTextColor(Color.rgb(27, 160, 225));
        layout_bg.setBackgroundDrawable(getResources().getDrawable(
                Common.SPP.Connected.layout_background));
        btn_enter_setting.setVisibility(View.INVISIBLE);
        if (myApp.isHID_connecting() == false) {
            log("point_index=" + point_index);
            image_point.setBackgroundDrawable(getResources().getDrawable(
                    Common.SPP.Connected.point[point_index]));
            image_point.setVisibility(View.VISIBLE);
            point_index++;
            if (point_index == 8)
                point_index = 0;

        } else {
            log("hid_disconnect");
            image_point.setBackgroundDrawable(getResources().getDrawable(
                    Common.HID.Connected.point));
        }
        // A live SPP connection clears both timeout flags.
        myApp.set_spp_timeout(false);
        myApp.set_spp_timeout_secondtime(false);
    }

    /**
     * Shows the full connected screen with the button visible. isConnecting makes the button
     * finish the activity, and the HID timeout flag is cleared.
     */
    void BT_HID_Connected() {
        log("BT_HID_Connected");
        isConnecting = true;
        loading_text.setVisibility(View.VISIBLE);
        loading_text.setText(Common.HID.Connected.loading_text);
        loading_text.setTextColor(Color.rgb(27, 160, 225));
        image_layout_up.setBackgroundDrawable(getResources().getDrawable(R.drawable.link));
        image_layout_up_text.setText(Common.HID.Connected.layout_top_linksuc);
        image_point.setBackgroundDrawable(getResources().getDrawable(Common.HID.Connected.point));
        btn_enter_setting.setBackgroundDrawable(getResources().getDrawable(
                Common.Button.Connected.selector));
        btn_enter_setting.setText(Common.Button.Connected.selector_text);
        layout_bg.setBackgroundDrawable(getResources().getDrawable(
                Common.HID.Connected.layout_background));
        image_line.setVisibility(View.VISIBLE);
        image_point.setVisibility(View.VISIBLE);
        loading_text.setVisibility(View.VISIBLE);
        btn_enter_setting.setVisibility(View.VISIBLE);
        myApp.set_hid_timeout(false);

    }

    /**
     * Sets the flag that makes BT_HID_Disconnected keep this screen on later ticks; the button is
     * shown.
     */
    void BT_HID_Timeout() {
        log("BT_HID_Timeout");
        image_layout_up.setBackgroundDrawable(getResources().getDrawable(Common.HID.Timeout.layout_top_image));
        image_layout_up_text.setText(Common.HID.Timeout.layout_top_text);
        layout_bg.setBackgroundDrawable(getResources().getDrawable(Common.HID.Timeout.layout_background));
        image_line.setVisibility(View.INVISIBLE);
        image_point.setVisibility(View.INVISIBLE);
        loading_text.setVisibility(View.INVISIBLE);
        btn_enter_setting.setVisibility(View.VISIBLE);
        myApp.set_hid_timeout(true);
    }

    /**
     * Sets the first-stage flag read by BT_SPP_Disconnected, which keeps the button hidden in this
     * state.
     */
    void BT_SPP_Timeout() {
        log("BT_SPP_Timeout");
        image_layout_up.setBackgroundDrawable(getResources().getDrawable(Common.SPP.Timeout.layout_top_image));
        image_layout_up_text.setText(Common.SPP.Timeout.layout_top_text);
        layout_bg.setBackgroundDrawable(getResources().getDrawable(Common.SPP.Timeout.layout_background));
        image_line.setVisibility(View.INVISIBLE);
        image_point.setVisibility(View.INVISIBLE);
        loading_text.setVisibility(View.INVISIBLE);
        myApp.set_spp_timeout(true);
    }

    /**
     * Sets the second-stage flag; BT_SPP_Disconnected then shows the button and the second-time
     * top image.
     */
    void BT_SPP_Timeout_SecondTime() {
        log("BT_SPP_Timeout_SecondTime");
        image_layout_up.setBackgroundDrawable(getResources().getDrawable(
                Common.SPP.TimeoutSecondTime.layout_top_image));
        image_layout_up_text.setText(Common.SPP.TimeoutSecondTime.layout_top_text);
        layout_bg.setBackgroundDrawable(getResources().getDrawable(
                Common.SPP.TimeoutSecondTime.layout_background));
        image_line.setVisibility(View.INVISIBLE);
        image_point.setVisibility(View.INVISIBLE);
        loading_text.setVisibility(View.INVISIBLE);
        myApp.set_spp_timeout_secondtime(true);
    }

    /**
     * A window in epoch milliseconds. firstrun is used only by the SPP timer, to choose between
     * the first-stage and second-time timeouts.
     */
    class TimeOut {
        public long start_time = 0;
        public long end_time = 0;
        public boolean firstrun = true;

        public TimeOut() {
            start_time = 0;
            end_time = 0;
            firstrun = true;
        }
    }


}
