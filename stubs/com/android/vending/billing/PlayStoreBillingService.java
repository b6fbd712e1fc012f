/*
 * Stand-in for the Play Store's in-app billing service (the device's part, not the app's): a
 * Binder that serves the IInAppBillingService calls by transaction code from a catalogue that a
 * test or run defines. Version 3 "inapp" is supported. It answers unpaid: the purchase screen ends
 * in a user cancel unless the test's own pay() call paid that product; a paid product is owned
 * until it is consumed. It is not attached as a local interface, so calls arrive through transact.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBillingService extends Binder {
    public static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";

    private final Context context;
    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    /** Owned products: product id to purchase data. */
    private final Map<String, String> owned = new LinkedHashMap<>();
    private final Set<String> paid = new HashSet<>();
    private int requests;

    public PlayStoreBillingService(Context context) {
        this.context = context;
    }

    public synchronized void addProduct(String productId, String title, long priceMicros) throws JSONException {
        catalogue.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
                .put("title", title).put("description", title)
                .put("price", String.format("¥%d", priceMicros / 1000000)).put("price_amount_micros", priceMicros));
    }

    /** The test's own call: the user pays the next purchase of this product. */
    public synchronized void pay(String productId) {
        paid.add(productId);
    }

    /** The purchase screen that a buy intent opened ends: its result code and data. */
    public synchronized Instrumentation.ActivityResult purchaseScreen(Intent screen) throws JSONException {
        String productId = screen.getStringExtra("productId");
        Intent data = new Intent();
        if (!paid.remove(productId)) {
            data.putExtra("RESPONSE_CODE", 1);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        String purchase = new JSONObject().put("orderId", "GPA.0000-" + (++requests))
                .put("productId", productId).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("developerPayload", screen.getStringExtra("developerPayload"))
                .put("purchaseToken", UUID.randomUUID().toString()).toString();
        owned.put(productId, purchase);
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", purchase);
        data.putExtra("INAPP_DATA_SIGNATURE", sign(purchase));
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    /**
     * The signature here is a SHA-256 digest of the purchase data in Base64, whereas the Play
     * Store signs purchase data with RSA under the developer's key, so a check against the app's
     * public key fails.
     */
    private static String sign(String purchase) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(purchase.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < IInAppBillingService.Stub.TRANSACTION_isBillingSupported || code > IInAppBillingService.Stub.TRANSACTION_consumePurchase) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(IInAppBillingService.Stub.DESCRIPTOR);
        int apiVersion = data.readInt();
        data.readString(); // package name
        String third = data.readString();
        Bundle answer = new Bundle();
        try {
            switch (code) {
                case IInAppBillingService.Stub.TRANSACTION_isBillingSupported:
                    reply.writeNoException();
                    // Only "inapp" at version 3 answers 0 here, whereas the Play Store also
                    // supports "subs".
                    reply.writeInt(apiVersion == 3 && "inapp".equals(third) ? 0 : 3);
                    return true;
                case IInAppBillingService.Stub.TRANSACTION_getSkuDetails:
                    ArrayList<String> details = new ArrayList<>();
                    if (data.readInt() != 0) {
                        for (String id : Bundle.CREATOR.createFromParcel(data).getStringArrayList("ITEM_ID_LIST")) {
                            if (catalogue.containsKey(id)) {
                                details.add(catalogue.get(id).toString());
                            }
                        }
                    }
                    answer.putInt("RESPONSE_CODE", 0);
                    answer.putStringArrayList("DETAILS_LIST", details);
                    break;
                case IInAppBillingService.Stub.TRANSACTION_getBuyIntent:
                    data.readString(); // type
                    String payload = data.readString();
                    int response = !catalogue.containsKey(third) ? 4 : owned.containsKey(third) ? 7 : 0;
                    answer.putInt("RESPONSE_CODE", response);
                    if (response == 0) {
                        Intent screen = new Intent(ACTION_BUY).putExtra("productId", third).putExtra("developerPayload", payload);
                        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, ++requests, screen, PendingIntent.FLAG_IMMUTABLE));
                    }
                    break;
                case IInAppBillingService.Stub.TRANSACTION_getPurchases:
                    // Every owned product is returned whatever type is asked for, and no
                    // continuation token is given, whereas the Play Store returns only purchases
                    // of the requested type and may split long lists.
                    ArrayList<String> purchases = new ArrayList<>(owned.values());
                    ArrayList<String> signatures = new ArrayList<>();
                    for (String purchase : purchases) {
                        signatures.add(sign(purchase));
                    }
                    answer.putInt("RESPONSE_CODE", 0);
                    answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
                    answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
                    answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                    break;
                default: // consumePurchase
                    int consumed = 8;
                    for (Map.Entry<String, String> purchase : owned.entrySet()) {
                        if (new JSONObject(purchase.getValue()).getString("purchaseToken").equals(third)) {
                            owned.remove(purchase.getKey());
                            consumed = 0;
                            break;
                        }
                    }
                    reply.writeNoException();
                    reply.writeInt(consumed);
                    return true;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        reply.writeNoException();
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }
}
