/*
 * Skips to the next track on the shared playback controller, then refreshes the player screen's
 * progress and play/pause buttons; the click does nothing when there is no controller instance.
 */
package com.welnovia.wem.see;

import android.view.View;

import com.welnovia.wem.see.service.PlaybackController;

/**
 * Handles the clicking of the skip button.
 */
class SkipClickListener implements View.OnClickListener {
	final PlayerActivity activity;

	SkipClickListener(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (PlaybackController.instance != null) {
			PlaybackController.instance.next();
			activity.updateProgress();
			activity.updatePlayPauseButtons();
		}
	}
}
