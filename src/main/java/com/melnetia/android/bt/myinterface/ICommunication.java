package com.melnetia.android.bt.myinterface;

/**
 * A byte link to the car: BluetoothServer implements it and ProtocolParser writes through it.
 */
public interface ICommunication {
    void ExitThread();

    void Write(byte[] arr);

    void Write(byte[] arr, int start, int count);

    void setOnMsgReceive(OnMsgReceive onMsgReceive);
}
