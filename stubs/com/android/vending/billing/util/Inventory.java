// Stand-in for the in-app billing helper's inventory: the SKUs that a test recorded on IabHelper.
package com.android.vending.billing.util;

import android.content.SharedPreferences;

public class Inventory {
	private final SharedPreferences mRecordedPurchases;

	Inventory(SharedPreferences recordedPurchases) {
		mRecordedPurchases = recordedPurchases;
	}

	public boolean hasPurchase(String sku) {
		return mRecordedPurchases.getBoolean(sku, false);
	}
}
