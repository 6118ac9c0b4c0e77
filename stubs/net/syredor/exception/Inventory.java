package net.syredor.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in for the app store's billing service (see BillingHelper): the products the
 * user owns, which the stand-in always leaves empty.
 */
public class Inventory {
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	/** The purchase of the product, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
