/*
 * Loading screen that starts playback of a streamed song. The static start helpers put the song
 * URL and its metadata into intent extras, substituting placeholder names for a null artist or
 * album. onCreate shows the loading text, or, for home-button or notification launches, forwards
 * the same extras to PlayerActivity and finishes. onResume binds PlaybackController with a
 * StreamServiceConnection; onPause stops a service that is not playing, stops the service itself
 * after a Home key press, and unregisters and unbinds.
 */
package com.welnovia.wem.see;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnovia.wem.see.service.PlaybackController;

public class StreamStarterActivity extends Activity {
	/**
	 * Static, so it reflects whichever helper ran last across all instances: start sets it to
	 * false, startWithSongList to true.
	 */
	static boolean fromSongList = false;
	/**
	 * onPause wraps unregisterReceiver in try, because unregistering a receiver that is not
	 * registered throws IllegalArgumentException.
	 */
	BroadcastReceiver stopReceiver = new StreamStopReceiver(this);
	/**
	 * Set by a Home key press; it makes onPause also call stopSelf on the playback service.
	 */
	boolean stopRequested=false;

	public static void start(Context context, String url, String song, String artist, String album, String lyricurl) {
		fromSongList = false;
		Intent intent = new Intent(context, StreamStarterActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("song", song);
		intent.putExtra("artist", artist != null ? artist : "Unknown Artist");
		intent.putExtra("album", album != null ? album : "Unknown Album");
		intent.putExtra("lyricurl", lyricurl);
		intent.putExtra("notification", false);
		intent.putExtra("homebutton", false);
		// An empty song list together with position -1 marks a single song rather than a playlist.
		intent.putExtra("songlist", new long[] {});
		intent.putExtra("position", -1);
		context.startActivity(intent);
	}

	public static void startWithSongList(Context context, String url, String song, String artist, String album,
			String lyricurl, long[] songlist, int position) {
		fromSongList = true;
		Intent intent = new Intent(context, StreamStarterActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("song", song);
		intent.putExtra("artist", artist != null ? artist : "Unknown Artist");
		intent.putExtra("album", album != null ? album : "Unknown Album");
		intent.putExtra("lyricurl", lyricurl);
		intent.putExtra("notification", false);
		intent.putExtra("homebutton", false);
		intent.putExtra("songlist", songlist);
		intent.putExtra("position", position);
		context.startActivity(intent);
	}

	/**
	 * Unlike the start helpers, this keeps a null artist or album as null and sets no homebutton,
	 * songlist or position extras; launchFromStatusBar set to true makes onCreate forward to
	 * PlayerActivity.
	 */
	public static Intent createIntent(Context context, String url, String song, String artist, String album,
			String lyricurl, boolean launchFromStatusBar) {

		Intent intent = new Intent(context, StreamStarterActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("song", song);
		intent.putExtra("artist", artist);
		intent.putExtra("album", album);
		intent.putExtra("lyricurl", lyricurl);
		intent.putExtra("notification", launchFromStatusBar);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		//adjust layout
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// let touches outside the window pass through and be reported
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		// Every helper here adds extras, so getExtras is non-null for intents built by this class.
		Bundle extras = getIntent().getExtras();
		
		// finish() does not end onCreate, so the layout below is still set before the activity
		// closes.
		if (extras.getBoolean("homebutton", false)) {
			Intent i = new Intent(this.getIntent());
			i.setClass(this, PlayerActivity.class);
			startActivity(i);
			finish();
		}
		
		if (extras.getBoolean("notification", false)) {
			Intent i = new Intent(this.getIntent());
			i.setClass(this, PlayerActivity.class);
			startActivity(i);
			finish();
		}

		setContentView(R.layout.streamstarter);
		
		String song = extras.getString("song");
		((TextView) findViewById(R.id.streamloading)).setText(getString(R.string.streamloadingtext, song));

	}

	@Override
	public void onResume() {
		super.onResume();
		// Binding in onResume pairs with the unbind in onPause, so the service connection only
		// lasts while the screen is in front.
		PlaybackController.bind(this, new StreamServiceConnection(this));
	}

	@Override
	public void onPause() {
		// If nothing is playing yet, the stream is stopped, so leaving this screen before playback
		// begins cancels it.
		if (PlaybackController.instance != null) {
			if(!PlaybackController.instance.isPlaying()){
				PlaybackController.instance.stop();
			}
			if(stopRequested){
				PlaybackController.instance.stopSelf();
			}
		}
		try {
			unregisterReceiver(stopReceiver);
		} catch (Exception e) {
		}
		
		try {
			PlaybackController.unbind(this);
		} catch (Exception e) {
		}

		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			stopRequested=true;
		}
		// if keyCode is HOME, just return without handling, so the system can
		// move to the Home screen
		return super.onKeyDown(keyCode, event);
	}
}
