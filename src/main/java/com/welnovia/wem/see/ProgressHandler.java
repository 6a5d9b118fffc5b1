/*
 * Drives the player's progress display. Each message 1 updates the progress once and schedules the
 * next update after the delay that the update returns, so the refresh keeps itself going.
 */
package com.welnovia.wem.see;

import android.os.Handler;
import android.os.Message;

/**
 * Handles updating of the progress during playback.
 */
class ProgressHandler extends Handler {
	final PlayerActivity activity;

	ProgressHandler(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // refresh progress
			// The returned value is handed straight back as the delay before the next refresh.
			long remaining = activity.updateProgress();
			activity.scheduleProgressUpdate(remaining);
			break;

		default:
			break;
		}
	}
}
