// Stand-in for the Millennial Media ad SDK (not served by any registry): only the members the app
// calls, and it shows no ads.
package com.millennialmedia.android;

import android.content.Context;

/** An interstitial that never fetches an ad, so its listener is never called. */
public class MMInterstitial implements MMAd {
	private String apid;

	public MMInterstitial(Context context) {
	}

	public void setMMRequest(MMRequest request) {
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public String getApid() {
		return apid;
	}

	public void setListener(RequestListener listener) {
	}

	public void fetch() {
	}

	/**
	 * Always false here, unlike the SDK, which shows a fetched ad.
	 */
	public boolean display() {
		return false;
	}
}
