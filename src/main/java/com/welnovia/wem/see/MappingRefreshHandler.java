/*
 * On any message, marks the downloads screen inactive, invalidates its list and runs a new
 * MediaIdMappingTask for it; it handles messages on the looper of the thread that built it.
 */
package com.welnovia.wem.see;

import android.os.Handler;
import android.os.Message;

import com.welnovia.wem.see.util.Logger;

/**
 * Any message clears isActive, invalidates the downloads list and starts a fresh media id mapping
 * pass.
 */
class MappingRefreshHandler extends Handler {
	final MyDownloadsActivity activity;

	MappingRefreshHandler(MyDownloadsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);


		Logger.error("TTT", "--------555555----------");
		activity.isActive = false;
		activity.adapter.notifyDataSetInvalidated();

		new MediaIdMappingTask(activity).execute();


	}
}
