// Stand-in for the ad network's SDK, which no registry serves: it shows no ad and calls no listener back.
package com.ryuvnbyumt.lnzpupcfea159601;

import android.content.Context;

public class Airpush {

	public Airpush(Context context, AdCallbackListener listener) {
	}

	public void startPushNotification(boolean test) {
	}

	public void startIconAd() {
	}

	public void startSmartWallAd() {
	}
}
