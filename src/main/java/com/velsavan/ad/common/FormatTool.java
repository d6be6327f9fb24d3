package com.velsavan.ad.common;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Number and time formats used in the ad logs.
 */
public class FormatTool {
    /**
     * Two decimals, e.g. 1.5 gives "1.50".
     */
    public static final DecimalFormat towPointFormat = new DecimalFormat("0.00");

    /**
     * Epoch milliseconds as local "yyyy-MM-dd HH:mm:ss"; 0 (never set) gives "-".
     */
    public static String formatDate(long millis) {
        if (millis <= 0) {
            return "-";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
