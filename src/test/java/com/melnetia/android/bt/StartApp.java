package com.melnetia.android.bt;

import android.view.View;
import android.widget.TextView;

import com.melnetia.android.bt.mainbt.HDMI_Connection_Activity;
import com.melnetia.android.bt.services.BluetoothConnectionService;
import com.melnetia.android.bt.services.UsbService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would (`mvn -B -q test -Dtest=StartApp`): the application from the
 * manifest, the launcher activity, the services that they ask for, then a few seconds of the
 * main looper; and prints what the connection screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        HDMI_Connection_Activity activity = Robolectric.buildActivity(HDMI_Connection_Activity.class).setup().get();
        host.runUntil(() -> false, 3000);
        System.out.println("Screen: " + text(activity, R.id.image_layout_up_text));
        System.out.println("Status: " + text(activity, R.id.loading_text));
        System.out.println("Button: " + text(activity, R.id.bt_enter_setting));
        System.out.println("Running services: UsbService=" + (host.service(UsbService.class) != null)
                + ", BluetoothConnectionService=" + (host.service(BluetoothConnectionService.class) != null));
    }

    static String text(HDMI_Connection_Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? "\"" + view.getText() + "\"" : "(hidden)";
    }
}
