package net.syredor.exception;

/**
 * Part of the stand-in for the app store's billing service (see BillingHelper): the answer to a
 * billing request, 0 meaning success.
 */
public class BillingResult {
	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "BillingResult: " + message + " (response " + response + ")";
	}
}
