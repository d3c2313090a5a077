package com.lordatra.dexpack;

public interface ProbeListener {

    void onResult(NetworkEvent event);
}
