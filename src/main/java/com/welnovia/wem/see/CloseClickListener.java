package com.welnovia.wem.see;

import android.view.View;

/**
 * Closes the player screen.
 */
class CloseClickListener implements View.OnClickListener {
	final PlayerActivity activity;

	CloseClickListener(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Only finishes this screen; playback itself is not touched here.
		activity.finish();
	}

}
