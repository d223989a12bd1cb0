package com.melnetia.android.bt.myinterface;

/**
 * Receives the bytes read from the link: only the first length bytes of buffer are valid.
 */
public interface OnMsgReceive {
    void onReceive(byte[] buffer, int length);
}
