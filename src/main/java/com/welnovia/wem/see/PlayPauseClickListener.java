/*
 * Toggles play and pause on the shared playback controller, then refreshes the player screen's
 * progress and button state.
 */
package com.welnovia.wem.see;

import android.view.View;

import com.welnovia.wem.see.service.PlaybackController;

/**
 * Handles the clicking of the play/pause button.
 */
class PlayPauseClickListener implements View.OnClickListener {
	final PlayerActivity activity;

	PlayPauseClickListener(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// With no controller instance, the click is ignored and the screen is not refreshed.
		if (PlaybackController.instance != null) {
			PlaybackController.instance.togglePlayPause();
			activity.updateProgress();
			activity.updatePlayPauseButtons();
		}
	}
}
