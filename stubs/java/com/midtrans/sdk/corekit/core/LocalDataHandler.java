/*
 * Stand-in for the payment gateway SDK (billing), which is not rebuilt: it answers unpaid.
 * Objects kept for the payment screens, by key, for the life of the process.
 */
package com.midtrans.sdk.corekit.core;

import java.util.HashMap;
import java.util.Map;

public final class LocalDataHandler {

    private static final Map<String, Object> objects = new HashMap<>();

    private LocalDataHandler() {
    }

    public static synchronized void saveObject(String key, Object object) {
        objects.put(key, object);
    }
}
