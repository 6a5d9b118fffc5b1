package com.welnovia.wem.see;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for the player screen.
 * 
 * On connected: refresh song info, update buttons.
 */
class PlayerServiceConnection implements ServiceConnection {
	final PlayerActivity activity;

	PlayerServiceConnection(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName aClass, IBinder aIbinder) {
		// Refresh as soon as the binding completes. Disconnects are ignored, leaving the screen
		// showing its last state.
		activity.refreshSongInfo();
		activity.updatePlayPauseButtons();

	}

	@Override
	public void onServiceDisconnected(ComponentName aClass) {

	}
}
