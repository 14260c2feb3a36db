// Stand-in for the in-app billing helper's result: the store's response code.
package com.android.vending.billing.util;

public class IabResult {
	private final int mResponse;

	IabResult(int response) {
		mResponse = response;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
}
