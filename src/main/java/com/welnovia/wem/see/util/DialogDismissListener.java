/*
 * Button handler that removes the activity's managed dialog with id 10000, so the next time it is
 * shown it is built again.
 */
package com.welnovia.wem.see.util;

import android.app.Activity;
import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
	final Activity activity;
	
	DialogDismissListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(10000);
	}
}
