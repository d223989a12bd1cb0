package com.melnetia.android.bt;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
