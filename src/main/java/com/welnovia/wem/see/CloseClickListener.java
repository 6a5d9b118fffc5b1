package com.welnovia.wem.see;

import android.app.Activity;
import android.view.View;

/**
 * Closes the player screen, or a chart screen from its title bar.
 */
class CloseClickListener implements View.OnClickListener {
	final Activity activity;

	CloseClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Only finishes this screen; playback itself is not touched here.
		activity.finish();
	}

}
