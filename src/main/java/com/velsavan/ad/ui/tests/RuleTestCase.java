package com.velsavan.ad.ui.tests;

import com.velsavan.ad.ui.autotest.AutoTestMessage;
import com.velsavan.core.LogTool;

import org.greenrobot.eventbus.EventBus;

/**
 * One auto test of the ad debug screen. Its start and result are posted as AutoTestMessage on the
 * default EventBus, where ZenAdAutoTestFragment lists them.
 */
public abstract class RuleTestCase {
    public abstract void runTest();

    protected void start(String name) {
        LogTool.i("ZAD:RuleTestCase ->", "test started: " + name);
        EventBus.getDefault().post(AutoTestMessage.started(name));
    }

    protected void report(String name, boolean ok, String desc) {
        LogTool.i("ZAD:RuleTestCase ->", "test finished: %s %s %s", name, String.valueOf(ok), desc);
        EventBus.getDefault().post(AutoTestMessage.finished(name, ok, desc));
    }
}
