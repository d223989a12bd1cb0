package com.melnetia.android.bt.myinterface;

/**
 * The device information that is stored once and uploaded as user info.
 */
public interface IUserInfoCollection {
    void putVIN(String vim);

    void putPhoneModel(String phoneModel);

    void putPhoneSystemNo(String phoneSystemNo);

    void putPhoneIMEI(String phoneIMEI);

    void putDA_Version(String DA_version);

    void putDA_Use(String DA_Use);

    String getVIN();

    String getPhoneIMEI();

    String getPhoneModel();

    String getPhoneSystemNo();

    String getDA_Version();

    String getDA_Use();
}
