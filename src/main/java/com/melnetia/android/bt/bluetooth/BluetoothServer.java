/*
 * Runs a Bluetooth RFCOMM server on its own thread, started by either constructor, that accepts
 * clients one after another under the Serial Port Profile UUID and keeps only the newest socket.
 * For each accepted client a readThread passes incoming bytes to the OnMsgReceive callback, while
 * Write sends bytes through the current socket. Progress goes to the optional Handler as codes 2
 * (waiting), 3 (connected) and 5 (closed), and the connection state is mirrored into the
 * application object. ExitThread, also reached through interrupt, closes both sockets, which makes
 * the blocked accept and read calls fail and end their loops.
 */
package com.melnetia.android.bt.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melnetia.android.bt.exception.CrashApplication;
import com.melnetia.android.bt.myinterface.ICommunication;
import com.melnetia.android.bt.myinterface.OnMsgReceive;

import java.io.IOException;
import java.util.UUID;

public class BluetoothServer extends Thread implements ICommunication {
    public static final String PROTOCOL_SCHEME_RFCOMM = "btspp";
    /**
     * True from a successful listen until the server socket is closed or fails; the accept loop
     * runs while it holds.
     */
    private boolean _connecting;
    private BluetoothSocket socket = null;
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    Handler handler = null;
    private BluetoothServerSocket mserverSocket = null;
    byte[] buffer = new byte[1024];
    readThread mreadThread = null;
    String TAG = "BluetoothServer";
    OnMsgReceive onMsgReceive = null;
    CrashApplication myApp = null;

