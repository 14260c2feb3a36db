// Stand-in for the ads SDK's banner: no ad service is reached; a loaded banner is a plain labelled
// strip.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
	}

	/**
	 * No ad size or unit id is needed here, unlike the SDK, which throws.
	 */
	public void loadAd(AdRequest adRequest) {
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		setPadding(0, 16, 0, 16);
	}
}
