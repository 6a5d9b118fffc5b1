package com.welnovia.wem.see;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives playback state broadcasts and updates the player screen.
 */
class PlayerStateReceiver extends BroadcastReceiver {
	final PlayerActivity activity;

	PlayerStateReceiver(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Action strings must match exactly what the playback service broadcasts.
		if (action.equals("com.sampledev.wem.seemetachanged")) {
			// Tell the update method that we've got some new info
			activity.refreshFromQuery = true;
			// Go get the rest of the data like Artist / Album
			activity.refreshSongInfo();

			activity.updatePlayPauseButtons();
			
			// A delay of 1 restarts progress updates for the new track almost immediately.
			activity.scheduleProgressUpdate(1);
		} else if (action.equals("com.sampledev.wem.seeplaybackcomplete")) {
			// Both playback complete and no song end the player screen.
			activity.finish();
		} else if (action.equals("com.sampledev.wem.seeplaystatechanged")) {
			activity.updatePlayPauseButtons();
		} else if (action.equals("com.sampledev.wem.see.asyncopencomplete")) {
			activity.updatePlayPauseButtons();
		} else if (action.equals("com.sampledev.wem.seeplaybacknosong")) {
			activity.finish();
		}
	}
}
