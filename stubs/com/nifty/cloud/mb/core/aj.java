/*
 * Stand-in for the push backend's query (obfuscated name kept): a(key, value) adds an equality
 * condition, a(callback) finds the matching installations and answers on the main looper.
 */
package com.nifty.cloud.mb.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class aj<T extends v> {
    private final Map<String, Object> where = new LinkedHashMap<>();

    public void a(String key, Object value) {
        where.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public void a(final d<T> callback) {
        final List<T> results = new ArrayList<>();
        for (Map<String, String> fields : e.find(where)) {
            results.add((T) new v(fields.get("objectId"), fields.get("deviceToken")));
        }
        e.post(new Runnable() {
            @Override
            public void run() {
                callback.a(results, null);
            }
        });
    }
}
