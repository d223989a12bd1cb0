package com.melnetia.android.bt.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.IOException;

public class FileTool {
    static String tag = "FileTool";

    /**
     * True on the first call only; the answer is kept in the "data" preferences.
     */
    public static boolean firstRun(Context context) {
        SharedPreferences sharedata = context.getSharedPreferences("data", 0);
        boolean first = sharedata.getBoolean("FirstRun", true);
        if (first) {
            sharedata.edit().putBoolean("FirstRun", false).commit();
        }
        return first;
    }

    /**
     * Fills data from the start of the file at path, as far as both reach.
     */
    public static void getDataFromParamFile(String path, byte[] data) {
        try (FileInputStream in = new FileInputStream(path)) {
            int offset = 0;
            for (int n; offset < data.length && (n = in.read(data, offset, data.length - offset)) > 0; ) {
                offset += n;
            }
        } catch (IOException e) {
            MyLog.d(tag, "getDataFromParamFile: " + e.getMessage());
        }
    }
}
