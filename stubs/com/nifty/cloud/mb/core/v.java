/*
 * Stand-in for the push backend's installation (obfuscated names kept): n() the current one,
 * whose object id the device keeps in its own storage; a(senderId, callback) gets the device
 * token, the same for one device and sender; p() saves it to the in-memory backend, which keeps
 * device tokens unique (a new installation with a stored token fails with E409001); k() the
 * device token; o() a query; a() and a(String) the object id.
 */
package com.nifty.cloud.mb.core;

import android.content.SharedPreferences;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class v {
    private static final String STORE = "ncmb_installation";

    private String objectId;
    private String deviceToken;

    v(String objectId, String deviceToken) {
        this.objectId = objectId;
        this.deviceToken = deviceToken;
    }

    private static SharedPreferences local() {
        return e.context.getSharedPreferences(STORE, 0);
    }

    public static v n() {
        return new v(local().getString("objectId", null), null);
    }

    public static aj<v> o() {
        return new aj<v>();
    }

    public void a(String senderId, final b callback) {
        deviceToken = UUID.nameUUIDFromBytes((Build.FINGERPRINT + "/" + e.context.getPackageName() + "/" + senderId).getBytes()).toString();
        e.post(new Runnable() {
            @Override
            public void run() {
                callback.a(null);
            }
        });
    }

    public void p() throws p {
        synchronized (e.class) {
            if (objectId == null) {
                Map<String, Object> sameToken = new LinkedHashMap<>();
                sameToken.put("deviceToken", deviceToken);
                if (!e.find(sameToken).isEmpty()) {
                    throw new p("E409001", "deviceToken is duplicated");
                }
                objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            }
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("objectId", objectId);
            fields.put("deviceToken", deviceToken);
            e.installations.put(objectId, fields);
        }
        local().edit().putString("objectId", objectId).commit();
    }

    public String k() {
        return deviceToken;
    }

    public String a() {
        return objectId;
    }

    public void a(String id) {
        objectId = id;
    }
}
