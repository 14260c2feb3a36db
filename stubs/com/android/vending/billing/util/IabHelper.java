// Stand-in for the in-app billing helper: no store is reached and nothing is ever paid here.
// Setup succeeds unless a test calls setBillingAvailable(context, false); the inventory owns only
// the SKUs that a test records with recordPurchase, and a purchase flow ends without a purchase
// unless a test recorded that SKU. Answers reach the listeners later on the main looper, never
// inside the call.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private static final String PREFS_NAME = "iab_stand_in";
	private static final String BILLING_AVAILABLE = "billing_available";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final SharedPreferences mPreferences;
	private boolean mDisposed;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/**
	 * base64PublicKey is ignored; no purchase signature is ever checked here.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		mPreferences = getPreferences(context);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** For tests: false makes the next setups fail, as on a device without a signed-in store. */
	public static void setBillingAvailable(Context context, boolean available) {
		getPreferences(context).edit().putBoolean(BILLING_AVAILABLE, available).commit();
	}

	/** For tests: the store now reports this SKU as owned. */
	public static void recordPurchase(Context context, String sku) {
		getPreferences(context).edit().putBoolean(sku, true).commit();
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		final boolean available = mPreferences.getBoolean(BILLING_AVAILABLE, true);
		post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(available
						? new IabResult(BILLING_RESPONSE_RESULT_OK)
						: new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
			}
		});
	}

	/** The stand-in keeps no in-progress marker, so there is nothing to clear. */
	public void flagEndAsync() {
	}

	/**
	 * There is no setup-done or in-progress check here, unlike the library helper, which throws
	 * IllegalStateException.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory(mPreferences);
		post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
		final boolean paid = new Inventory(mPreferences).hasPurchase(sku);
		post(new Runnable() {
			public void run() {
				if (paid) {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), new Purchase(sku));
				} else {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED), null);
				}
			}
		});
	}

	/** After dispose no answer that is still pending reaches its listener. */
	public void dispose() {
		mDisposed = true;
	}

	private void post(final Runnable answer) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!mDisposed) {
					answer.run();
				}
			}
		});
	}
}
