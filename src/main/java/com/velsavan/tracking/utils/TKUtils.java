/*
 * Keeps the fixed list of standard tracking event names from TKConstants, in the order declared,
 * and hands the same read-only list to every caller.
 */
package com.velsavan.tracking.utils;

import com.velsavan.tracking.TKConstants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TKUtils {
    /**
     * Callers get this very list, so an add or remove throws UnsupportedOperationException instead
     * of changing it for everyone. Its order is the order of the test screen's standard section.
     */
    private static final List<String> STANDARD_EVENTS = Collections.unmodifiableList(Arrays.asList(
            TKConstants.ZENTRACKING_EVENT_STANDARD_PURCHASE,
            TKConstants.ZENTRACKING_EVENT_STANDARD_LEVEL_ACHIEVED,
            TKConstants.ZENTRACKING_EVENT_STANDARD_UNLOCK_ACHIEVEMENT,
            TKConstants.ZENTRACKING_EVENT_STANDARD_TUTORIAL_BEGIN,
            TKConstants.ZENTRACKING_EVENT_STANDARD_TUTORIAL_COMPLETE,
            TKConstants.ZENTRACKING_EVENT_STANDARD_AD_IMPRESSION,
            TKConstants.ZENTRACKING_EVENT_STANDARD_AD_CLICK));

    /** The names the dispatcher handles as standard events. */
    public static List<String> getAllStandardEvents() {
        return STANDARD_EVENTS;
    }
}
