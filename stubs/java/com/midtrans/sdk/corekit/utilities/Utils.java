/*
 * Stand-in for the payment gateway SDK (billing), which is not rebuilt: it answers unpaid.
 * Time formatting for payment requests.
 */
package com.midtrans.sdk.corekit.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Utils {

    private Utils() {
    }

    /**
     * The time as "yyyy-MM-dd HH:mm:ss Z", e.g. "2024-05-01 13:45:00 +0700".
     */
    public static String getFormattedTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(new Date(time));
    }
}
