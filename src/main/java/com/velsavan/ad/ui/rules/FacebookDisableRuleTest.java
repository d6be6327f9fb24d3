/*
 * Sends the normal ad-config request for this device with a test device model and a facebook
 * version of 5.4.1. It then checks that facebook alone comes back banned. The reply's partner list
 * is scanned in order, and the first decisive entry sets the result. A banned facebook passes, and
 * any other partner that carries a "banned" key fails. If neither is found, the test fails.
 */
package com.velsavan.ad.ui.rules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdConfigLoaderByUrl;
import com.velsavan.ad.manager.AdConfigLoaderByUrl.AdConfigRequestBuilder;
import com.velsavan.ad.manager.AdConfigLoaderBase.ConfigLoadCallback;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.ui.tests.RuleTestCase;

public class FacebookDisableRuleTest extends RuleTestCase {
    @Override
    public void runTest() {
        start("facebook < 5.5.0 disable rule");
        final AdConfigLoaderByUrl loader = new AdConfigLoaderByUrl(AdConfigManager.getInstance().getAdConfigApiUrl());
        AdConfigRequestBuilder builder = new AdConfigRequestBuilder(AdManager.getInstance().getActivity());
        builder.setAdjustId(AdManager.getInstance().getAdjustId());
        builder.setChannel(AdManager.getInstance().getChannel());
        // The body is edited after build(), so the device model and version overrides below are
        // part of the request.
        JsonObject body = builder.build();
        body.addProperty("deviceModel", "testrule-3-device");
        // Report an old facebook version so that only facebook is expected to be banned.
        JsonObject partnerVersion = body.get("partnerVersions").getAsJsonObject();
        // 5.4.1 is below the 5.5.0 bound named in the test label, so the rule under test should
        // apply to facebook.
        partnerVersion.addProperty("facebook", "5.4.1");
        loader.loadConfig(body, new ConfigLoadCallback() {
            @Override
            public void onConfigLoaded(JsonObject json, boolean succeeded, String errorMessage) {
                try {
                    JsonArray partnerArray = json.getAsJsonArray("partners");
                    // A facebook entry without a true "banned" value is skipped. Any other partner
                    // with a "banned" key fails the test, whatever the key's value.
                    for (int i = 0; i < partnerArray.size(); i++) {
                        JsonObject partnerObj = partnerArray.get(i).getAsJsonObject();
                        String name = partnerObj.get("name").getAsString();
                        if ("facebook".equals(name)) {
                            if (partnerObj.has("banned") && partnerObj.get("banned").getAsBoolean()) {
                                report("facebook < 5.5.0 disable rule", true, "Facebook is banned");
                                return;
                            }
                        } else {
                            if (partnerObj.has("banned")) {
                                report("facebook < 5.5.0 disable rule", false, String.format("Unexpected partner %s is banned, expecting only facebook banned", partnerObj.get("name").getAsString()));
                                return;
                            }
                        }
                    }
                    // Reached when the loop ends with no decision, for example with an empty
                    // partners array.
                    report("facebook < 5.5.0 disable rule", false, "No facebook banned");
                } catch (Exception e) {
                    // A null json or missing field ends up here; the stack trace is printed and
                    // the exception's message becomes the failure text.
                    e.printStackTrace();
                    report("facebook < 5.5.0 disable rule", false, e.getLocalizedMessage());
                }
            }
        });
    }
}
