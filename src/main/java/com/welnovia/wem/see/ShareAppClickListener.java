/*
 * Share handler for the home screen: builds a recommendation message that ends with a store link
 * carrying the application's package name, and passes it to Browser.sendString to share as text;
 * any failure is swallowed.
 */
package com.welnovia.wem.see;

import android.content.DialogInterface;
import android.provider.Browser;

class ShareAppClickListener implements DialogInterface.OnClickListener {

	final HomeActivity activity;

	ShareAppClickListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			String payload = "The app of " + activity.getString(R.string.app_name) + " provides millions of songs for you to enjoy online listening with brilliant sound quality or download for free.Therefore I highly recommend it to you, sincerely hope you will love it. Download from google market: https://market.android.com/details?id="
					+ activity.getApplication().getPackageName() + " ";
			Browser.sendString(activity, payload);
		} catch (Exception e) {
		}
	}
}
