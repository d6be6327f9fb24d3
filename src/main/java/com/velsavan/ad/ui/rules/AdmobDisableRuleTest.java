/*
 * Builds the normal ad-config request for this device and marks it with a test device model. It
 * posts the request through the URL loader and, when the callback fires, passes or fails the rule
 * from the partner list in the reply. The test passes when admob is marked banned, and fails when
 * another partner carries a "banned" key. It also fails when the list ends with neither outcome.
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

public class AdmobDisableRuleTest extends RuleTestCase {
    @Override
    public void runTest() {
        // The same label is passed to every report call below, so start and report refer to one
        // test case.
        start("admob disable rule");
        final AdConfigLoaderByUrl loader = new AdConfigLoaderByUrl(AdConfigManager.getInstance().getAdConfigApiUrl());
        AdConfigRequestBuilder builder = new AdConfigRequestBuilder(AdManager.getInstance().getActivity());
        builder.setAdjustId(AdManager.getInstance().getAdjustId());
        builder.setChannel(AdManager.getInstance().getChannel());
        // build() returns the request body as a JsonObject, so properties added to it afterwards
        // are sent with the request.
        JsonObject body = builder.build();
        // The config for this test device is expected to ban admob and no other partner.
        body.addProperty("deviceModel", "testrule-1-device");
        // The succeeded flag and errorMessage are not read; the result depends only on what json
        // contains.
        loader.loadConfig(body, new ConfigLoadCallback() {
            @Override
            public void onConfigLoaded(JsonObject json, boolean succeeded, String errorMessage) {
                try {
                    JsonArray partnerArray = json.getAsJsonArray("partners");
                    // Partners are checked in array order, and the first decisive entry ends the
                    // test. An admob entry without a true ban is skipped. Any other partner with a
                    // "banned" key fails the test, even if the value is false.
                    for (int i = 0; i < partnerArray.size(); i++) {
                        JsonObject partnerObj = partnerArray.get(i).getAsJsonObject();
                        String name = partnerObj.get("name").getAsString();
                        if ("admob".equals(name)) {
                            if (partnerObj.has("banned") && partnerObj.get("banned").getAsBoolean()) {
                                report("admob disable rule", true, "admob is banned");
                                return;
                            }
                        } else {
                            if (partnerObj.has("banned")) {
                                report("admob disable rule", false, String.format("Unexpected partner %s is banned", partnerObj.get("name").getAsString()));
                                return;
                            }
                        }
                    }
                    // Reached when no entry decided the result, including an empty partners array.
                    report("admob disable rule", false, String.format("admob is not banned"));
                } catch (Exception e) {
                    report("admob disable rule", false, e.getLocalizedMessage());
                }
            }
        });
    }
}
