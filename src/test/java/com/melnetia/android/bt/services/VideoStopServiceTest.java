/*
 * Checks the driving-mode watcher. A fake foreground task is set, and starting VideoStopService
 * while driving must show the warning toast and launch the home screen when the foreground package
 * is outside the allowed set. An allowed package must be left alone. The test then stops the
 * service and joins its worker thread.
 */
package com.melnetia.android.bt.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.melnetia.android.bt.AppHost;
import com.melnetia.android.bt.R;
import com.melnetia.android.bt.exception.CrashApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoStopServiceTest {
    @Test
    public void whileDrivingAnAppOutsideTheAllowListIsSentHome() throws Exception {
        CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
        AppHost host = new AppHost();
        // The foreground task has to be faked before the service starts, because its first check
        // reads the task list.
        inFront(app, "com.example.video");
        app.setDrivingMode(true);
        app.startVideoStopService();
        assertTrue(host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 3000));
        assertEquals(app.getString(R.string.warning), ShadowToast.getTextOfLatestToast());
        // The launch sent in response must be a HOME-category intent.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        inFront(app, "com.android.music");
        // A condition that never holds makes runUntil spend the full 1200 ms. Any launch still in
        // flight lands, is cleared by the next line, and then a second 1200 ms window must start
        // nothing.
        host.runUntil(() -> false, 1200);
        shadowOf(app).clearNextStartedActivities();
        host.runUntil(() -> false, 1200);
        assertNull(shadowOf(app).getNextStartedActivity());
        VideoStopService service = host.service(VideoStopService.class);
        app.stopVideoStopService();
        host.run();
        // The join waits for the worker thread to end, so it cannot keep running after the test.
        service.mVideoStopThread.join();
    }

    /**
     * Replaces the ActivityManager's task list with a single task whose top activity is
     * packageName.MainActivity; for example, com.example.video becomes
     * com.example.video/com.example.video.MainActivity.
     */
    static void inFront(Context context, String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".MainActivity");
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
    }
}
