package com.melnetia.android.bt.myinterface;

/**
 * Phone actions that the car's keys trigger.
 */
public interface IPhoneFunction {
    void HOME();

    void MENU();

    void BACK();

    void CarMode();

    void Next();

    void Previous();
}
