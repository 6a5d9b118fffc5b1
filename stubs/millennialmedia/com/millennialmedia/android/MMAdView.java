// Stand-in for the Millennial Media ad SDK (not served by any registry): only the members the app
// calls, and it shows no ads.
package com.millennialmedia.android;

import android.app.Activity;
import android.widget.RelativeLayout;

/** An empty banner area of the given size. */
public class MMAdView extends RelativeLayout implements MMAd {
	private String apid;

	public MMAdView(Activity activity) {
		super(activity);
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public String getApid() {
		return apid;
	}

	/** The size is set by the layout parameters that AdBanner gives. */
	public void setWidth(int width) {
	}

	public void setHeight(int height) {
	}

	/** No ad server is asked, so the banner stays empty. */
	public void getAd() {
	}
}
