/*
 * A mutable holder for one Bluetooth device's name, MAC address and bond state, filled field by
 * field through its setters. No setter checks its input, and a new instance has null strings and
 * bond state 0.
 */
package com.melnetia.android.bt.model;

/**
 * One entry of BluetoothTool's device list.
 */
public class MyBluetoothDevice {
    private String deviceName;
    private String deviceMac;
    private int deviceBondState;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public int getDeviceBondState() {
        return deviceBondState;
    }

    public void setDeviceBondState(int deviceBondState) {
        this.deviceBondState = deviceBondState;
    }
}
