/*
 * Drives the game's billing through JNIWrapper against a PlayStoreBillingService bound in place of
 * the Play Store, and checks outcomes through the callbacks ShadowJNIWrapper records. installStore
 * registers the store's service component and intent filter so the billing bind resolves to the
 * in-memory store, launches the activity, starts billing and idles the looper; every test that
 * needs a store calls it first. buy walks the full purchase screen: the intent sender request, the
 * store's screen, and the result fed back into onActivityResult with request code 10000.
 */
package com.zaldarix.kumapara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import billing.BillingUtil;
import billing.BillingUtil.PurchasedData;
import billing.JNIWrapper;
import billing.ShadowJNIWrapper;

import com.android.vending.billing.PlayStoreBillingService;

import java.util.List;

import org.junit.After;
import org.junit.Test;

public class BillingTest extends GameTest {
    private PlayStoreBillingService store;

    /** The device's Play Store, with two products, and the game's billing started. */
    private void installStore() throws Exception {
        store = new PlayStoreBillingService(app);
        // Prices are in millionths of a unit: productListHasTheKnownProducts expects coin's
        // 240000000 to appear as the price "240".
        store.addProduct("gem", "Gem", 120000000L);
        store.addProduct("coin", "Coin", 240000000L);
        String bind = "com.android.vending.billing.InAppBillingService.BIND";
        ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(bind));
        // Makes a bind for this action in the store's package hand back the store object as its
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(bind).setPackage("com.android.vending"), service, store);
        launch();
        // 5 is the callback pointer, returned as 5L in the third argument of initBillingCallBack.
        JNIWrapper.initBilling(5, false);
        // Lets the service connection and the init callback run on the main looper before the test
        // continues.
        idle();
    }

    @After
    public void unbind() {
        BillingUtil.getInstance().unbindBillingService(app);
    }

    /**
     * Latest argument list for a callback; throws if that callback was never recorded.
     */
    private List<Object> last(String name) {
        List<List<Object>> all = calls(name);
        return all.get(all.size() - 1);
    }

    /** Buys through the purchase screen; returns the callback's purchase. */
    private PurchasedData buy(String productId, boolean pay) throws Exception {
        // Without the store's pay step, buy("gem", false) below gets response code 1 back instead
        // of a purchase.
        if (pay) {
            store.pay(productId);
        }
        JNIWrapper.purchaseItem(productId, "payload-1", 7);
        idle();
        // The purchase flow must start its intent sender with 10000, the same code passed to
        // onActivityResult below.
        assertEquals(10000, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        shadowOf(activity).getLastIntentSenderRequest().send();
        ActivityResult result = store.purchaseScreen(shadowOf(app).getNextStartedActivity());
        activity.onActivityResult(10000, result.getResultCode(), result.getResultData());
        // Argument 0 of purchaseItemCallBack is the response code, 1 the purchase and 2 the
        // pointer 7.
        return (PurchasedData) last("purchaseItemCallBack").get(1);
    }

    @Test
    public void initBindsTheServiceOrAnswersMinusOne() throws Exception {
        launch();
        // No billing service is registered yet, so init answers -1 with the given pointer 4.
        JNIWrapper.initBilling(4, false);
        assertEquals(List.of(-1, 4L), List.of(last("initBillingCallBack").get(0), last("initBillingCallBack").get(2)));
        installStore();
        assertEquals(List.of(0, 5L), List.of(last("initBillingCallBack").get(0), last("initBillingCallBack").get(2)));
        // A fresh store owns nothing, so init reports an empty purchase array.
        assertEquals(0, ((PurchasedData[]) last("initBillingCallBack").get(1)).length);
        // Stopping the activity must unbind BillingUtil's service connection.
        controller.pause().stop();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(BillingUtil.getInstance()));
    }

    @Test
    public void purchaseUnpaidCancelsPaidDelivers() throws Exception {
        installStore();
        buy("gem", false);
        assertEquals(List.of(1, 7L), List.of(last("purchaseItemCallBack").get(0), last("purchaseItemCallBack").get(2)));
        assertEquals(List.of(false, false), last("setJNIUserDefaultData"));

        PurchasedData bought = buy("gem", true);
        assertEquals(0, last("purchaseItemCallBack").get(0));
        assertEquals("gem", bought.getProductId());
        assertEquals("payload-1", bought.getDeveloperPayload());
        assertTrue(bought.getSignature().length() > 0);

        // gem is already owned after the paid buy, so the game gets 7; the unknown "none" gets 4.
        // These are answers 2 and 3 because the two buys came first.
        JNIWrapper.purchaseItem("gem", "", 7);
        JNIWrapper.purchaseItem("none", "", 7);
        idle();
        List<List<Object>> answers = calls("purchaseItemCallBack");
        assertEquals(List.of(7, 4), List.of(answers.get(2).get(0), answers.get(3).get(0)));
    }

    @Test
    public void consumeEndsOwnership() throws Exception {
        installStore();
        String token = buy("coin", true).getToken();
        // retry is set beforehand to show that a successful consume clears both flags.
        ShadowJNIWrapper.retry = true;
        JNIWrapper.consumePurchase(token, 9);
        idle();
        assertEquals(List.of(0, token, 9L), last("consumePurchaseCallBack"));
        assertEquals(List.of(false, false), last("setJNIUserDefaultData"));
        JNIWrapper.consumePurchase(token, 9);
        idle();
        // Consuming the same token again answers 8, and the consumed coin can then be bought anew
        // with purchase state 0.
        assertEquals(8, last("consumePurchaseCallBack").get(0));
        assertEquals(0, buy("coin", true).getPurchaseState());
    }

    @Test
    public void productListHasTheKnownProducts() throws Exception {
        installStore();
        // Ids are joined with '&'; the unknown "none" is dropped, leaving gem then coin in request
        // order, and the callback is checked without idling.
        JNIWrapper.getPurchseList("gem&none&coin", 3);
        PurchasedData[] list = (PurchasedData[]) last("notifyBillingList").get(1);
        assertEquals(List.of(0, 3L), List.of(last("notifyBillingList").get(0), last("notifyBillingList").get(2)));
        assertEquals(List.of("gem", "coin", "Coin"), List.of(list[0].getProductId(), list[1].getProductId(), list[1].getTitle()));
        assertEquals("240", list[1].getPrice());
    }

    @Test
    public void unfinishedPurchasesAndTheirFlags() throws Exception {
        installStore();
        // With nothing owned, lock alone answers 7 and retry plus lock answers 10.
        ShadowJNIWrapper.lock = true;
        JNIWrapper.checkUnknownTransaction(2);
        idle();
        assertEquals(7, last("checkUnknownTransactionCallBack").get(0));
        ShadowJNIWrapper.retry = true;
        JNIWrapper.checkUnknownTransaction(2);
        idle();
        assertEquals(10, last("checkUnknownTransactionCallBack").get(0));

        ShadowJNIWrapper.retry = ShadowJNIWrapper.lock = false;
        // Once a gem is bought, the check reports it with code 0, the same data and signature, and
        // clears both flags.
        PurchasedData bought = buy("gem", true);
        ShadowJNIWrapper.lock = true;
        JNIWrapper.checkUnknownTransaction(2);
        idle();
        assertEquals(List.of(0, 2L), List.of(last("checkUnknownTransactionCallBack").get(0), last("checkUnknownTransactionCallBack").get(2)));
        PurchasedData[] owned = (PurchasedData[]) last("checkUnknownTransactionCallBack").get(1);
        assertEquals(bought.getPurchasedData(), owned[0].getPurchasedData());
        assertEquals(bought.getSignature(), owned[0].getSignature());
        assertEquals(List.of(false, false), last("setJNIUserDefaultData"));
    }

    @Test
    public void purchaseResultCodesAndFlags() throws Exception {
        installStore();
        // Each row gives result code, RESPONSE_CODE extra, retry and lock before, then the code
        // the game gets and retry and lock after; for example, a cancel with response 2 passes 2
        // on and sets retry, while a cancel with response 1 under lock passes 6 and keeps lock.
        int[][] cases = { // result code, response code, retry, lock -> code to the game, retry, lock after
            { Activity.RESULT_CANCELED, 2, 0, 0, 2, 1, 0 },
            { Activity.RESULT_CANCELED, 4, 0, 0, 1, 0, 0 },
            { Activity.RESULT_CANCELED, 7, 0, 0, 7, 0, 1 },
            { Activity.RESULT_CANCELED, 1, 1, 0, 2, 1, 0 },
            { Activity.RESULT_CANCELED, 1, 0, 1, 6, 0, 1 },
            { Activity.RESULT_OK, 0, 1, 1, 2, 0, 0 },
        };
        for (int[] c : cases) {
            ShadowJNIWrapper.retry = c[2] == 1;
            ShadowJNIWrapper.lock = c[3] == 1;
            // Feeds the result straight to the activity with the purchase request code, without
            // going through the store's screen.
            activity.onActivityResult(10000, c[0], new Intent().putExtra("RESPONSE_CODE", c[1]));
            assertEquals(c[4], last("purchaseItemCallBack").get(0));
            assertEquals(List.of(c[5] == 1, c[6] == 1), List.of(ShadowJNIWrapper.retry, ShadowJNIWrapper.lock));
        }
    }
}
