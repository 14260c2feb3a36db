// Stand-in for the ads SDK's full-screen ad: no ad service is reached. loadAd answers later on the
// main looper, never inside the call, and show() covers nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdListener mAdListener;
	private boolean mLoaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	/**
	 * No ad unit id check here, unlike the SDK, which throws.
	 */
	public void loadAd(AdRequest adRequest) {
		mHandler.post(new Runnable() {
			public void run() {
				mLoaded = true;
				if (mAdListener != null) {
					mAdListener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		mLoaded = false;
	}
}
