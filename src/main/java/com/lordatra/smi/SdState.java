package com.lordatra.smi;

/** TEMPORARY (knot only): replaced by issue 7's class. */
public enum SdState { SD_AVAILABLE, SD_NOT_AVAILABLE, WIFI }
