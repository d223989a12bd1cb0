/*
 * Checks BluetoothTool's device list under Robolectric. The tests give the shadow adapter its
 * bonded devices before constructing the tool, then send ACTION_FOUND or ACTION_STATE_CHANGED
 * broadcasts, which take effect only once the main looper is idled. One test expects a device that
 * is found and already listed not to be added twice; the other expects the bonded set to be read
 * again when a STATE_ON broadcast arrives.
 */
package com.melnetia.android.bt.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.melnetia.android.bt.model.MyBluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothToolTest {
    @Test
    public void listsBondedDevicesAndEachUnbondedDeviceFoundOnce() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice car = device("00:11:22:33:44:01", "Car", BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(car));
        BluetoothTool tool = new BluetoothTool(app);

        BluetoothDevice headset = device("00:11:22:33:44:02", "Headset", BluetoothDevice.BOND_NONE);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        // The bonded car is reported as found too; the expected count of 2 means the list must not
        // gain a second entry for it.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        // Broadcast receivers run on the main looper, so the two broadcasts are only delivered
        // once it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        List<MyBluetoothDevice> devices = tool.getDevices();
        assertEquals(2, devices.size());
        // Expected order is the bonded device first, then the found one, so index 1 is the
        // headset, checked by its address.
        assertEquals("Car", devices.get(0).getDeviceName());
        assertEquals(BluetoothDevice.BOND_BONDED, devices.get(0).getDeviceBondState());
        assertEquals("00:11:22:33:44:02", devices.get(1).getDeviceMac());
        assertEquals(BluetoothDevice.BOND_NONE, devices.get(1).getDeviceBondState());
    }

    @Test
    public void bondedDevicesAreReadAgainOnceTheAdapterIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.disable();
        // An adapter that is still turning on has no bonded devices to give.
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
        BluetoothTool tool = new BluetoothTool(app);
        assertEquals(0, tool.getSize());

        shadowOf(adapter).setBondedDevices(Collections.singleton(device("00:11:22:33:44:01", "Car", BluetoothDevice.BOND_BONDED)));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tool.getSize());
        assertEquals("Car", tool.getDevices().get(0).getDeviceName());
    }

    /**
     * Builds a shadow device with the given address, name and bond state, without any real
     * adapter.
     */
    static BluetoothDevice device(String address, String name, int bondState) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        return device;
    }
}
