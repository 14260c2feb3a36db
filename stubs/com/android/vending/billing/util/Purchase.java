// Stand-in for the in-app billing helper's purchase: only the SKU is kept.
package com.android.vending.billing.util;

public class Purchase {
	private final String mSku;

	Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
