/*
 * Declares the five in-app billing calls and a Binder-based Stub whose asInterface returns either
 * the in-process implementation or a Proxy that sends each call across processes. Every Proxy
 * method builds its request with start, appends any extra arguments, sends it through call, then
 * decodes the reply with readInt or readBundle. call recycles the request parcel and each reader
 * recycles the reply, so every parcel is freed once by whichever helper consumes it last.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The app's copy of the Play Store's in-app billing interface (version 3), written by hand in the
 * layout the AIDL compiler gives it.
 */
public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        /**
         * Written as the interface token at the head of every request, and used as the key for
         * attachInterface and queryLocalInterface, so both sides must use the same string.
         */
        public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        /**
         * Transaction codes are positional: the first method takes FIRST_CALL_TRANSACTION and each
         * following one adds one, so reordering these changes what the other side dispatches.
         */
        public static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_getSkuDetails = IBinder.FIRST_CALL_TRANSACTION + 1;
        public static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
        public static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;
        public static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registering this object under DESCRIPTOR lets asInterface, called in the same
            // process, find it through queryLocalInterface and skip marshalling entirely.
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder living in this process yields the Stub itself here; a remote binder yields
            // null, which falls through to the Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IInAppBillingService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends one synchronous transaction (flags 0) and hands back the reply for the caller
             * to read and recycle; readException rethrows an exception the other side wrote into
             * the reply. On any failure the reply is recycled before rethrowing, and the request
             * is recycled in every case, so callers must not touch data afterwards.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Writes the header every request shares, in the order the service reads it: token,
             * API version, package name, then a third string that is the type, sku or purchase
             * token depending on the call.
             */
            private static Parcel start(int apiVersion, String packageName, String third) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(apiVersion);
                data.writeString(packageName);
                data.writeString(third);
                return data;
            }

            /**
             * Reads the single int result; the finally recycles the reply even when the read
             * throws.
             */
            private static int readInt(Parcel reply) {
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * A bundle result is preceded by an int presence flag: 0 means the service sent null,
             * so null is returned; any other value means a bundle follows.
             */
            private static Bundle readBundle(Parcel reply) {
                try {
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
                return readInt(call(TRANSACTION_isBillingSupported, start(apiVersion, packageName, type)));
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
                Parcel data = start(apiVersion, packageName, type);
                // The same presence-flag convention on the way out: 1 followed by the bundle, or a
                // lone 0 for null.
                if (skusBundle != null) {
                    data.writeInt(1);
                    skusBundle.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                return readBundle(call(TRANSACTION_getSkuDetails, data));
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
                // Here the sku takes the third slot and the type follows it, so the wire order is
                // sku, type, payload, unlike the calls where type comes third.
                Parcel data = start(apiVersion, packageName, sku);
                data.writeString(type);
                data.writeString(developerPayload);
                return readBundle(call(TRANSACTION_getBuyIntent, data));
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
                Parcel data = start(apiVersion, packageName, type);
                data.writeString(continuationToken);
                return readBundle(call(TRANSACTION_getPurchases, data));
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
                return readInt(call(TRANSACTION_consumePurchase, start(apiVersion, packageName, purchaseToken)));
            }
        }
    }
}
