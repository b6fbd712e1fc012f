/*
 * Bridges native code and BillingUtil through a singleton that is also BillingUtil's result
 * listener. Each static entry point stores a native callback pointer and forwards the request.
 * Each end* callback turns lists into arrays and hands them, with the stored pointer, to a native
 * method. The retry and lock flags are read from and written to native storage. initWapper must
 * run before initBilling, and setActivity before purchaseItem, because those stored fields are
 * passed on as they are.
 */
package billing;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import billing.BillingUtil.BillingResultListener;
import billing.BillingUtil.PurchasedData;

import java.util.ArrayList;

public class JNIWrapper implements BillingResultListener {
	private static final JNIWrapper wrapper = new JNIWrapper();
	private Application appContext;
	private Handler handler;
	private int intentRequestCode;
	private Activity currentActivity;
	/**
	 * Only one pointer is kept: each request overwrites it, and every callback uses whatever value
	 * is stored when it fires.
	 */
	private long billingCallBackPointer;
	/**
	 * Token of the latest consumePurchase call. It is echoed in consumePurchaseCallBack because
	 * endConsumeItem receives only a code.
	 */
	private String token;

	private final static JNIWrapper getInstance() {
		return JNIWrapper.wrapper;
	}

	public static void initWapper(Application application, Handler handler, int reqCode) {
		getInstance().appContext = application;
		getInstance().handler = handler;
		getInstance().intentRequestCode = reqCode;
	}

	public static void setActivity(Activity activity) {
		getInstance().currentActivity = activity;
	}

	public static void initBilling(long callBackPointer, boolean printLog) {
		getInstance().billingCallBackPointer = callBackPointer;
		// The singleton itself is registered as BillingUtil's listener.
		BillingUtil.getInstance().initBilling(getInstance().appContext, getInstance().handler, getInstance(), getInstance().intentRequestCode, printLog);
	}

	public static void purchaseItem(String productId, String extraData, long callBackPointer) {
		getInstance().billingCallBackPointer = callBackPointer;
		// extraData becomes the purchase's developer payload.
		BillingUtil.getInstance().purchaseItem(getInstance().currentActivity, productId, extraData);
	}

	public static void consumePurchase(String token, long callBackPointer) {
		getInstance().billingCallBackPointer = callBackPointer;
		getInstance().token = token;
		BillingUtil.getInstance().consumePurchase(token);
	}

	public static void getPurchseList(String extraData, long callBackPointer) {
		getInstance().billingCallBackPointer = callBackPointer;
		// extraData is the '&'-joined product ID list. The call is synchronous, so
		// notifyBillingList fires before it returns.
		BillingUtil.getInstance().getPurchseList(extraData);
	}

	public static void checkUnknownTransaction(long callBackPointer) {
		getInstance().billingCallBackPointer = callBackPointer;
		BillingUtil.getInstance().checkUnknownTransaction();
	}

	public static native void initBillingCallBack(int resultStatus, PurchasedData[] purchasedItems, long callBackPointer);

	public static native void purchaseItemCallBack(int responseCode, PurchasedData purchasedItem, long callBackPointer);

	public static native void consumePurchaseCallBack(int resultStatus, String purchaseToken, long callBackPointer);

	public static native void notifyBillingList(int responseCode, PurchasedData[] purchasedDatas, long callBackPointer);

	public static native void checkUnknownTransactionCallBack(int resultStatus, PurchasedData[] purchasedItems, long callBackPointer);

	// コールバック（Java　→　JNI）
	@Override
	public void endInit(int resultStatus, ArrayList<PurchasedData> purchasedItems) {
		// toArray fills an array of matching size in place, so empty lists give empty arrays.
		PurchasedData[] purchasedItemsArray = new PurchasedData[purchasedItems.size()];
		purchasedItems.toArray(purchasedItemsArray);
		JNIWrapper.initBillingCallBack(resultStatus, purchasedItemsArray, billingCallBackPointer);
	}

	@Override
	public void endPurchasedItem(int responseCode, PurchasedData purchasedItem) {
		// purchasedItem is null when purchaseItem failed before the buy flow started.
		JNIWrapper.purchaseItemCallBack(responseCode, purchasedItem, billingCallBackPointer);
	}

	@Override
	public void endCheckUnknownTransaction(int resultStatus, ArrayList<PurchasedData> purchasedItems) {
		PurchasedData[] purchasedItemsArray = new PurchasedData[purchasedItems.size()];
		purchasedItems.toArray(purchasedItemsArray);
		JNIWrapper.checkUnknownTransactionCallBack(resultStatus, purchasedItemsArray, billingCallBackPointer);
	}

	@Override
	public void endConsumeItem(int responseCode) {
		JNIWrapper.consumePurchaseCallBack(responseCode, token, billingCallBackPointer);
	}

	@Override
	public void notifyBillintList(int responseCode, ArrayList<PurchasedData> purchasedDatas) {
		PurchasedData[] purchasedDataArray = new PurchasedData[purchasedDatas.size()];
		purchasedDatas.toArray(purchasedDataArray);
		JNIWrapper.notifyBillingList(responseCode, purchasedDataArray, billingCallBackPointer);
	}

	/**
	 * The three flag methods below read and write native storage for the listener's flag methods.
	 */
	public static native boolean isJNIRetryFlag();

	public static native boolean isJNILockFlag();

	public static native void setJNIUserDefaultData(boolean isPurchaseRetry, boolean isPurchaseLock);

	@Override
	public boolean isPurchaseRetryFlag() {
		return isJNIRetryFlag();
	}

	@Override
	public boolean isPurchaseLockFlag() {
		return isJNILockFlag();
	}

	@Override
	public void setUserDefaultData(boolean isPurchaseRetry, boolean isPurchaseLock) {
		setJNIUserDefaultData(isPurchaseRetry, isPurchaseLock);
	}
}
