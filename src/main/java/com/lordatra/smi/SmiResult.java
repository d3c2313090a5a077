package com.lordatra.smi;

import com.lordatra.dexpack.AuthTask;

/**
 * A sponsored-data state with the reason when it is not available.
 */
public final class SmiResult {
    private SdState sdState = SdState.SD_NOT_AVAILABLE;
    private SdReason sdReason = SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN;

    public SmiResult() {
    }

    public SmiResult(SdReason reason) {
        this.sdReason = reason;
    }

    public final SdState getSdState() {
        return sdState;
    }

    public final SdReason getSdReason() {
        return sdReason;
    }

    public final void setSdState(SdState state) {
        this.sdState = state;
    }

    public final void setSdReason(SdReason reason) {
        this.sdReason = reason;
    }

    /**
     * Takes the state and reason of an opened session.
     */
    public final void setZmi(AuthTask session) {
        this.sdState = SdState.valueOf(session.getResultCode());
        this.sdReason = SdReason.valueOf(session.getState());
    }
}
