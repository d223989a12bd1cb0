package com.melnetia.android.bt.utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.melnetia.android.bt.model.HomeData;

import java.util.ArrayList;
import java.util.List;

/**
 * Facts about the phone: system version, device name, home apps and the app in front.
 */
public class SystemHelper {
    static String tag = "SystemHelper";

    public static String getSystemVersionNo() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    static Intent homeIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        return intent;
    }

    /**
     * Every installed home app; an empty list when there is none.
     */
    public static List<HomeData> getHomeList(PackageManager pm) {
        List<HomeData> list = new ArrayList<HomeData>();
        for (ResolveInfo info : pm.queryIntentActivities(homeIntent(), 0)) {
            list.add(new HomeData(info.activityInfo.packageName));
        }
        return list;
    }

    /**
     * The package that a HOME intent opens by default.
     */
    public static String getDefaultHome(PackageManager pm) throws PackageManager.NameNotFoundException {
        ResolveInfo info = pm.resolveActivity(homeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            throw new PackageManager.NameNotFoundException("no home activity");
        }
        return info.activityInfo.packageName;
    }

    /**
     * Clears the default home app's preferred activities, so that a home app is chosen again.
     */
    public static void ClearDefault(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.clearPackagePreferredActivities(getDefaultHome(pm));
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.d(tag, "ClearDefault: " + e.getMessage());
        }
    }

    /**
     * The package of the top running task, or "" when there is none.
     */
    public static String getCurrentPackageFrontRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return "";
        }
        return tasks.get(0).topActivity.getPackageName();
    }
}
