/*
 * Builds a list of nearby Bluetooth devices. It first loads the bonded devices from the adapter,
 * then a broadcast receiver appends each unbonded device that discovery reports, once per MAC
 * address. If the adapter was off, the constructor turns it on, and the same receiver reloads the
 * bonded list when the adapter reports STATE_ON. Callers read the result through getDevices and
 * getSize and call Exit to stop receiving broadcasts.
 */
package com.melnetia.android.bt.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.melnetia.android.bt.model.MyBluetoothDevice;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class BluetoothTool {
    String TAG = "BluetoothTool";
    private BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Count of bonded devices from the last initBluetoothSearch, not the size of mlist: with 3
     * bonded and 2 discovered devices, getSize gives 3 while getDevices holds 5.
     */
    int _length = 0;
    List<MyBluetoothDevice> mlist = new LinkedList<>();
    Context _context = null;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices are skipped because initBluetoothSearch already added them from
                // getBondedDevices.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // Discovery can report one device several times; it is listed once.
                    for (MyBluetoothDevice listed : BluetoothTool.this.mlist) {
                        if (listed.getDeviceMac().equals(device.getAddress())) {
                            return;
                        }
                    }
                    MyBluetoothDevice mMyBluetoothDevice = new MyBluetoothDevice();
                    mMyBluetoothDevice.setDeviceName(device.getName());
                    mMyBluetoothDevice.setDeviceMac(device.getAddress());
                    mMyBluetoothDevice.setDeviceBondState(device.getBondState());
                    BluetoothTool.this.mlist.add(mMyBluetoothDevice);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                // The adapter this tool turned on is ready: its bonded devices can be read now.
                BluetoothTool.this._context.unregisterReceiver(this);
                // The unregister above removes every filter, so initBluetoothSearch registers
                // again for ACTION_FOUND and ACTION_DISCOVERY_FINISHED; later state changes are no
                // longer received.
                initBluetoothSearch();
            }
        }
    };

    public BluetoothTool(Context context) {
        // enable() returns before the adapter is actually on, so the bonded devices are read
        // again when it reports STATE_ON.
        if (!this.mBtAdapter.isEnabled()) {
            this.mBtAdapter.enable();
            context.registerReceiver(this.mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        // _context must be set before initBluetoothSearch, which registers the receiver through
        // it.
        this._context = context;
        initBluetoothSearch();
    }

    public void initBluetoothSearch() {
        IntentFilter mFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // One receiver is registered for both actions, and Exit removes it for all of them with a
        // single unregister call.
        this._context.registerReceiver(this.mReceiver, mFilter);
        IntentFilter mFilter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this._context.registerReceiver(this.mReceiver, mFilter2);
        Set<BluetoothDevice> pairedDevices = this.mBtAdapter.getBondedDevices();
        this._length = pairedDevices.size();
        // Clearing first lets a second call, from the STATE_ON branch, replace the bonded entries
        // instead of duplicating them; devices found by discovery so far are dropped as well.
        this.mlist.clear();
        log("Bluetooth devices paired size=" + this._length);
        if (this._length > 0) {
            for (BluetoothDevice devices : pairedDevices) {
                MyBluetoothDevice mMyBluetoothDevice = new MyBluetoothDevice();
                mMyBluetoothDevice.setDeviceName(devices.getName());
                mMyBluetoothDevice.setDeviceMac(devices.getAddress());
                mMyBluetoothDevice.setDeviceBondState(devices.getBondState());
                this.mlist.add(mMyBluetoothDevice);
            }
        }
    }

    /**
     * Returns the list itself, not a copy, so devices discovered later appear in it.
     */
    public List<MyBluetoothDevice> getDevices() {
        return this.mlist;
    }

    public int getSize() {
        return this._length;
    }

    /**
     * Unregistering removes every filter of the receiver; a second call throws
     * IllegalArgumentException because the receiver is no longer registered.
     */
    void Exit() {
        this._context.unregisterReceiver(this.mReceiver);
    }

    void log(String info) {
        Log.d(this.TAG, info);
    }
}
