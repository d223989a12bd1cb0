/*
 * Sends each toast action as a broadcast, idles the main looper so the receiver runs, and compares
 * the latest toast's text. Expected texts sit in a LinkedHashMap so the actions go out in a fixed
 * order. Most toasts use a custom view, read through its message TextView; the driving warning is
 * read as plain toast text, and the Bluetooth-close action is expected to show nothing.
 */
package com.melnetia.android.bt.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melnetia.android.bt.R;
import com.melnetia.android.bt.exception.CrashApplication;
import com.melnetia.android.bt.mainbt.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ToastReceiverTest {
    @Test
    public void eachActionShowsItsMessage() {
        CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
        Map<String, String> messages = new LinkedHashMap<>();
        messages.put(Common.Action.MELNETIA_HID_CONNECTED, "Control connected");
        messages.put(Common.Action.MELNETIA_HID_DISCONNECTED, "Control disconnected");
        messages.put(Common.Action.MELNETIA_SPP_CONNECTED, "Communication connected");
        messages.put(Common.Action.MELNETIA_SPP_DISCONNECTED, "Communication disconnected");
        messages.put(Common.Action.MELNETIA_SPP_CONNECTED_HID_CONNECTED, "Communication connected\nControl connected");
        messages.put(Common.Action.MELNETIA_SPP_CONNECTED_HID_DISCONNECTED, "Communication connected\nControl disconnected");
        messages.put(Common.Action.MELNETIA_SPP_DISCONNECTED_HID_DISCONNECTED, "Communication disconnected\nControl disconnected");
        messages.put(Common.Action.MELNETIA_HID_CONNECTED_TIMEOUT, app.getString(R.string.connecttimeout));
        for (Map.Entry<String, String> message : messages.entrySet()) {
            app.sendBroadcast(new Intent(message.getKey()));
            shadowOf(Looper.getMainLooper()).idle();
            // The action is the assertion message, so a failure names the action that showed the
            // wrong text.
            assertEquals(message.getKey(), message.getValue(), latestToast());
        }

        app.sendBroadcast(new Intent(Common.Action.MELNETIA_VIDEO_STOP_PROMPT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.warning), ShadowToast.getTextOfLatestToast());

        // Compares the shown-toast count before and after, since the latest toast would still be
        // the earlier warning.
        int shown = ShadowToast.shownToastCount();
        app.sendBroadcast(new Intent(Common.Action.MELNETIA_BLUETOOTH_CLOSE_MSG));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowToast.shownToastCount());

        app.showToast("Car info saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Car info saved", latestToast());
    }

    /**
     * Public so BluetoothLinkTest can check the toasts sent while the link comes up; it expects
     * the latest toast to have a custom view holding a message TextView.
     */
    public static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }
}
