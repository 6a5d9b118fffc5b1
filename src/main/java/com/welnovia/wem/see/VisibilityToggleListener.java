/*
 * Shows or hides the lyric panel on the player screen each time the view is clicked.
 */
package com.welnovia.wem.see;

import android.view.View;

/**
 * Toggles the visibility of the lyric panel.
 */
class VisibilityToggleListener implements View.OnClickListener {
	final PlayerActivity activity;

	VisibilityToggleListener(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Only an invisible panel becomes visible; a visible or gone panel is set to invisible.
		if (activity.lyricPanel.getVisibility() == View.INVISIBLE) {
			
		
			activity.lyricPanel.setVisibility(View.VISIBLE);
	
		} else {
			activity.lyricPanel.setVisibility(View.INVISIBLE);
	
		}
	}
}
