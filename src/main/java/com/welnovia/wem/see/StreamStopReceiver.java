/*
 * Closes the stream starter screen on every broadcast it gets. Only for the open-complete action,
 * which PlaybackController sends once its player is prepared and playing, does it first open the
 * player screen.
 */
package com.welnovia.wem.see;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Ends the stream starter: once the stream is open it hands the starter's extras to the player
 * screen; when playback completes (or the open failed) it just closes.
 */
class StreamStopReceiver extends BroadcastReceiver {
	final StreamStarterActivity activity;

	StreamStopReceiver(StreamStarterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.sampledev.wem.see.asyncopencomplete".equals(intent.getAction())) {
			// The song details come from the starter's own intent, because the broadcast carries
			// only an action.
			Bundle extras = activity.getIntent().getExtras();
			PlayerActivity.launch(activity, extras.getString("url"), extras.getString("song"),
					extras.getString("artist"), extras.getString("album"), extras.getString("lyricurl"));
		}
		activity.finish();
	}
}
