/*
 * Handler that re-queries the downloads list through the adapter's query handler whenever any
 * message arrives; every exception, including one from a null adapter, is ignored.
 */
package com.welnovia.wem.see;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {

	final MyDownloadsActivity activity;

	RefreshHandler(MyDownloadsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			activity.queryDownloads(activity.adapter.getQueryHandler());
		} catch (Exception e) {
		}

	}
}
