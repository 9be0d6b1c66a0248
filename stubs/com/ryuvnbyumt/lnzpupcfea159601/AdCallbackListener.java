// Stand-in for the ad network's SDK, which no registry serves: only the members Ghost Radar calls.
package com.ryuvnbyumt.lnzpupcfea159601;

public interface AdCallbackListener {

	void onSDKIntegrationError(String error);

	void onSmartWallAdShowing();

	void onSmartWallAdClosed();

	void onAdError(String error);

	interface MraidCallbackListener {

		void onAdClickListener();

		void onAdLoadedListener();

		void onAdLoadingListener();

		void onAdExpandedListner();

		void onCloseListener();

		void onErrorListener(String error);
	}
}
