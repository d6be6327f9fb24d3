package com.velsavan.core.ui;

/**
 * A debug-screen action taking two arguments, such as the clicked view and the activity, or the
 * switch and its new state.
 */
public interface ZenCallable<A, B> {
    Object call(A a, B b) throws Exception;
}
