/*
 * Runnable that consumes one purchase token through BillingUtil on the Handler's thread and passes
 * the resulting code to endConsumeItem.
 */
package billing;

class ConsumePurchaseTask implements Runnable {

	private final BillingUtil util;
	private final String purchaseToken;

	ConsumePurchaseTask(BillingUtil util, String token) {
		this.util = util;
		purchaseToken = token;
	}

	@Override
	public void run() {
		int responseCode = util.consumePurchaseSub(purchaseToken);
		util.resultListener.endConsumeItem(responseCode);
	}

}
