/*
 * Broadcast receiver for the downloads screen. Every broadcast posts an empty message to the
 * screen's delay handler. Broadcasts whose action contains the download-complete marker also
 * invalidate the list adapter, when there is one, and start a media-id mapping task.
 */
package com.welnovia.wem.see;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnovia.wem.see.util.Logger;

class DownloadCompleteReceiver extends BroadcastReceiver {

	final MyDownloadsActivity activity;

	DownloadCompleteReceiver(MyDownloadsActivity activity) {
		this.activity = activity;

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.delayHandler.sendEmptyMessage(0);
		Logger.error("TTT","-----------GETBRO------");
		
		if (intent.getAction().contains("com.downloadcomplete")) {
			if(activity.adapter!=null){
				activity.adapter.notifyDataSetInvalidated();
			}

			new MediaIdMappingTask(activity).execute();

		}

	}

}
