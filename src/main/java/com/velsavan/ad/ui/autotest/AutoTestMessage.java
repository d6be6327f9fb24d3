/*
 * Immutable value that auto tests post on EventBus to report progress. Its two factory methods are
 * the only way to build one.
 */
package com.velsavan.ad.ui.autotest;

/**
 * Progress of one auto test: started, or finished with its result and a description.
 */
public class AutoTestMessage {
    public enum Type {
        TestStarted,
        TestFinished
    }

    private final Type type;
    private final String testName;
    private final boolean result;
    private final String description;

    private AutoTestMessage(Type type, String testName, boolean result, String description) {
        this.type = type;
        this.testName = testName;
        this.result = result;
        this.description = description;
    }

    public static AutoTestMessage started(String testName) {
        // A started message always carries result false and an empty description, so readers
        // should check getType before trusting getResult.
        return new AutoTestMessage(Type.TestStarted, testName, false, "");
    }

    /**
     * True means the test passed; CacheAllAdTask also passes true for a unit that loaded and was
     * then dropped.
     */
    public static AutoTestMessage finished(String testName, boolean result, String description) {
        return new AutoTestMessage(Type.TestFinished, testName, result, description);
    }

    public Type getType() {
        return type;
    }

    public String getTestName() {
        return testName;
    }

    public boolean getResult() {
        return result;
    }

    public String getDescription() {
        return description;
    }
}
