/*
 * Runs one MediaPlayer for the whole app. open resets the player and loads a stream or file
 * asynchronously; onPrepared then starts playing, shows an ongoing foreground notification and
 * broadcasts open-complete and meta-changed. Screens reach the service through the static instance
 * set in onCreate, after bind has both started it and bound to it so that it outlives them.
 * Completion, errors, pausing and stop remove the notification and broadcast their own actions,
 * while prepared keeps position, duration, seek and toggle away from a player that isn't ready.
 * next walks songList, a list of media store ids, starting from position.
 */
package com.welnovia.wem.see.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;

import com.welnovia.wem.see.R;
import com.welnovia.wem.see.StreamStarterActivity;

import java.util.HashMap;

/**
 * The playback service: plays one url or file at a time through MediaPlayer, broadcasts its state
 * to the screens and shows a now-playing notification while it plays.
 */
public class PlaybackController extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String ASYNC_OPEN_COMPLETE = "com.sampledev.wem.see.asyncopencomplete";
	private static final String META_CHANGED = "com.sampledev.wem.seemetachanged";
	private static final String PLAYSTATE_CHANGED = "com.sampledev.wem.seeplaystatechanged";
	private static final String PLAYBACK_COMPLETE = "com.sampledev.wem.seeplaybackcomplete";
	private static final String PLAYBACK_NO_SONG = "com.sampledev.wem.seeplaybacknosong";

	/** Set while the service exists. */
	public static PlaybackController instance = null;
	/**
	 * Keyed by context so that unbind finds the connection that context used; a context bound
	 * twice keeps only its latest connection.
	 */
	private static HashMap<Context, ServiceConnection> connections = new HashMap<Context, ServiceConnection>();

	private MediaPlayer player;
	private boolean prepared = false;
	private String dataPath;
	private String title;
	private String artist;
	private String album;
	private String lyricUrl;
	private long[] songList = new long[0];
	/**
	 * Stays -1 until setSongList is called; next only advances from 0 or more.
	 */
	private int position = -1;

	/** Starts the service, so that it outlives its screens, and binds to it. */
	public static boolean bind(Context context, ServiceConnection connection) {
		Intent intent = new Intent(context, PlaybackController.class);
		// Starting the service first keeps it alive after the last unbind.
		context.startService(intent);
		if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connections.put(context, connection);
			return true;
		}
		return false;
	}

	public static void unbind(Context context) {
		ServiceConnection connection = connections.remove(context);
		if (connection != null) {
			context.unbindService(connection);
		}
	}

	/** Formats seconds as DownloadsCursorAdapter does: short under an hour, long from one. */
	public static String formatTime(Context context, long seconds) {
		String format = context.getString(seconds < 3600 ? R.string.durationformatshort : R.string.durationformatlong);
		// Passes hours, total minutes, minutes within the hour, total seconds and seconds within
		// the minute, and the format string picks what it needs: 3725 s uses the long format with
		// 1, 62, 2, 3725 and 5.
		return String.format(format, seconds / 3600, seconds / 60, (seconds / 60) % 60, seconds, seconds % 60);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		instance = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A bare Binder: clients call the service through instance, not through this object.
		return new Binder();
	}

	@Override
	public void onDestroy() {
		// Stopping first lets screens get the no-song broadcast before the player is released.
		stop();
		player.release();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** Opens url (a stream or a file path) and starts playing once it is prepared. */
	public void open(String url, String song, String artist, String album, String lyricurl) {
		// reset returns the player to idle from any state, which setDataSource needs; prepared
		// stays false until onPrepared.
		player.reset();
		prepared = false;
		dataPath = url;
		title = song;
		this.artist = artist;
		this.album = album;
		lyricUrl = lyricurl;
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// A source that can't be set reports completion, which closes a waiting stream
			// starter.
			notifyChange(PLAYBACK_COMPLETE);
		}
	}

	public void setSongList(long[] list, int position) {
		songList = list != null ? list : new long[0];
		this.position = position;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		mp.start();
		showNotification();
		// Open-complete is the broadcast StreamStopReceiver waits for before switching to the
		// player screen.
		notifyChange(ASYNC_OPEN_COMPLETE);
		notifyChange(META_CHANGED);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopForeground(true);
		notifyChange(PLAYBACK_COMPLETE);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		prepared = false;
		stopForeground(true);
		notifyChange(PLAYBACK_COMPLETE);
		// Returning true marks the error as handled, so MediaPlayer doesn't also call
		// onCompletion; the completion broadcast is sent here instead.
		return true;
	}

	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	public long getPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	public long getDuration() {
		return prepared ? player.getDuration() : 0;
	}

	public void seekTo(long ms) {
		if (prepared) {
			player.seekTo((int) ms);
		}
	}

	public void togglePlayPause() {
		if (!prepared) {
			return;
		}
		if (player.isPlaying()) {
			player.pause();
			stopForeground(true);
		} else {
			player.start();
			showNotification();
		}
		notifyChange(PLAYSTATE_CHANGED);
	}

	/** Opens the following song of the list from its media store file; at the end, pauses. */
	public void next() {
		// With 3 ids and position 1, position becomes 2 and that song opens; at position 2, or at
		// -1, playback pauses instead.
		if (position >= 0 && position + 1 < songList.length) {
			position++;
			Cursor c = getContentResolver().query(
					ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songList[position]),
					new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
							MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM }, null, null, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						open(c.getString(0), c.getString(1), c.getString(2), c.getString(3), null);
						return;
					}
				} finally {
					c.close();
				}
			}
		}
		// Also reached when the id has no media row, in which case position has already moved on.
		if (isPlaying()) {
			player.pause();
			stopForeground(true);
		}
		notifyChange(PLAYSTATE_CHANGED);
	}

	public void stop() {
		player.reset();
		prepared = false;
		stopForeground(true);
		notifyChange(PLAYBACK_NO_SONG);
	}

	public String getDataPath() {
		return dataPath;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	/** Now playing; a tap goes back to the player through StreamStarterActivity. */
	private void showNotification() {
		Intent intent = StreamStarterActivity.createIntent(this, dataPath, title, artist, album, lyricUrl, true);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in the
		// current song's extras.
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(title)
				.setContentText(artist)
				.setContentIntent(pi)
				.setOngoing(true)
				.build();
		// The id is 1 every time, so a new song replaces the notification instead of adding
		// another; stopForeground(true) removes it.
		startForeground(1, notification);
	}

	private void notifyChange(String action) {
		// Sends an intent with only an action; receivers tell the events apart by that action.
		sendBroadcast(new Intent(action));
	}
}
