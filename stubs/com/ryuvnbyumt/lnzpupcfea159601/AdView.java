// Stand-in for the ad network's SDK, which no registry serves: it shows no ad and calls no listener back.
package com.ryuvnbyumt.lnzpupcfea159601;

import android.app.Activity;

public class AdView {

	public AdView(Activity activity, String zone, String type, int refresh, boolean test, boolean canShowMR, String animation) {
	}

	public void setAdListener(AdCallbackListener.MraidCallbackListener listener) {
	}
}
