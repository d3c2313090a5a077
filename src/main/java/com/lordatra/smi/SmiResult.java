package com.lordatra.smi;

/** TEMPORARY (knot only): replaced by issue 7's class. */
public class SmiResult {
    public SdState getSdState() { return SdState.SD_NOT_AVAILABLE; }
    public String getSdReason() { return "TEMPORARY"; }
}
