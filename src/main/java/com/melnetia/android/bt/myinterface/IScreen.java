package com.melnetia.android.bt.myinterface;

/**
 * Keeps the screen on, lets it go, or locks it.
 */
public interface IScreen {
    boolean WakeLock();

    boolean WakeUnlock();

    void LockScreen();
}
