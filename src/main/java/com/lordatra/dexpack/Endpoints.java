package com.lordatra.dexpack;

import com.lordatra.smi.SmiManager;

import br.com.cni.talkative.R;

/**
 * The SDK's servers: the gateway (FIRST), the device and event services, the config and the analytics.
 * They all stand at the address of the setting R.string.lordatra_endpoint.
 */
public enum Endpoints {
    FIRST,
    SECOND,
    THIRD,
    DEFAULT,
    ANALYTICS,
    configRequest;

    public final String getUrl() {
        return SmiManager.getInstance().getContext().getString(R.string.lordatra_endpoint);
    }
}
