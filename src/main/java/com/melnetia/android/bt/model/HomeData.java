/*
 * Holds only the package name of a home app found by SystemHelper.getHomeList; it is set once and
 * never changes.
 */
package com.melnetia.android.bt.model;

/**
 * An installed home (launcher) app.
 */
public class HomeData {
    private final String packageName;

    public HomeData(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
