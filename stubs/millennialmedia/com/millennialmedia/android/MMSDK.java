// Stand-in for the Millennial Media ad SDK (not served by any registry): only the members the app
// calls, and it shows no ads.
package com.millennialmedia.android;

public class MMSDK {
	public static int getDefaultAdId() {
		return 1897808289;
	}
}
