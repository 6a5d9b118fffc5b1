/*
 * Once the playback service connects, registers the stream starter's stop receiver for the
 * open-complete and playback-complete broadcasts. It then opens the stream described by the
 * launching intent's extras and passes on the song list and position for later skips.
 */
package com.welnovia.wem.see;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.welnovia.wem.see.service.PlaybackController;

/**
 * Service connection that registers the stop receiver and opens the
 * requested stream once connected.
 */
class StreamServiceConnection implements ServiceConnection {
	final StreamStarterActivity activity;

	StreamServiceConnection(StreamStarterActivity activity) {
		this.activity = activity;
	}

	public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		IntentFilter f = new IntentFilter();
		f.addAction("com.sampledev.wem.see.asyncopencomplete");
		f.addAction("com.sampledev.wem.seeplaybackcomplete");
		// Registered before open is called, so the receiver is already listening when either
		// broadcast is sent.
		activity.registerReceiver(activity.stopReceiver, f);

		Bundle bundle = activity.getIntent().getExtras();
		// The intent's extras must be present: url, song, artist, album and lyricurl are passed as
		// they are, and a missing position gives -1.
		PlaybackController.instance.open(bundle.getString("url"),
				bundle.getString("song"), bundle.getString("artist"),
				bundle.getString("album"), bundle.getString("lyricurl"));
		// The media store ids that MyDownloadsActivity.playDownload passes, for next().
		PlaybackController.instance.setSongList(bundle.getLongArray("songlist"), bundle.getInt("position", -1));
	}

	public void onServiceDisconnected(ComponentName componentname) {

	}
}
