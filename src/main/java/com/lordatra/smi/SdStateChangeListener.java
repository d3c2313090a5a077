package com.lordatra.smi;

/** TEMPORARY (knot only): replaced by issue 7's class. */
public interface SdStateChangeListener {
    void onChange(SmiResult result);
}
