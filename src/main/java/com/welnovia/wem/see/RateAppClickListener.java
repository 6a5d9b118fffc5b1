/*
 * Opens the store listing for this app. It builds a market details URI from the Java package name
 * of HomeActivity's class and starts a view intent with it; any failure, such as no app handling
 * the scheme, is swallowed.
 */
package com.welnovia.wem.see;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RateAppClickListener implements DialogInterface.OnClickListener {

	final HomeActivity activity;

	RateAppClickListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			Uri uri = Uri.parse("market://details?id=" + HomeActivity.class.getPackage().getName());
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception e) {
		}
	}
}
