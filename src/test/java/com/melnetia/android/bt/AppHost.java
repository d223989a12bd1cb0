package com.melnetia.android.bt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.melnetia.android.bt.utilities.ChangeOrientationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does the Android host's part that Robolectric leaves out: it runs the services that the app
 * starts and stops (Robolectric only records those intents), one instance a service, and runs the
 * main looper while the app's threads work.
 */
public class AppHost {
    public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** Every start and stop delivered, in the order of each list. */
    public final List<Intent> started = new ArrayList<>();
    public final List<Intent> stopped = new ArrayList<>();

    /**
     * Delivers every recorded start and stop, and the main looper's work, until none is left.
     */
    public void run() throws ClassNotFoundException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        boolean more = true;
        while (more) {
            shadowOf(Looper.getMainLooper()).idle();
            more = false;
            for (Intent intent; (intent = app.getNextStartedService()) != null; more = true) {
                ServiceController<? extends Service> controller = services.get(serviceClass(intent));
                if (controller == null) {
                    controller = Robolectric.buildService(serviceClass(intent), intent).create();
                    services.put(serviceClass(intent), controller);
                }
                controller.withIntent(intent).startCommand(0, 1);
                started.add(intent);
            }
            for (Intent intent; (intent = app.getNextStoppedService()) != null; more = true) {
                ServiceController<? extends Service> controller = services.remove(serviceClass(intent));
                stopped.add(intent);
                if (controller != null) {
                    controller.destroy();
                }
            }
        }
    }

    /**
     * Runs the host until the condition holds, for at most timeoutMillis of real time.
     */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        run();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            run();
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = services.get(serviceClass);
        return controller == null ? null : (T) controller.get();
    }

    /**
     * The orientation that ChangeOrientationService's overlay window asks for.
     */
    public int overlayOrientation() {
        View overlay = ReflectionHelpers.getField(service(ChangeOrientationService.class), "mView");
        return ((WindowManager.LayoutParams) overlay.getLayoutParams()).screenOrientation;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Service> serviceClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * The lines that stubs/bin/input has written to $INPUT_LOG so far.
     */
    public static List<String> inputLog() throws IOException {
        Path log = Paths.get(System.getenv("INPUT_LOG"));
        return Files.exists(log) ? Files.readAllLines(log) : Collections.emptyList();
    }
}
