/*
 * Positive-button handler that opens DialogUtil.downloadUri with ACTION_VIEW. The field is read at
 * click time, not when the dialog was built.
 */
package com.welnovia.wem.see.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class DownloadClickListener  implements DialogInterface.OnClickListener {
	final Activity activity;
	
	DownloadClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, DialogUtil.downloadUri);
		activity.startActivity(intent);
	}
}
