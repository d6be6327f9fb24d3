package com.velsavan.ad.ui.autotest;

import com.velsavan.ad.ui.rules.AdmobDisableRuleTest;
import com.velsavan.ad.ui.rules.FacebookDisableRuleTest;
import com.velsavan.ad.ui.rules.NormalConfigTest;
import com.velsavan.ad.ui.tests.RuleTestCase;

import java.util.Arrays;
import java.util.List;

/**
 * Checks the config server's partner ban rules: runs the given rule tests, or with null the
 * built-in set (normal config, admob banned for a listed device, old facebook banned).
 */
public class BanPartnerByServerTask {

    public void run(List<RuleTestCase> cases) {
        if (cases == null) {
            cases = Arrays.asList(new NormalConfigTest(), new AdmobDisableRuleTest(), new FacebookDisableRuleTest());
        }
        for (RuleTestCase testCase : cases) {
            testCase.runTest();
        }
    }
}
