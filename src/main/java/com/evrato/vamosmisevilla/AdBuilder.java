package com.evrato.vamosmisevilla;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public class AdBuilder {

    /**
     * A utility method to create a centralized AdManagerAdRequest with the
     * same "channel" and "zone" custom targeting for every ad request.
     *
     * @return AdManagerAdRequest with the custom targeting applied.
     */
    public static AdManagerAdRequest buildRequest() {
        // Every ad request carries the same fixed channel and zone targeting. Changing it here
        // affects all requests built through this method.
        return new AdManagerAdRequest.Builder()
                .addCustomTargeting("channel", "mobile_app")
                .addCustomTargeting("zone", "test")
                .build();
    }
}
