package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Stand-in for the ad service's banner: loadAd shows a plain "Ad" placeholder, fetching nothing. */
public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignores the request; the real view fetches an ad with it.
	 */
	public void loadAd(AdRequest request) {
		setBackgroundColor(0xFFDDDDDD);
		setTextColor(0xFF000000);
		setText("Ad");
	}
}
