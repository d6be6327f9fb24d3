package com.velsavan.tracking.provider.http;

import com.velsavan.tracking.TKConstants;

/**
 * The "clientHTTP" provider of the tracking config: every event it records is queued and posted
 * to the collector URL of its config entry.
 */
public class TKProviderHTTPClient extends TKProviderHTTP {

    public TKProviderHTTPClient() {
    }

    @Override
    public String getProviderName() {
        return TKConstants.ZENTRACKING_PROVIDER_CLIENTHTTP;
    }

    /**
     * The collector can be moved with the "host.tracking" setting; the config's URL otherwise.
     */
    @Override
    public String getUrl() {
        return System.getProperty("host.tracking", super.getUrl());
    }
}
