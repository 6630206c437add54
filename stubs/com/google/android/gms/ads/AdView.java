// Stand-in for the Google Mobile Ads AdView: the ad service is not rebuilt here, so this is a plain
// view that a layout can inflate and that loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows no ad; the real AdView loads one.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
