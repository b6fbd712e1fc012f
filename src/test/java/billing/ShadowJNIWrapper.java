/*
 * Stands in for JNIWrapper's native methods under Robolectric: each billing callback is appended,
 * by name and with its arguments, to ShadowGame's shared call log, so tests read the order and
 * values through ShadowGame.of. The retry and lock getters return public static fields that
 * setJNIUserDefaultData writes and that tests also set directly to steer the billing code;
 * GameTest clears both before each test.
 */
package billing;

import billing.BillingUtil.PurchasedData;

import com.elrario.lib.ShadowGame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The game's native side of billing: records each callback and keeps the retry and lock flags. */
@Implements(JNIWrapper.class)
public class ShadowJNIWrapper {
    /**
     * Static, so the value carries across tests in one JVM until GameTest.clearGame resets it to
     * false.
     */
    public static boolean retry;
    public static boolean lock;

    @Implementation
    protected static void initBillingCallBack(int resultStatus, PurchasedData[] purchasedItems, long callBackPointer) {
        ShadowGame.record("initBillingCallBack", resultStatus, purchasedItems, callBackPointer);
    }

    @Implementation
    protected static void purchaseItemCallBack(int responseCode, PurchasedData purchasedItem, long callBackPointer) {
        ShadowGame.record("purchaseItemCallBack", responseCode, purchasedItem, callBackPointer);
    }

    @Implementation
    protected static void consumePurchaseCallBack(int resultStatus, String purchaseToken, long callBackPointer) {
        ShadowGame.record("consumePurchaseCallBack", resultStatus, purchaseToken, callBackPointer);
    }

    @Implementation
    protected static void notifyBillingList(int responseCode, PurchasedData[] purchasedDatas, long callBackPointer) {
        ShadowGame.record("notifyBillingList", responseCode, purchasedDatas, callBackPointer);
    }

    @Implementation
    protected static void checkUnknownTransactionCallBack(int resultStatus, PurchasedData[] purchasedItems, long callBackPointer) {
        ShadowGame.record("checkUnknownTransactionCallBack", resultStatus, purchasedItems, callBackPointer);
    }

    @Implementation
    protected static boolean isJNIRetryFlag() {
        return retry;
    }

    @Implementation
    protected static boolean isJNILockFlag() {
        return lock;
    }

    @Implementation
    protected static void setJNIUserDefaultData(boolean isPurchaseRetry, boolean isPurchaseLock) {
        // The flags are stored before the call is logged, so a later isJNIRetryFlag or
        // isJNILockFlag sees the new values and tests can check both the stored state and the
        // logged arguments.
        retry = isPurchaseRetry;
        lock = isPurchaseLock;
        ShadowGame.record("setJNIUserDefaultData", isPurchaseRetry, isPurchaseLock);
    }
}
