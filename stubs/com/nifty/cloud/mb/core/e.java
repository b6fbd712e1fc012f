/*
 * Stand-in for the push backend's SDK entry point (obfuscated names kept as the app calls them):
 * a(context, applicationKey, clientKey) initializes it. The backend itself is a small in-memory
 * store that lives as long as the process, as a server outlives the app's data.
 */
package com.nifty.cloud.mb.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class e {
    static Context context;
    static String applicationKey;
    static String clientKey;
    /** The backend's installations: object id to fields. */
    static final Map<String, Map<String, String>> installations = new LinkedHashMap<>();

    public static void a(Context appContext, String appKey, String cliKey) {
        context = appContext.getApplicationContext();
        applicationKey = appKey;
        clientKey = cliKey;
    }

    static synchronized List<Map<String, String>> find(Map<String, Object> where) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> fields : installations.values()) {
            boolean match = true;
            for (Map.Entry<String, Object> condition : where.entrySet()) {
                match &= String.valueOf(condition.getValue()).equals(fields.get(condition.getKey()));
            }
            if (match) {
                found.add(new LinkedHashMap<>(fields));
            }
        }
        return found;
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
