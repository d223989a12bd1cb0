package com.melnetia.android.bt.utilities;

import java.io.File;

public class OtherTool {
    /**
     * A phone counts as rooted when it has an su binary.
     */
    public static boolean hasRootPermission() {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    public static int getUnsignedByte(byte b) {
        return b & 0xFF;
    }
}
