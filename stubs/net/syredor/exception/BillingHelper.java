package net.syredor.exception;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the app store's in-app billing service (not rebuilt): it reaches no store and
 * always answers unpaid. Setup succeeds, the inventory is always empty and every purchase fails.
 * Nothing in the app can turn it to paid: only a test in this package can make a Purchase, put it
 * in an Inventory or override queryInventory.
 */
public class BillingHelper {

	/** Response of a purchase that no store took: billing unavailable. */
	static final int BILLING_UNAVAILABLE = 3;

	public interface SetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface InventoryListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface PurchaseFinishedListener {
		void onIabPurchaseFinished(BillingResult result, Purchase purchase);
	}

	public BillingHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(SetupFinishedListener listener) {
		listener.onSetupFinished(new BillingResult(0, "Setup successful"));
	}

	public void endAsyncOperation() {
	}

	public void queryInventoryAsync(InventoryListener listener) {
		listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful"), queryInventory());
	}

	/** The products the user owns: none. */
	Inventory queryInventory() {
		return new Inventory();
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String payload) {
		listener.onIabPurchaseFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing unavailable: no store"), null);
	}

	/** No purchase flow starts an activity, so no activity result is the helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
