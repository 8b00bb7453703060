// Stand-in for the Google Mobile Ads banner view: no ad service is reached and no ad is shown.
// As a FrameLayout with no child it stays 0 pixels high, so the game keeps the whole screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Size and unit id are dropped here; the library's view keeps both and needs them set before
	 * loadAd.
	 */
	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void destroy() {
	}
}
