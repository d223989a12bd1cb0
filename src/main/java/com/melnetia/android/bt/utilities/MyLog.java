package com.melnetia.android.bt.utilities;

import android.util.Log;

import com.melnetia.android.bt.BuildConfig;

/**
 * Debug logging that a release build leaves out.
 */
public class MyLog {
    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }
}
