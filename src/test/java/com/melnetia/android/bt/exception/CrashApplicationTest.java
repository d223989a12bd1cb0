/*
 * Exercises the Application subclass: its default uncaught-exception handler and its location
 * handling. The first test invokes the handler directly and reads back, from the shadow
 * application, the services it stopped and the activity it started. The second reaches the
 * location client and its Geocoder by reflection, seeds a geocoder result and a last-known GPS
 * fix, then lets ten seconds of main-looper time pass for the client to pick the fix up.
 */
package com.melnetia.android.bt.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.melnetia.android.bt.mainbt.HDMI_Connection_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CrashApplicationTest {
    @Test
    public void crashStopsTheServicesAndReopensTheConnectionScreen() {
        CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
        // Calling the installed handler directly keeps the exception off the test thread, where
        // throwing it would end the test.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        ShadowApplication shadowApp = shadowOf(app);
        // The listener retargets one Intent for all three calls, and Robolectric records that
        // object itself, so the two stops are counted here rather than told apart.
        assertNotNull(shadowApp.getNextStoppedService());
        assertNotNull(shadowApp.getNextStoppedService());
        assertNull(shadowApp.getNextStoppedService());
        assertEquals(HDMI_Connection_Activity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationFixStoresItsCityAndTheDefaultStandsBefore() {
        CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
        assertEquals("深圳市", app.getCurrentCity());

        LocationClient client = ReflectionHelpers.getField(app, "mLocationClient");
        Address address = new Address(Locale.CHINA);
        address.setLocality("杭州市");
        // The shadow geocoder answers any reverse lookup with this single address, so the city
        // comes from its locality whatever the coordinates.
        shadowOf((Geocoder) ReflectionHelpers.getField(client, "geocoder")).setFromLocation(Collections.singletonList(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // idleFor advances the looper clock, running any delayed location work scheduled within
        // those ten seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("杭州市", app.getCurrentCity());
    }
}