    @Override
    public void ExitThread() {
        // The closes run on a separate thread so the caller does not wait on socket I/O.
        new Thread() {
            @Override
            public void run() {
                if (BluetoothServer.this.socket != null) {
                    try {
                        BluetoothServer.this.myApp.setBluetoothConnectionState(CrashApplication.SPP_DISCONNECTING);
                        // Closing the client socket makes the blocked read in its readThread
                        // throw, which ends that reader.
                        BluetoothServer.this.socket.getInputStream().close();
                        BluetoothServer.this.socket.getOutputStream().close();
                        BluetoothServer.this.socket.close();
                        BluetoothServer.this.log("socket.close");
                        BluetoothServer.this.myApp.setBluetoothConnectionState(CrashApplication.SPP_DISCONNECTED);
                        if (BluetoothServer.this.handler != null) {
                            Message msg = new Message();
                            msg.what = 5;
                            BluetoothServer.this.handler.sendMessage(msg);
                        }
                    } catch (IOException e) {
                        BluetoothServer.this.log("ExitThread-" + e.getMessage());
                    }
                    // Cleared even when a close failed, so a later Write finds no socket and
                    // records the disconnected state.
                    BluetoothServer.this.socket = null;
                }
                if (BluetoothServer.this.mserverSocket != null) {
                    try {
                        // Closing the server socket makes the blocked accept in run throw
                        // IOException, whose handler ends the loop and records the disconnected
                        // state.
                        BluetoothServer.this.mserverSocket.close();
                        BluetoothServer.this._connecting = false;
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public boolean is_connecting() {
        return this._connecting;
    }

    @Override
    public void run() {
        try {
            // Throws IOException when the adapter cannot listen; the catch below then records the
            // disconnected state and the thread ends without accepting anyone.
            this.mserverSocket = this.mBluetoothAdapter.listenUsingRfcommWithServiceRecord(PROTOCOL_SCHEME_RFCOMM, UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            this._connecting = true;
            // Accept clients until the server socket is closed
            while (this._connecting) {
                Message msg = new Message();
                msg.obj = "请稍候，正在等待客户端的连接...";
                msg.what = 2;
                if (this.handler != null) {
                    this.handler.sendMessage(msg);
                }
                // Blocks until a client connects. Each new client replaces the one before, whose
                // socket is closed so that its reader ends. Write always goes through the field.
                BluetoothSocket client = this.mserverSocket.accept();
                if (this.socket != null) {
                    this.socket.close();
                }
                this.socket = client;
                Message msg2 = new Message();
                msg2.obj = "SPP连接成功";
                msg2.what = 3;
                if (this.handler != null) {
                    this.handler.sendMessage(msg2);
                }
                this.myApp.setBluetoothConnectionState(CrashApplication.SPP_CONNECTED);
                // The reader copies this.socket when it is constructed, so it must be created
                // after the field is set to the new client.
                this.mreadThread = new readThread();
                this.mreadThread.start();
            }
        } catch (IOException e) {
            // Reached on a listen failure or when ExitThread closes the server socket during
            // accept; either way run returns and no more clients are accepted.
            log("run()" + e.getMessage());
            this.myApp.setBluetoothConnectionState(CrashApplication.SPP_DISCONNECTED);
            this._connecting = false;
        }
    }

    /**
     * Thread.interrupt alone does not unblock accept or read, so teardown goes through ExitThread,
     * which closes the sockets.
     */
    @Override
    public void interrupt() {
        super.interrupt();
        log("interrupt");
        ExitThread();
    }

    /**
     * The handler is stored before start so the first waiting message reaches it; because start is
     * called here, each instance begins listening as soon as it is built.
     */
    public BluetoothServer(Handler handler) {
        this._connecting = false;
        log("BluetoothServer(Handler handler)");
        this.myApp = (CrashApplication) CrashApplication.getContext();
        this.handler = handler;
        start();
    }

    public BluetoothServer() {
        this._connecting = false;
        log("BluetoothServer()");
        this.myApp = (CrashApplication) CrashApplication.getContext();
        start();
    }

    @Override
    public void setOnMsgReceive(OnMsgReceive onMsgReceive) {
        this.onMsgReceive = onMsgReceive;
    }

    /**
     * Every read fills the same shared 1024-byte buffer. The callback gets that array and the
     * count of valid bytes, and must copy them before the next read overwrites them. Each reader
     * reads only the socket it was started for.
     */
    class readThread extends Thread {
        /**
         * Only the constructor and exitThread change it, and exitThread takes effect only after
         * the current blocking read returns.
         */
        private boolean flag = false;
        private final BluetoothSocket socket = BluetoothServer.this.socket;

        public readThread() {
            this.flag = true;
        }

        @Override
        public void run() {
            if (this.socket != null) {
                while (this.flag) {
                    try {
                        int bytes = this.socket.getInputStream().read(BluetoothServer.this.buffer);
                        // read returns -1 at end of stream, so any count below 1 ends the loop; a
                        // client that disconnects cleanly gives -1.
                        if (bytes > 0) {
                            if (BluetoothServer.this.onMsgReceive != null) {
                                BluetoothServer.this.onMsgReceive.onReceive(BluetoothServer.this.buffer, bytes);
                            }
                        } else {
                            this.flag = false;
                        }
                    } catch (IOException e) {
                        BluetoothServer.this.log("readThread:" + e.getMessage());
                        this.flag = false;
                        return;
                    }
                }
            }
        }

        public void exitThread() {
            this.flag = false;
        }
    }

    /**
     * A null socket sets status 4 and returns without throwing. Success sets status 1, and an
     * IOException is logged and sets status 4.
     */
    @Override
    public void Write(byte[] arr) {
        // Read once, so a teardown that clears the field meanwhile can't leave it null here.
        BluetoothSocket socket = this.socket;
        if (socket == null) {
            log("socket==null");
            this.myApp.setBluetoothConnectionState(CrashApplication.SPP_DISCONNECTED);
            return;
        }
        try {
            socket.getOutputStream().write(arr);
            socket.getOutputStream().flush();
            // Each successful write sets the connected state again, so the state follows the
            // outcome of the latest write.
            this.myApp.setBluetoothConnectionState(CrashApplication.SPP_CONNECTED);
        } catch (IOException e) {
            log("Write-" + e.getMessage());
            this.myApp.setBluetoothConnectionState(CrashApplication.SPP_DISCONNECTED);
        }
    }

    @Override
    public void Write(byte[] arr, int start, int count) {
        // Read once, so a teardown that clears the field meanwhile can't leave it null here.
        BluetoothSocket socket = this.socket;
        if (socket == null) {
            log("socket = null");
            this.myApp.setBluetoothConnectionState(CrashApplication.SPP_DISCONNECTED);
            return;
        }
        try {
            socket.getOutputStream().write(arr, start, count);
            socket.getOutputStream().flush();
            this.myApp.setBluetoothConnectionState(CrashApplication.SPP_CONNECTED);
        } catch (IOException e) {
            log("Write-" + e.getMessage());
            this.myApp.setBluetoothConnectionState(CrashApplication.SPP_DISCONNECTED);
        }
    }

    void log(String info) {
        Log.d(this.TAG, info);
    }
}
