package net.syredor.exception;

/**
 * Part of the stand-in for the app store's billing service (see BillingHelper): a purchase of a
 * product. Only a test can make one; the stand-in never does.
 */
public class Purchase {
	private final String sku;
	private final String developerPayload;

	Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase: " + sku;
	}
}
