/*
 * Sends the unmodified ad-config request for the current device and passes if the loader reports
 * success and returns a JSON object with a "partners" key.
 */
package com.velsavan.ad.ui.rules;

import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdConfigLoaderByUrl;
import com.velsavan.ad.manager.AdConfigLoaderByUrl.AdConfigRequestBuilder;
import com.velsavan.ad.manager.AdConfigLoaderBase.ConfigLoadCallback;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.ui.tests.RuleTestCase;

public class NormalConfigTest extends RuleTestCase {
    @Override
    public void runTest() {
        start("normal config test");
        final AdConfigLoaderByUrl loader = new AdConfigLoaderByUrl(AdConfigManager.getInstance().getAdConfigApiUrl());
        AdConfigRequestBuilder builder = new AdConfigRequestBuilder(AdManager.getInstance().getActivity());
        builder.setAdjustId(AdManager.getInstance().getAdjustId());
        builder.setChannel(AdManager.getInstance().getChannel());
        // No test device model or version override is added, so the request describes the real
        // device.
        JsonObject body = builder.build();
        loader.loadConfig(body, new ConfigLoadCallback() {
            @Override
            public void onConfigLoaded(JsonObject json, boolean succeeded, String errorMessage) {
                // The null check comes before has(), so a failed load with no JSON still produces
                // a plain failure instead of an exception. The error message is dropped, and the
                // report text is empty.
                boolean isSucceed = succeeded && json != null && json.has("partners");
                report("normal config test", isSucceed, "");
            }
        });
    }
}
