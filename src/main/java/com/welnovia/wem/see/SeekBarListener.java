package com.welnovia.wem.see;

import android.os.SystemClock;
import android.widget.SeekBar;

import com.welnovia.wem.see.service.PlaybackController;

/**
 * This listener gets and sets the absolute position according to where
 * the user touches the bar.
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final PlayerActivity activity;

	SeekBarListener(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		// Zeroing lastSeekTime lets the first drag event seek at once.
		activity.lastSeekTime = 0;
		activity.seeking = true;
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

		if (fromuser && (PlaybackController.instance != null)) {
			long now = SystemClock.elapsedRealtime();
			// Seek at most once every 250ms
			if ((now - activity.lastSeekTime) > 250) {
				activity.lastSeekTime = now;
				// calc new position based on progress
				activity.seekPositionMs = (activity.durationMs * progress) / 1000l;
				PlaybackController.instance.seekTo(activity.seekPositionMs);
	
					// Outside a drag, show the new position immediately and clear the pending
					// seek.
					if (!activity.seeking) {
						activity.updateProgress();
						activity.seekPositionMs = -1;
					}
				
			}
		}

	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		// The released position is sought even when the 250ms limit skipped its last move.
		if (PlaybackController.instance != null) {
			PlaybackController.instance.seekTo((activity.durationMs * bar.getProgress()) / 1000l);
		}
		// -1 marks that no seek is pending.
		activity.seekPositionMs = -1;
		// We're no longer seeking
		activity.seeking = false;
	}
}
