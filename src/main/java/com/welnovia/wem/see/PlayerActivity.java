/*
 * Drives the now-playing screen: song labels, album art, lyrics, elapsed and total time, and a
 * seek bar for whatever the playback service is playing. onCreate copies the launch extras into
 * the "playback" shared preferences. onStart binds to the service through PlaybackController,
 * registers for playback broadcasts and starts a progress loop that reschedules itself as message
 * 1 on progressHandler, until onStop sets stopped. refreshSongInfo takes metadata from the
 * downloads row whose _data matches the service's data path, otherwise from the service, fills in
 * defaults and starts lyric and album-art tasks that answer through the ArtListener and
 * LyricsListener callbacks. refreshSongInfo and updateProgress leave the service alone while
 * PlaybackController.instance is null.
 */
package com.welnovia.wem.see;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnovia.wem.see.fetch.AlbumArtTask;
import com.welnovia.wem.see.fetch.ArtListener;
import com.welnovia.wem.see.fetch.LyricsListener;
import com.welnovia.wem.see.fetch.LyricsTask;
import com.welnovia.wem.see.data.DownloadedContract;
import com.welnovia.wem.see.service.PlaybackController;
import com.welnovia.wem.see.util.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class PlayerActivity extends Activity implements ArtListener, LyricsListener {
    private TextView songTitleView;
    private TextView artistView;
    private TextView albumView;
    private String songTitle;
    private String artistName;
    private String albumName;
    private String encodedTitle;
    private String encodedArtist;
    private AlbumArtTask albumArtTask = null;
    private LyricsTask lyricSearchTask = null;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private Button playButton;
    private Button pauseButton;
    private TextView lyricView;
    /**
     * Set in onStart and onStop; while true, scheduleProgressUpdate posts nothing, which ends the
     * progress loop.
     */
    private boolean stopped;
    /**
     * Track length in milliseconds from the service, refreshed in refreshSongInfo; zero or less
     * makes updateProgress show "--:--".
     */
    long durationMs;
    long lastSeekTime;
    /** Container holding the lyric text */
    View lyricPanel = null;
    private Button lyricButton = null;
    AdBanner adBanner;
    AdRefreshHandler adController;
    private SeekBar progressBar = null;
    /**
     * -1 means no seek is in progress; any other value is shown as the position instead of the
     * service's.
     */
    long seekPositionMs = -1;
    boolean seeking = false;
    boolean refreshFromQuery = false;

    /**
     * Message 1 is the progress tick; message 2 is sent when binding to the service fails.
     */
    private final Handler progressHandler = new ProgressHandler(this);
    private ServiceConnection serviceConnection = new PlayerServiceConnection(this);
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener(this);
    private BroadcastReceiver playbackReceiver = new PlayerStateReceiver(this);

    /**
     * Convenience function for launching the player activity.
     * 
     * @param ctx the context to launch from
     * @param url the url to stream from
     * @param song the name of the song
     * @param artist the artist
     * @param album the album of the song
     * @param lyricUrl the lyric url of the song
     */
    public static void launch(Context ctx, String url, String song, String artist, String album,
            String lyricUrl) {
        // The extra keys written here are the ones onCreate reads back and stores in preferences.
        Intent intent = new Intent(ctx, PlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("song", song);
        intent.putExtra("artist", artist);
        intent.putExtra("album", album);
        intent.putExtra("lyricurl", lyricUrl);
        ctx.startActivity(intent);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Makes the hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.player);

        adBanner = new AdBanner(this);
        adController = new AdRefreshHandler(adBanner.getAdView());

        progressBar = (SeekBar)findViewById(R.id.SeekBar);
        progressBar.setOnSeekBarChangeListener(seekListener);
        // A range of 0 to 1000 makes progress per mille of the track, computed in updateProgress.
        progressBar.setMax(1000);

        lyricView = (TextView)findViewById(R.id.Lyric);
        currentTimeView = (TextView)findViewById(R.id.CurrentTime);
        totalTimeView = (TextView)findViewById(R.id.TotalTime);
        lyricPanel = findViewById(R.id.LyricPanel);
        lyricButton = (Button)findViewById(R.id.LyricBtn);
        lyricButton.setOnClickListener(new VisibilityToggleListener(this));

        playButton = (Button)findViewById(R.id.PlayBtn);
        playButton.setOnClickListener(new PlayPauseClickListener(this));

        pauseButton = (Button)findViewById(R.id.PauseBtn);
        pauseButton.setOnClickListener(new SkipClickListener(PlayerActivity.this));

        Button closeButton = (Button)findViewById(R.id.BackBtn);
        closeButton.setOnClickListener(new CloseClickListener(this));

        // Assumes the starting intent carries extras, as launch always sets them; commit writes
        // each value synchronously before the next put.
        Bundle bundle = this.getIntent().getExtras();
        SharedPreferences prefs = getSharedPreferences("playback",
                                  Context.MODE_PRIVATE);
        prefs.edit().putString("artist", bundle.getString("artist")).commit();
        prefs.edit().putString("song", bundle.getString("song")).commit();
        prefs.edit().putString("album", bundle.getString("album")).commit();
        prefs.edit().putString("lyricurl", bundle.getString("lyricurl")).commit();
        prefs.edit().putString("url", bundle.getString("url")).commit();

        songTitleView = (TextView)findViewById(R.id.SongTitle);
        artistView = (TextView)findViewById(R.id.Artist);
        albumView = (TextView)findViewById(R.id.Album);
    }

    private void loadAlbumArt(String artist, String album) {
        // Asks any earlier art task to stop before a new lookup starts, so at most one is tracked.
        if (albumArtTask != null) {
            albumArtTask.cancel(true);
        }

        albumArtTask = new AlbumArtTask(PlayerActivity.this, this);
        albumArtTask.execute(new String[] {
            artist, album
        });
    }

    private void loadLyrics(String lyricTitle, String lyricArtist) {
    	// Drops everything from the first parenthesis, e.g. "Song (Live)" becomes "Song ".
    	if (lyricTitle.contains("(")) {
    		lyricTitle = lyricTitle.substring(0, lyricTitle.indexOf("("));
    	} else if (lyricTitle.contains(" (")) {
    		lyricTitle = lyricTitle.substring(0, lyricTitle.indexOf(" ("));
    	}
        try {
        	// The title is lowercased, given a trailing space and URL-encoded, e.g. "Song "
        	// becomes "song  " and then "song++".
        	encodedTitle = URLEncoder.encode(lyricTitle.toLowerCase(Locale.getDefault()) + " ", "utf-8");
            // An unknown artist contributes nothing, so the search key is built from the title
            // alone.
            if (lyricArtist.equals(getString(R.string.UNKNOWN_ARTIST))) {
            	encodedArtist = "";
            } else {
            	encodedArtist = URLEncoder.encode(lyricArtist.toLowerCase(Locale.getDefault()), "utf-8");
            }
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        if (lyricSearchTask != null) {
            lyricSearchTask.cancel(true);
        }

		if ((encodedTitle != null || encodedArtist != null) || (encodedTitle != "" || encodedArtist != "")) {
			// Starts the lyric search with a query key made of the encoded title followed by the
			// encoded artist.
			lyricSearchTask = new LyricsTask(PlayerActivity.this);
			lyricSearchTask.execute(new String[] {
	    		"http://music.baidu.com/search/lrc?key=" + encodedTitle + encodedArtist
	        });
		}
    }

    /** {@inheritDoc} */
    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
        // When binding fails, message 2 tells progressHandler right away instead of waiting for a
        // service callback.
        if (!PlaybackController.bind(this, serviceConnection)) {
            progressHandler.sendEmptyMessage(2);
        }

        // Receives the service's play-state, metadata, completion, async-open-complete and no-song
        // broadcasts while the screen is started.
        IntentFilter f = new IntentFilter();
        f.addAction("com.sampledev.wem.seeplaystatechanged");
        f.addAction("com.sampledev.wem.seemetachanged");
        f.addAction("com.sampledev.wem.seeplaybackcomplete");
        f.addAction("com.sampledev.wem.see.asyncopencomplete");
        f.addAction("com.sampledev.wem.seeplaybacknosong");
        registerReceiver(playbackReceiver, f);

        // Refresh the song info immediately
        refreshSongInfo();   

        //update time position at least once a second.
        scheduleProgressUpdate(updateProgress());
    }

    /** {@inheritDoc} */
    @Override
    public void onStop() {
        // Set before removing messages so no handler running later can post a new tick.
        stopped = true;
        progressHandler.removeMessages(1);
        unregisterReceiver(playbackReceiver);
        PlaybackController.unbind(this);
        super.onStop();
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();

        // Runs again after onStart's call whenever the screen resumes, so labels, lyrics and art
        // are requested twice on a fresh start.
        refreshSongInfo();

        if (adController != null) {
            adController.startRefreshing();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause() {

        super.onPause();
        if (adController != null) {
            adController.stopRefreshing();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        // Asks the background tasks to stop so they do not call back into a destroyed screen.
        if (albumArtTask != null) {
            albumArtTask.cancel(true);
        }
        if (lyricSearchTask != null) {
            lyricSearchTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onArtLoadStart() {
    }

    @Override
    public void onArtLoadDone(boolean noArt) {
    }

    @Override
    public void setAlbumArt(Bitmap art) {
        ((ImageView)findViewById(R.id.AlbumArt)).setImageBitmap(art);
    }

    /**
     * Returns milliseconds until the next tick, aligned to the next whole second, e.g. position
     * 2300 gives 700; it returns 500 when there is no service and when paused, so the time text
     * blinks at half-second steps.
     */
    final long updateProgress() {
        long nextRefresh = 500;
        long position = 0;
        if (PlaybackController.instance != null) {
            if (seekPositionMs < 0) {
                position = PlaybackController.instance.getPosition();
            } else {
                // While seeking, the bar and time follow the seek target instead of the service.
                position = seekPositionMs;
            }
            nextRefresh = 1000 - (position % 1000);
            if ((position >= 0) && (durationMs > 0)) {
                currentTimeView.setText(PlaybackController.formatTime(this, ((position / 1000))));
                if (PlaybackController.instance.isPlaying()) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    //blink remaining time text
                    int vis = currentTimeView.getVisibility();
                    currentTimeView.setVisibility(vis == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                    nextRefresh = 500;
                }
                // Per-mille progress, e.g. 30000 ms into a 120000 ms track sets 250; multiplying
                // before dividing keeps the precision.
                progressBar.setProgress((int)(1000 * position / durationMs));
            } else {
                currentTimeView.setText("--:--");
                // With no known duration the time reads "--:--" and the bar shows full.
                progressBar.setProgress(1000);
            }
        }
        return nextRefresh;
    }

    /**
     * @param delay When to update
     */
    void scheduleProgressUpdate(long delay) {
        // Removing pending tick messages first keeps exactly one tick scheduled; calls after
        // onStop are ignored.
        if (!stopped) {
            Message msg = progressHandler.obtainMessage(1);
            progressHandler.removeMessages(1);
            progressHandler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Selects the downloads row whose _data equals the escaped service path, or rows with a null
     * _data when the service reports no path; like queryDownloads, a handler means async with a
     * null return and no handler means a synchronous cursor the caller closes.
     */
    private Cursor queryCurrentSong(AsyncQueryHandler async) {
        Cursor ret = null;
        String[] cols = new String[] {
                "_id",
                "_data",
                "title",
                "artist",
                "lyric",
                "album",
                "lastmod"
        };
        StringBuilder query = new StringBuilder();
        if (PlaybackController.instance.getDataPath() != null) {
            String data = DatabaseUtils.sqlEscapeString(PlaybackController.instance.getDataPath());
            query.append("_data=" + data);
        } else {
            query.append("_data IS NULL");
        }
        if (async != null) {
            async.startQuery(0, null, DownloadedContract.CONTENT_URI, cols, query.toString(), null,
                             "lastmod DESC");
        } else {
            try {
                ContentResolver resolver = getContentResolver();

                if (resolver != null) {
                    ret = resolver.query(DownloadedContract.CONTENT_URI, cols, query.toString(),
                                         null, "lastmod DESC");
                }
            } catch (UnsupportedOperationException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Refreshes the song labels, lyrics, album art and duration for the
     * current song.
     */
    final void refreshSongInfo() {
        if (PlaybackController.instance != null) {
            boolean isPlayable = false;
            // Try to get the player data from the downloads database if it is available
            Cursor tempSong = queryCurrentSong(null);
            if ((tempSong != null) && (tempSong.getCount() > 0)) {
                tempSong.moveToFirst();
                songTitle = tempSong
                                  .getString(tempSong
                                                     .getColumnIndex("title"));
                songTitle = DialogUtil.reencodeText(songTitle);
                artistName = tempSong.getString(tempSong
                                                        .getColumnIndex("artist"));
                artistName = DialogUtil.reencodeText(artistName);
                albumName = tempSong.getString(tempSong
                                                       .getColumnIndex("album"));
                albumName = DialogUtil.reencodeText(albumName);
                isPlayable = true;
            }
            if (tempSong != null) {
                tempSong.close();
            }
            // Without a matching row, the labels come from the service's reported metadata.
            if (!isPlayable) {
                songTitle = PlaybackController.instance.getTitle();
                songTitle = DialogUtil.reencodeText(songTitle);
                artistName = PlaybackController.instance.getArtist();
                artistName = DialogUtil.reencodeText(artistName);
                albumName = PlaybackController.instance.getAlbum();
                albumName = DialogUtil.reencodeText(albumName);
            }

            // Empty or missing values get placeholders, so lyric and art lookups always receive
            // non-null strings.
            if ((songTitle == null) || (songTitle.length() <= 0)) {
                songTitle = "Unknown Title";
            }
            if ((artistName == null) || (artistName.length() <= 0)) {
                artistName = getString(R.string.UNKNOWN_ARTIST);
            }
            if ((albumName == null) || (albumName.length() <= 0)) {
                albumName = getString(R.string.UNKNOWN_ALBUM);
            }

            // When this flag is set, the old art is cleared and the provider row is read again,
            // overriding the labels chosen above.
            if (refreshFromQuery == true) {
                ImageView albumArt = (ImageView)findViewById(R.id.AlbumArt);
                albumArt.setImageBitmap(null);
                Cursor cursor = queryCurrentSong(null);
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    cursor.moveToFirst();
                    songTitle = cursor.getString(cursor
                                                         .getColumnIndex("title"));
                    songTitle = DialogUtil.reencodeText(songTitle);
                    artistName = cursor.getString(cursor
                                                          .getColumnIndex("artist"));
                    artistName = DialogUtil.reencodeText(artistName);
                    albumName = cursor.getString(cursor
                                                         .getColumnIndex("album"));
                    albumName = DialogUtil.reencodeText(albumName);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }

            songTitleView.setText(songTitle);
            artistView.setText(artistName);
            albumView.setText(albumName);
            
            // Each refresh restarts both lookups, cancelling any still running from an earlier
            // call.
            loadLyrics(songTitle,artistName);
            loadAlbumArt(artistName, albumName);

            // Initialize the time and seek bar
            durationMs = PlaybackController.instance.getDuration();

            // The formatter gets whole seconds, e.g. 215999 ms becomes 215.
            totalTimeView.setText(PlaybackController.formatTime(this, ((durationMs / 1000))));

        }
    }

    /** Update the state of the play and pause buttons. */
    final void updatePlayPauseButtons() {
        // Shows exactly one of the two buttons: the second while the service reports playing, the
        // first otherwise, including when there is no service.
        if ((PlaybackController.instance != null) && PlaybackController.instance.isPlaying()) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void clearLyrics() {
        // Hides the panel and its toggle and empties the text, so nothing from the previous song
        // stays visible.
        lyricPanel.setVisibility(View.INVISIBLE);
        lyricButton.setVisibility(View.INVISIBLE);
        lyricView.setText("");
    }

    @Override
    public void hideLyricPanel(boolean hide) {
        // False leaves the current visibility as it is.
        if (hide) {
            lyricPanel.setVisibility(View.INVISIBLE);
            lyricButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showLyrics(String lyrics) {
        // A null result is ignored, leaving whatever was shown before.
        if (lyrics != null) {
            lyricPanel.setVisibility(View.VISIBLE);
            lyricButton.setVisibility(View.VISIBLE);
            lyricView.setText(lyrics);
        }
    }
}
