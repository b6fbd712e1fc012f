/*
 * Wraps the in-app billing service behind one process-wide singleton. initBilling stores the
 * application, a Handler, a result listener and an activity request code, then binds the service,
 * and onServiceConnected checks support and reports through endInit. Purchase, pending-purchase
 * checks and consumption are posted to the Handler, call the bound service and report each outcome
 * through one BillingResultListener method, while getPurchseList runs on the caller's thread. A
 * purchase ends in onActivityResult, which the host activity must forward. Retry and lock flags
 * are stored by the listener and are read and rewritten here to steer later results.
 */
package billing;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class BillingUtil implements ServiceConnection {
	// ResponseCodeの種類
	public static final int RESULT_OK = 0; // 成功した場合のレスポンス
	public static final int RESULT_USER_CANCELED = 1; // ユーザが支払いのキャンセルを決定した場合
	public static final int RESULT_NETWORK_ERROR = 2; // ネットワーク障害か、リクエストに失敗した場合
	public static final int RESULT_BILLING_UNAVAILABLE = 3; // 指定された in-app 請求
															// API のバージョンがデバイスでサポートされていない場合
	public static final int RESULT_ITEM_UNAVAILABLE = 4; // 要求された商品が IAB
															// 商品としてアプリケーションに提供されていない場合
	public static final int RESULT_DEVELOPER_ERROR = 5; // in-app 請求
														// API へのリクエストで無効な引数が使用された場合
	public static final int RESULT_ERROR = 6; // Google Play
												// で、リクエストの処理中に不特定の重大エラーが発生した場合
	public static final int RESULT_ITEM_ALREADY_OWNED = 7; // ユーザーがすでにアイテムを所有しているので、アプリが同じアイテムの再購入を試みた場合
	public static final int RESULT_ITEM_NOT_OWNED = 8; // ユーザーが現時点ではアイテムを所有していないため、アプリがアイテムの消費を試みた場合
	/**
	 * Negative codes are set only by this class. -1 is also the getInt fallback when a reply
	 * bundle lacks RESPONSE_CODE, so a missing code reads as ERROR_UNKNOWN.
	 */
	public static final int ERROR_UNKNOWN = -1; // 一般的なエラー
	public static final int ERROR_REMOTE_EXCEPTION = -2; // 課金サービスとの通信エラー
	public static final int ERROR_SEND_INTENT_EXCEPTION = -3; // 端末側のエラー
	/**
	 * Local code (10) that the service never sends; checkUnknownTransaction reports it when the
	 * listener's retry flag is on.
	 */
	public static final int RESULT_PURCHASE_RETRY = 0xA; // 購入に失敗したためリトライを促す

	/**
	 * Gates every debug output here: printLog, printBundle and printStackTrace all check it.
	 */
	private boolean printLog;
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String BUY_INTENT = "BUY_INTENT";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	/**
	 * This list and INAPP_DATA_SIGNATURE_LIST are parallel: the signature at index i belongs to
	 * the purchase data at index i.
	 */
	public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	/**
	 * Eagerly built singleton; the state set by initBilling is shared by every caller of
	 * getInstance.
	 */
	private static final BillingUtil billing = new BillingUtil();

	/**
	 * Passed to startIntentSenderForResult and compared in onActivityResult to recognise the
	 * purchase result among other activity results.
	 */
	private int intentRequestCode;
	/**
	 * Null until onServiceConnected and again after a disconnect or unbind; bindBillingService
	 * binds only while it is null.
	 */
	private IInAppBillingService iabService;
	private Application appContext;
	private Handler handler;
	/**
	 * Package-private so ConsumePurchaseTask can report through it.
	 */
	BillingResultListener resultListener;
	/**
	 * True only between onServiceConnected and a disconnect or unbind; unbindService is called
	 * only while it is set.
	 */
	private boolean isServiceBindFlg = false;

	public static final BillingUtil getInstance() {
		return billing;
	}

	//===============================================================
	// 初期化処理
	//===============================================================
	public synchronized void initBilling(Application application, Handler handler, BillingResultListener listener,
			int intentRequestCode, boolean printLog) {
		// Fields are set before binding because bindBillingService may call endInit at once, and
		// onServiceConnected later uses appContext and resultListener.
		this.printLog = printLog;
		appContext = application;
		this.handler = handler;
		resultListener = listener;
		this.intentRequestCode = intentRequestCode;
		bindBillingService();
	}

	/**
	 * Reports through endInit right away when no bind is made: RESULT_OK with an empty list if
	 * already connected, ERROR_UNKNOWN if nothing answers the bind intent. Otherwise endInit comes
	 * later from onServiceConnected.
	 */
	private void bindBillingService() {
		// サービスに接続する
		if (isBillingAvailable(appContext)) {
			if (iabService == null) {

				Intent serviceIntent = new Intent(BillingUtil.getBindIntentName());
				// bindService needs an explicit intent; naming the store package supplies it.
				serviceIntent.setPackage("com.android.vending");

				appContext.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
				// BillingUtilのonServiceConnected/onServiceDisconnectedを呼びます。
			} else {
				ArrayList<PurchasedData> purchasedData = new ArrayList<PurchasedData>();
				resultListener.endInit(RESULT_OK, purchasedData);
			}
		} else {
			ArrayList<PurchasedData> purchasedData = new ArrayList<PurchasedData>();
			resultListener.endInit(ERROR_UNKNOWN, purchasedData);
		}
	}

	/**
	 * The argument is not used; the context stored by initBilling is unbound. Clearing iabService
	 * first makes later calls see no connection.
	 */
	public synchronized void unbindBillingService(Application application) {
		printLog("unbindBillingService");
		if (appContext != null && isServiceBindFlg == true) {
			iabService = null;
			isServiceBindFlg = false;
			appContext.unbindService(this);
		}
	}

	//===============================================================
	//課金処理を行う
	//===============================================================
	public synchronized void purchaseItem(final Activity activity, final String productId, final String developerPayload) {
		// Only failures are reported here, because a started buy flow continues in the store's UI
		// and is reported from onActivityResult.
		handler.post(new Runnable() {
			@Override
			public void run() {
				int responseCode = purchaseItemSub(activity, productId, developerPayload);

				if (responseCode != BillingUtil.RESULT_OK) {
					resultListener.endPurchasedItem(responseCode, null);
				}
			}
		});
	}

	/**
	 * Returns the service's RESPONSE_CODE or a negative local code. On RESULT_OK it launches the
	 * buy flow with intentRequestCode so onActivityResult can match the result.
	 */
	final int purchaseItemSub(Activity activity, String productId, String developerPayload) {
		int responseCode = -1;

		try {
			Bundle bundle = iabService.getBuyIntent(getPurchaseVersion(), appContext.getPackageName(),
					productId, getPurchaseType(), developerPayload);
			printBundle(bundle);

			// 購入リクエストが成功した場合
			responseCode = bundle.getInt(RESPONSE_CODE, -1);
			if (responseCode == BillingUtil.RESULT_OK) {
				PendingIntent pendingIntent = bundle.getParcelable(BUY_INTENT);

				// startIntentSenderForResultを呼んで、Google Play上で購入処理を開始します。
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), intentRequestCode, new Intent(), 0, 0, 0);
			}
		}
		catch (RemoteException exception) {
			printStackTrace(exception);
			responseCode = BillingUtil.ERROR_REMOTE_EXCEPTION;
		}
		catch (IntentSender.SendIntentException exception) {
			printStackTrace(exception);
			responseCode = BillingUtil.ERROR_SEND_INTENT_EXCEPTION;
		}
		catch (Throwable exception) {
			// Any other failure becomes ERROR_UNKNOWN, such as a null iabService before the
			// service connects or a reply without BUY_INTENT.
			printStackTrace(exception);
			responseCode = BillingUtil.ERROR_UNKNOWN;
		}

		return responseCode;
	}

	//===============================================================
	// 未処理分の課金情報が必要あれば処理する
	//===============================================================
	public synchronized void checkUnknownTransaction() {
		//*** 未処理があれば処理する ***/
		handler.post(new Runnable() {
			// Queries owned items, then the stored flags override the code. Retry wins and yields
			// RESULT_PURCHASE_RETRY. With lock set, no owned items yields
			// RESULT_ITEM_ALREADY_OWNED, while owned items clear the lock and keep the service
			// code.
			@Override
			public void run() {
				ArrayList<PurchasedData> purchasedDatas = new ArrayList<PurchasedData>();
				int responseCode = checkUnknownTransaction(purchasedDatas);

				boolean isPurchaseRetry = resultListener.isPurchaseRetryFlag();
				boolean isPurchaseLock = resultListener.isPurchaseLockFlag();
				printLog("checkUnknownTransaction [isPurchaseRetry:" + isPurchaseRetry + "][isPurchaseLock: " + isPurchaseLock + "]");

				// 再購入フラグが有効なら、リトライを要求する
				if (isPurchaseRetry == true) {
					// The owned-item list is still passed along unchanged.
					responseCode = BillingUtil.RESULT_PURCHASE_RETRY;
				}
				else if (isPurchaseLock == true) {
					// Example: lock on, the service returns 0 with no items, so the listener
					// receives 7 and an empty list and the lock stays set.
					if (purchasedDatas.size() == 0) {
						responseCode = BillingUtil.RESULT_ITEM_ALREADY_OWNED;
					}
					else {
						// ロックを解除する
						resultListener.setUserDefaultData(isPurchaseRetry, false);
					}
				}

				resultListener.endCheckUnknownTransaction(responseCode, purchasedDatas);
			}
		});
	}

	/**
	 * Fills the caller's list, pairing each purchase JSON with the signature at the same index, or
	 * with null where the signature list is shorter. If an exception is thrown partway, entries
	 * added so far stay in the list.
	 */
	final int checkUnknownTransaction(ArrayList<PurchasedData> purchasedDatas) {
		ArrayList<String> failedPurchedDataList;
		ArrayList<String> checkSignatureList;
		int responseCode = -1;

		try {
			// One call with a null continuation token; a continuation token in the reply is not
			// followed.
			Bundle ownedItems = iabService.getPurchases(getPurchaseVersion(), appContext.getPackageName(), getPurchaseType(), null);
			printBundle(ownedItems);

			responseCode = ownedItems.getInt(RESPONSE_CODE, -1);
			if (responseCode == BillingUtil.RESULT_OK) {
				failedPurchedDataList = ownedItems.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
				checkSignatureList = ownedItems.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);

				for (int idx = 0; idx < failedPurchedDataList.size(); idx++) {
					String signature = null;
					if (idx < checkSignatureList.size()) {
						signature = checkSignatureList.get(idx);
					}

					purchasedDatas.add(new PurchasedData(failedPurchedDataList.get(idx), signature));
				}
			}
		}
		catch (RemoteException exception) {
			printStackTrace(exception);
			responseCode = BillingUtil.ERROR_REMOTE_EXCEPTION;
		}
		catch (Throwable exception) {
			printStackTrace(exception);
			responseCode = BillingUtil.ERROR_UNKNOWN;
		}

		return responseCode;
	}

	//===============================================================
	// 消費
	//===============================================================
	public synchronized void consumePurchase(final String token) {
		// The task runs the service call on the Handler's thread and reports through
		// endConsumeItem.
		ConsumePurchaseTask task = new ConsumePurchaseTask(this, token);
		handler.post(task);
	}

	/**
	 * Returns the service's code as is. The finally block clears both the retry and lock flags
	 * whether consumption succeeded, failed or threw.
	 */
	final int consumePurchaseSub(String token) {
		int responseCode = -1;

		try {
			responseCode = iabService.consumePurchase(getPurchaseVersion(), appContext.getPackageName(), token);
			// 購入が終了した事をGooglePlay側に返し商品を消費する
		}
		catch (RemoteException exception) {
			printStackTrace(exception);
			responseCode = BillingUtil.ERROR_REMOTE_EXCEPTION;
		}
		catch (Throwable exception) {
			printStackTrace(exception);
			responseCode = BillingUtil.ERROR_UNKNOWN;
		}
		finally //最後に実行
		{
			// 結果にかかわらずリトライとロックのフラグを解除する
			resultListener.setUserDefaultData(false, false);
		}
		return responseCode;
	}

	//===============================================================
	// 商品情報のリストを取得する
	//===============================================================
	public synchronized void getPurchseList(String extraData) {
		// Runs on the caller's thread, unlike the other requests. extraData holds product IDs
		// joined by '&'. Splitting with limit 0 drops trailing empty strings, so "a&b&" gives [a,
		// b], while "" gives one empty ID.
		ArrayList<String> itemIdList = new ArrayList<String>();
		int items = 0, itemLen = 0;
		String[] itemIDs = extraData.split("&", 0);
		for (items = 0, itemLen = itemIDs.length; items < itemLen; items++) {
			itemIdList.add(itemIDs[items]);
		}

		Bundle skuList = new Bundle();
		skuList.putStringArrayList("ITEM_ID_LIST", itemIdList);
		ArrayList<PurchasedData> purchasedDatas = new ArrayList<PurchasedData>();

		int responseCode = -1;
		try {
			Bundle purchasedBundle = iabService.getSkuDetails(getPurchaseVersion(), appContext.getPackageName(), getPurchaseType(), skuList);
			printLog("getPurchaseList");
			printBundle(purchasedBundle);

			responseCode = purchasedBundle.getInt(RESPONSE_CODE, -1);
			purchasedDatas.clear();

			if (responseCode == BillingUtil.RESULT_OK) {
				ArrayList<String> details = purchasedBundle.getStringArrayList("DETAILS_LIST");
				for (String detail : details) {
					// Each entry is product-details JSON, not a purchase, wrapped with an empty
					// signature. getTitle, getDescription and getPrice read it.
					purchasedDatas.add(new PurchasedData(detail, ""));
				}
			}
		}
		catch (DeadObjectException e) {
			purchasedDatas.clear();
			printStackTrace(e);

			// Dropping the binding after a dead binder makes the next initBilling bind again
			// instead of reusing the stale interface.
			unbindBillingService(appContext);
			responseCode = BillingUtil.ERROR_UNKNOWN;
		}
		catch (RemoteException e) {
			purchasedDatas.clear();
			printStackTrace(e);
			responseCode = BillingUtil.ERROR_UNKNOWN;
		}
		catch (Exception e) {
			purchasedDatas.clear();
			printStackTrace(e);
			responseCode = BillingUtil.ERROR_UNKNOWN;
		}
		// After any caught failure the list is empty.
		resultListener.notifyBillintList(responseCode, purchasedDatas);
	}

	/**
	 * Returns false without side effects for request codes it did not issue, so the host can
	 * handle them. Otherwise it reports to endPurchasedItem and returns true.
	 */
	public synchronized boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = true;
		printLog("[requestCode:" + requestCode + "][intentRequestCode: " + intentRequestCode + "]");
		if (requestCode != intentRequestCode) {
			handled = false;
			return handled;
		}

		printLog("[resultCode:" + resultCode + "][data: " + data + "]");

		// Dataの中からINAPP_PURCHASE_DATAとINAPP_DATA_SIGNATUREを取得する
		int responseCode = -1;
		Bundle bundle = null;
		// Without data, responseCode stays -1 (ERROR_UNKNOWN).
		if (data != null) {
			bundle = data.getExtras();
			printBundle(bundle);

			responseCode = bundle.getInt(BillingUtil.RESPONSE_CODE, -1);

		}

		// リトライとロックのフラグを取得
		boolean isPurchaseRetry = false;
		boolean isPurchaseLock = false;
		if (resultListener != null) {
			isPurchaseRetry = resultListener.isPurchaseRetryFlag();
			isPurchaseLock = resultListener.isPurchaseLockFlag();
		}
		// Stored flags override the reply's code: retry forces RESULT_NETWORK_ERROR and lock
		// forces RESULT_ERROR, and the switch below treats these like service results. Example:
		// retry set and the flow canceled gives code 2, the network case keeps retry on, and the
		// listener receives 2.
		if (isPurchaseRetry == true) {
			responseCode = BillingUtil.RESULT_NETWORK_ERROR;
		}
		else if (isPurchaseLock == true) {
			responseCode = BillingUtil.RESULT_ERROR;
		}

		String purchasedData = "";
		String signature = "";
		switch (resultCode) {
			case Activity.RESULT_OK:
				// Purchase data and signature are read only on success with RESULT_OK. A flag
				// override leaves them empty, but both flags are still cleared.
				if (responseCode == BillingUtil.RESULT_OK) {
					purchasedData = bundle.getString(BillingUtil.INAPP_PURCHASE_DATA);
					signature = bundle.getString(BillingUtil.INAPP_DATA_SIGNATURE);
				}
				// リトライやロックを解除する
				if (resultListener != null) {
					printLog("RESULT_USER_CANCELED [isPurchaseRetry:" + isPurchaseRetry + "][isPurchaseLock: " + isPurchaseLock + "]");
					resultListener.setUserDefaultData(false, false);
				}
				break;
			case Activity.RESULT_CANCELED:
				// On cancel the code sets the next flag state. User cancel clears both flags,
				// network error sets retry, and developer, billing or item errors clear both and
				// are reported as user cancel. RESULT_ERROR or ALREADY_OWNED sets lock.
				switch (responseCode) {
					case BillingUtil.RESULT_USER_CANCELED:
						// ユーザーキャンセルの場合リトライやロックをかけない
						if (resultListener != null) {
							printLog("RESULT_USER_CANCELED [isPurchaseRetry:" + isPurchaseRetry + "][isPurchaseLock: " + isPurchaseLock + "]");
							resultListener.setUserDefaultData(false, false);
						}
						break;
					case BillingUtil.RESULT_NETWORK_ERROR:
						if (resultListener != null) {
							printLog("RESULT_NETWORK_ERROR [isPurchaseRetry:" + isPurchaseRetry + "][isPurchaseLock: " + isPurchaseLock + "]");
							resultListener.setUserDefaultData(true, false);
						}
						break;
					case BillingUtil.RESULT_DEVELOPER_ERROR:
					case BillingUtil.RESULT_BILLING_UNAVAILABLE:
					case BillingUtil.RESULT_ITEM_UNAVAILABLE:
						// ユーザーキャンセルと同じ処理を実施する
						if (resultListener != null) {
							printLog("RESULT_USER_CANCELED [isPurchaseRetry:" + isPurchaseRetry + "][isPurchaseLock: " + isPurchaseLock + "]");
							resultListener.setUserDefaultData(false, false);
						}
						responseCode = BillingUtil.RESULT_USER_CANCELED;
						break;
					case BillingUtil.RESULT_ERROR:
					case BillingUtil.RESULT_ITEM_ALREADY_OWNED:
						if (resultListener != null) {
							printLog("RESULT_ERROR [isPurchaseRetry:" + isPurchaseRetry + "][isPurchaseLock: " + isPurchaseLock + "]");
							resultListener.setUserDefaultData(false, true);
						}
						break;
					// Other codes, including -1, leave the flags unchanged.
					default:
						break;
				}

				break;

			// Result codes other than OK and CANCELED leave the flags and the code untouched.
			default:
				break;
		}

		if (purchasedData != null) {
			printLog(purchasedData);
		}
		printLog("responseCode:" + responseCode);

		// A PurchasedData is built even when nothing was read. An empty JSON string fails to
		// parse, so its purchasedDataJsonObj is null and its getters return defaults.
		PurchasedData purchasedData2 = new PurchasedData(purchasedData, signature);
		resultListener.endPurchasedItem(responseCode, purchasedData2);

		return handled;
	}

	/**
	 * Billing API version passed to every service call.
	 */
	private static final int getPurchaseVersion() {
		return 3;
	}

	/**
	 * Every request here uses this single item type.
	 */
	private static final String getPurchaseType() {
		return "inapp";
	}

	private static final String getBindIntentName() {
		return "com.android.vending.billing.InAppBillingService.BIND";
	}

	/**
	 * Maps Base64 to the URL-safe alphabet by swapping '+' for '-' and '/' for '_'. Padding '=' is
	 * kept, e.g. "a+b/=" becomes "a-b_=".
	 */
	private static final String convertBase64ToBase64UrlEncode(String base64) {
		return base64.replace("+", "-").replace("/", "_");
	}

	/**
	 * True when some installed service answers the bind intent. Checked before binding, so a
	 * device without one gets ERROR_UNKNOWN instead of a bind attempt.
	 */
	private static boolean isBillingAvailable(Context context) {
		return context.getPackageManager().queryIntentServices(new Intent(BillingUtil.getBindIntentName()), 0).size() > 0;
	}

	/**
	 * Uses the package name as the log tag, so it relies on appContext from initBilling. A null
	 * message is logged as "null".
	 */
	final void printLog(String log) {
		if (printLog == true) {
			if (log != null) {
				Log.d(appContext.getPackageName(), log);
			}
			else {
				Log.d(appContext.getPackageName(), "null");
			}
		}
	}

	/**
	 * Logs each "key,value" pair and returns them joined with CRLF, or an empty string when
	 * logging is off.
	 */
	private final String printBundle(Bundle bundle) {
		if (printLog == true) {
			String output = "";
			Set<String> keyset = bundle.keySet();
			for (Iterator<String> iterator = keyset.iterator(); iterator.hasNext();) {
				String key = iterator.next();
				String message = key + "," + bundle.get(key);
				printLog(message);
				output += message + "\r\n";
			}

			return output;
		}

		return "";
	}

	private final void printStackTrace(Throwable throwable) {
		if (printLog == true) {
			throwable.printStackTrace();
		}
	}

	//===============================================================
	//初期化処理　取得系
	//===============================================================

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Sets the bound flag, wraps the binder, checks support for version 3 with the single item
		// type, and reports that code to endInit with an empty list. 0 means supported.
		printLog("onServiceConnected");
		// 起動成功
		isServiceBindFlg = true;
		iabService = IInAppBillingService.Stub.asInterface(service);
		// 課金APIのバージョン3がサポートされているか確認する（0で成功）
		int responseCode = -1;
		try {

			responseCode = iabService.isBillingSupported(getPurchaseVersion(), appContext.getPackageName(), getPurchaseType());
		}
		catch (RemoteException exception) {
			printStackTrace(exception);
			responseCode = BillingUtil.ERROR_REMOTE_EXCEPTION;
		}
		catch (Throwable exception) {
			printStackTrace(exception);
			responseCode = BillingUtil.ERROR_UNKNOWN;
		}

		ArrayList<PurchasedData> purchasedData = new ArrayList<PurchasedData>();
		resultListener.endInit(responseCode, purchasedData);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clears the interface so the next initBilling binds again; no listener callback is made.
		iabService = null;
		isServiceBindFlg = false;
	}

	/**
	 * Receives BillingUtil's results and stores the retry and lock flags between calls.
	 * setUserDefaultData always writes both flags together.
	 */
	public interface BillingResultListener {

		public boolean isPurchaseRetryFlag();

		public boolean isPurchaseLockFlag();

		public void setUserDefaultData(boolean isPurchaseRetry, boolean isPurchaseLock);

		public void endInit(int resultStatus, ArrayList<PurchasedData> purchasedItems);

		public void endPurchasedItem(int responseCode, PurchasedData purchasedItem);

		public void endCheckUnknownTransaction(int resultStatus, ArrayList<PurchasedData> purchasedItems);

		public void endConsumeItem(int responseCode);

		public void notifyBillintList(int responseCode, ArrayList<PurchasedData> purchasedDatas);
	}

	/**
	 * Holds a raw JSON string and its signature. The JSON is parsed once in the constructor, and
	 * the getters return defaults when parsing failed or a key is missing or has the wrong type.
	 */
	public static class PurchasedData {
		private String purchasedData;
		private String signature;
		public JSONObject purchasedDataJsonObj;

		public PurchasedData(String purchasedData, String signature) {
			this.purchasedData = purchasedData;
			// A null signature leaves the field null.
			if (signature != null) {
				this.signature = signature;
			}

			try {
				purchasedDataJsonObj = new JSONObject(purchasedData);
			}
			catch (JSONException e) {
				purchasedDataJsonObj = null;
			}
		}

		private String getStringFromJson(String key, String defaultValue) {
			String value;
			try {
				value = purchasedDataJsonObj != null ? purchasedDataJsonObj.getString(key) : defaultValue;
			}
			catch (JSONException e) {
				value = defaultValue;
			}
			return value;
		}

		private long getLongFromJson(String key, long defaultValue) {
			long value;
			try {
				value = purchasedDataJsonObj != null ? purchasedDataJsonObj.getLong(key) : defaultValue;
			}
			catch (JSONException e) {
				value = defaultValue;
			}
			return value;
		}

		private int getIntFromJson(String key, int defaultValue) {
			int value;
			try {
				value = purchasedDataJsonObj != null ? purchasedDataJsonObj.getInt(key) : defaultValue;

			}
			catch (JSONException e) {
				value = defaultValue;
			}
			return value;
		}

		public String getDescription() {
			return getStringFromJson("description", "");
		}

		public String getDeveloperPayload() {
			return getStringFromJson("developerPayload", "");
		}

		public String getOrderId() {
			return getStringFromJson("orderId", "");
		}

		public String getPrice() {
			// Integer division by one million drops the fraction: 1990000 micros gives "1".
			return String.valueOf(getLongFromJson("price_amount_micros", 00) / 1000000);
		}

		public String getProductId() {
			return getStringFromJson("productId", "");
		}

		public int getPurchaseState() {
			return getIntFromJson("purchaseState", 0);
		}

		public long getPurchaseTime() {
			return getLongFromJson("purchaseTime", 0);
		}

		public String getPurchasedData() {
			return purchasedData;
		}

		public String getSignature() {
			return signature;
		}

		public String getTitle() {
			return getStringFromJson("title", "");
		}

		public String getToken() {
			return getStringFromJson("purchaseToken", "");
		}

	}
}
