package com.melnetia.android.bt.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.melnetia.android.bt.bluetooth.BluetoothServer;
import com.melnetia.android.bt.exception.CrashApplication;
import com.melnetia.android.bt.mainbt.Common;
import com.melnetia.android.bt.mainbt.Protocol;
import com.melnetia.android.bt.myinterface.OnMsgReceive;
import com.melnetia.android.bt.utilities.MyLog;
import com.melnetia.android.bt.utilities.ProtocolParser;

/**
 * Holds the SPP link with the car. The SERVICE_REQUEST extra of each start says what to do:
 * LAUNCH_BT_CONNECTION_SERVER listens for the car, LAUNCH_BT_HID_CONNECTION_SERVICE checks the
 * link after a heartbeat window, LAUNCH_BT_HID_IS_ROOT_TO_DA sends the root state.
 */
public class BluetoothConnectionService extends Service {
    String tag = "BluetoothConnectionService";
    CrashApplication myApp = null;
    BluetoothServer mBluetoothServer = null;
    ProtocolParser mProtocolParser = null;

    /**
     * what=3: the car connected, so a parser starts on the link; what=5: the socket was closed.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // A car that connects again replaces the link, so the old parser stops polling.
                    if (mProtocolParser != null) {
                        mProtocolParser.exitThread();
                    }
                    mProtocolParser = new ProtocolParser(mBluetoothServer, handler);
                    sendBroadcast(new Intent(Common.Action.MELNETIA_SPP_CONNECTED));
                    break;
                case 5:
                    sendBroadcast(new Intent(Common.Action.MELNETIA_SPP_DISCONNECTED));
                    break;
                default:
                    break;
            }
        }
    };

    final OnMsgReceive onMsgReceive = new OnMsgReceive() {
        @Override
        public void onReceive(byte[] buffer, int length) {
            ProtocolParser parser = mProtocolParser;
            if (parser != null) {
                parser.parseProtocol(buffer, length);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        myApp = (CrashApplication) CrashApplication.getContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String request = intent == null ? null : intent.getStringExtra("SERVICE_REQUEST");
        log("onStartCommand " + request);
        if ("LAUNCH_BT_CONNECTION_SERVER".equals(request)) {
            if (mBluetoothServer == null || !mBluetoothServer.is_connecting()) {
                launchServer();
            }
        } else if ("LAUNCH_BT_HID_CONNECTION_SERVICE".equals(request)) {
            checkLink();
        } else if ("LAUNCH_BT_HID_IS_ROOT_TO_DA".equals(request)) {
            if (mProtocolParser != null && myApp.getBluetoothConnectionState() == CrashApplication.SPP_CONNECTED) {
                mProtocolParser.sendPhoneIsRoot();
            }
        }
        return START_STICKY;
    }

    void launchServer() {
        mBluetoothServer = new BluetoothServer(handler);
        mBluetoothServer.setOnMsgReceive(onMsgReceive);
    }

    /**
     * While the heartbeat keeps the state at SPP_CONNECTED the car is asked for its HID state;
     * otherwise the link is closed and the server listens for the car again.
     */
    void checkLink() {
        if (myApp.getBluetoothConnectionState() == CrashApplication.SPP_CONNECTED) {
            // The checksum is the sum of command and length: 0x23 + 0.
            mBluetoothServer.Write(new byte[]{Protocol.FLAG_HEADER_TO_ARM, Protocol.HID_STATE, 0, Protocol.HID_STATE});
        } else {
            closeLink();
            myApp.setHID_connecting(false);
            sendBroadcast(new Intent(Common.Action.MELNETIA_SPP_DISCONNECTED_HID_DISCONNECTED));
            launchServer();
        }
    }

    void closeLink() {
        if (mProtocolParser != null) {
            mProtocolParser.exitThread();
            mProtocolParser = null;
        }
        if (mBluetoothServer != null) {
            mBluetoothServer.ExitThread();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeLink();
    }

    void log(String msg) {
        MyLog.d(tag, msg);
    }
}
