/*
 * A plain holder for the eight values that UserInfoTool.doGet turns into query parameters, each
 * getter feeding the parameter of the same name. Every field starts null, and no setter checks its
 * input.
 */
package com.melnetia.android.bt.model;

/**
 * The fields of one user-info upload. City is stored already URL-encoded.
 */
public class UserInfo {
    private String VIN;
    private String IMEI;
    private String PHONE_MODEL;
    private String SYSTEM_VERSION;
    private String DA_VERSION;
    private String DA_USE;
    /**
     * Unlike the other fields, City must be set already URL-encoded, since doGet appends it to the
     * query without encoding; a raw "a b" would put a space into the URL.
     */
    private String City;
    private String CarInfo;

    public String getVIN() {
        return VIN;
    }

    public void setVIN(String VIN) {
        this.VIN = VIN;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getPHONE_MODEL() {
        return PHONE_MODEL;
    }

    public void setPHONE_MODEL(String PHONE_MODEL) {
        this.PHONE_MODEL = PHONE_MODEL;
    }

    public String getSYSTEM_VERSION() {
        return SYSTEM_VERSION;
    }

    public void setSYSTEM_VERSION(String SYSTEM_VERSION) {
        this.SYSTEM_VERSION = SYSTEM_VERSION;
    }

    public String getDA_VERSION() {
        return DA_VERSION;
    }

    public void setDA_VERSION(String DA_VERSION) {
        this.DA_VERSION = DA_VERSION;
    }

    public String getDA_USE() {
        return DA_USE;
    }

    public void setDA_USE(String DA_USE) {
        this.DA_USE = DA_USE;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        this.City = city;
    }

    public String getCarInfo() {
        return CarInfo;
    }

    public void setCarInfo(String carInfo) {
        this.CarInfo = carInfo;
    }
}
