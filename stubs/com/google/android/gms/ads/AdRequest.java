// Stand-in for the ads SDK's AdRequest: no ad service is reached. Only what the game calls is here.
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
