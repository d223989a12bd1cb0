/*
 * Drives HDMI_Connection_Activity.updateState by hand and reads back what it draws. Link state
 * comes from two places: the HdmiSwitch rule's file, which starts unplugged, and the
 * CrashApplication flags for SPP and HID. Timeouts are forced by moving the activity's timer start
 * times sixteen seconds into the past rather than by waiting. Drawn images are identified by the
 * resource id each background drawable was created from.
 */
package com.melnetia.android.bt.mainbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.melnetia.android.bt.HdmiSwitch;
import com.melnetia.android.bt.R;
import com.melnetia.android.bt.exception.CrashApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class ConnectionScreenTest {
    @Rule
    public final HdmiSwitch hdmi = new HdmiSwitch();
    CrashApplication app;
    HDMI_Connection_Activity activity;

    @Before
    public void openScreen() throws Exception {
        app = (CrashApplication) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(HDMI_Connection_Activity.class).setup().get();
    }

    @Test
    public void eachLinkStateDrawsItsScreen() throws Exception {
        activity.updateState();
        assertScreen(R.string.nolink_1, R.drawable.nolink, View.INVISIBLE);

        hdmi.plug(true);
        // Nine frames indexed by frame % 8 check that the point animation wraps: frame 8 is
        // expected to show point[0] again.
        for (int frame = 0; frame < 9; frame++) {
            activity.updateState();
            assertEquals(Common.SPP.Connected.point[frame % 8], background(R.id.image_point));
        }
        assertScreen(R.string.nolink_2, R.drawable.bt_car, View.INVISIBLE);
        assertEquals(R.drawable.usb_link, background(R.id.image_line));

        app.setBluetoothConnectionState(CrashApplication.SPP_CONNECTED);
        activity.updateState();
        assertScreen(R.string.nolink_4, R.drawable.bt_car, View.INVISIBLE);
        assertEquals(app.getString(R.string.connectting), text(R.id.loading_text));

        app.setHID_connecting(true);
        activity.updateState();
        assertScreen(R.string.linksuc, R.drawable.link, View.VISIBLE);
        assertEquals(app.getString(R.string.connectsuc), text(R.id.loading_text));
        assertEquals(app.getString(R.string.startdasmart), text(R.id.bt_enter_setting));
    }

    @Test
    public void timeoutsShowFirstThenSecondSppScreenAndTheHidScreen() throws Exception {
        hdmi.plug(true);
        activity.updateState();
        assertScreen(R.string.nolink_2, R.drawable.bt_car, View.INVISIBLE);
        // Subtracting 16000 ms makes the SPP timer look 16 seconds old on the next update, which
        // the test expects to count as a timeout.
        activity.mTimeOut_SPP.start_time -= 16000;
        activity.updateState();
        assertScreen(R.string.nolink_5, R.drawable.bt_ts, View.INVISIBLE);
        assertEquals(R.drawable.bg_timeout, background(R.id.layout_bg));
        // A further update with no more elapsed time keeps the first-timeout screen; only another
        // 16 seconds moves to the second.
        activity.updateState();
        assertScreen(R.string.nolink_5, R.drawable.bt_ts, View.INVISIBLE);
        activity.mTimeOut_SPP.start_time -= 16000;
        activity.updateState();
        assertScreen(R.string.nolink_6, R.drawable.bt_ts, View.VISIBLE);
        assertEquals(R.drawable.bg_timeout_secondtime, background(R.id.layout_bg));

        app.setBluetoothConnectionState(CrashApplication.SPP_CONNECTED);
        activity.updateState();
        assertScreen(R.string.nolink_4, R.drawable.bt_car, View.INVISIBLE);
        // With SPP connected the HID timer is the one checked, and its timeout shows the
        // input-device screen with the button visible.
        activity.mTimeOut_HID.start_time -= 16000;
        activity.updateState();
        assertScreen(R.string.nolink_3, R.drawable.bt_ts, View.VISIBLE);
        assertEquals(R.drawable.bg_input_device, background(R.id.layout_bg));

        // A reconnection clears both timeouts, so the next one is a first timeout again.
        app.setBluetoothConnectionState(CrashApplication.SPP_DISCONNECTED);
        activity.mTimeOut_SPP.start_time -= 16000;
        activity.updateState();
        assertScreen(R.string.nolink_5, R.drawable.bt_ts, View.INVISIBLE);
    }

    @Test
    public void buttonOpensBluetoothSettingsUntilHidConnectsThenCloses() throws Exception {
        // Clears activities started while opening the screen, such as the guide, so the next one
        // read is the settings Intent.
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(R.id.bt_enter_setting).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.getAction());
        assertFalse(activity.isFinishing());

        hdmi.plug(true);
        app.setBluetoothConnectionState(CrashApplication.SPP_CONNECTED);
        app.setHID_connecting(true);
        activity.updateState();
        // In the fully linked state the same button is expected to close the activity instead of
        // opening settings.
        activity.findViewById(R.id.bt_enter_setting).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Checks the three parts every link state sets: top text, top image and the settings button's
     * visibility.
     */
    void assertScreen(int topText, int topImage, int buttonVisibility) {
        assertEquals(app.getString(topText), text(R.id.image_layout_up_text));
        assertEquals(topImage, background(R.id.image_layout_up));
        assertEquals(buttonVisibility, activity.findViewById(R.id.bt_enter_setting).getVisibility());
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Works only for views whose background was loaded from a resource; getCreatedFromResId tells
     * which one.
     */
    int background(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
