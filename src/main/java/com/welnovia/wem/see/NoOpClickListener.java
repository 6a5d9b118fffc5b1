/*
 * Dialog click handler for the home screen whose click runs no code, so choosing it has no further
 * effect.
 */
package com.welnovia.wem.see;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

	final HomeActivity activity;

	NoOpClickListener(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No op from home page
	}
}
