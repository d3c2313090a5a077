package com.lordatra.smi;

/**
 * Receives the sponsored-data state; the SDK calls it on the context given to SmiSdk.initSponsoredData
 * when that context implements it.
 */
public interface SdStateChangeListener {
    void onChange(SmiResult result);
}
