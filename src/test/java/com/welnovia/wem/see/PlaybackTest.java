/*
 * Drives playback end to end: a search, the StreamStarterActivity that loads the chosen stream,
 * then PlayerActivity, with the playback service read through the inherited playback field. Each
 * test reaches the player through play, so every check starts with Golden Hour playing. Times
 * follow from Host.DURATION_MS, the 200000 ms every source reports, which is 3:20.
 */
package com.welnovia.wem.see;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.Host;

public class PlaybackTest extends HostedTest {
	/**
	 * Built for each test instance, so every test starts on a fresh search screen opened from the
	 * home button.
	 */
	SearchActivity search = fromHome(R.id.HomeSearchBtn, SearchActivity.class);

	/** Plays the first result for keyword from the search screen and opens the player. */
	PlayerActivity play(String keyword) {
		pickFirst(search, keyword, 0);
		StreamStarterActivity starter = follow(search, StreamStarterActivity.class);
		assertEquals("Loading Golden Hour…", text(starter.getWindow().getDecorView(), R.id.streamloading));
		idleUntil(() -> starter.isFinishing());
		return follow(starter, PlayerActivity.class);
	}

	@Test
	public void showsTheOpenedStream() {
		PlayerActivity player = play("golden hour");
		// The data path is the song_location the web server gives for xiami song 7.
		assertEquals("http://m1.xiami.net/song/7.mp3", playback.getDataPath());
		assertTrue(playback.isPlaying());
		assertEquals("Golden Hour", text(player.getWindow().getDecorView(), R.id.SongTitle));
		assertEquals("The Lanterns", text(player.getWindow().getDecorView(), R.id.Artist));
		assertEquals("Summer Sessions", text(player.getWindow().getDecorView(), R.id.Album));
		assertEquals("3:20", text(player.getWindow().getDecorView(), R.id.TotalTime));
	}

	@Test
	public void playPauseTogglesPlayingAndTheButtons() {
		PlayerActivity player = play("golden hour");
		View playButton = player.findViewById(R.id.PlayBtn);
		View pauseButton = player.findViewById(R.id.PauseBtn);
		assertEquals(View.GONE, playButton.getVisibility());

		// Both taps go to the Play button, even while it is GONE, since performClick ignores
		// visibility; each tap toggles playing and swaps the buttons.
		playButton.performClick();
		assertFalse(playback.isPlaying());
		assertEquals(View.VISIBLE, playButton.getVisibility());
		assertEquals(View.GONE, pauseButton.getVisibility());

		playButton.performClick();
		assertTrue(playback.isPlaying());
		assertEquals(View.GONE, playButton.getVisibility());
		assertEquals(View.VISIBLE, pauseButton.getVisibility());
	}

	@Test
	public void theSeekBarSeeks() {
		PlayerActivity player = play("golden hour");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		SeekBar bar = player.findViewById(R.id.SeekBar);
		// Progress 500 from the user seeks to half the track, so the bar spans 0 to 1000 and the
		// time shows 1:40, half of 3:20; the seek itself lands only once the main looper runs, at
		// 100000 ms.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
		assertEquals("1:40", text(player.getWindow().getDecorView(), R.id.CurrentTime));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Host.DURATION_MS / 2, playback.getPosition());

		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		drag.onProgressChanged(bar, 250, true);
		// setProgress puts 750 in the bar too, so release seeks there whichever value the listener
		// reads: 750 of 1000 gives 150000 ms.
		bar.setProgress(750);
		drag.onProgressChanged(bar, 750, true);
		drag.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Host.DURATION_MS * 3 / 4, playback.getPosition());
	}

	@Test
	public void lyricsAndTheCoverArriveFromTheWeb() {
		PlayerActivity player = play("golden hour");
		ImageView art = player.findViewById(R.id.AlbumArt);
		// Cover and lyric arrive in the background, so the test idles until both are in; the lyric
		// page's line breaks show up as newlines.
		idleUntil(() -> art.getDrawable() != null
				&& text(player.getWindow().getDecorView(), R.id.Lyric).contains("every shadow glows"));
		assertTrue(text(player.getWindow().getDecorView(), R.id.Lyric).startsWith("In the golden hour\n"));
		assertEquals(View.VISIBLE, player.findViewById(R.id.LyricPanel).getVisibility());

		// INVISIBLE, not GONE, so the hidden panel keeps its space.
		player.findViewById(R.id.LyricBtn).performClick();
		assertEquals(View.INVISIBLE, player.findViewById(R.id.LyricPanel).getVisibility());
	}

	@Test
	public void playbackCompleteClosesThePlayer() {
		PlayerActivity player = play("golden hour");
		// Running the clock through the whole 200000 ms brings the track to its end, and
		// completion finishes the player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.DURATION_MS));
		assertTrue(player.isFinishing());
	}

	@Test
	public void skipMovesThroughTheDownloadsAndStopsAtTheirEnd() {
		download(search, "golden hour", "slow tide");
		MyDownloadsActivity downloads = fromHome(R.id.HomeDownloadsBtn, MyDownloadsActivity.class);
		idleUntil(() -> downloads.adapter.getCount() == 2 && MyDownloadsActivity.downloadMappings.size() == 2);
		downloads.getListView().performItemClick(null, 0, 0);
		// The first item of the row's dialog plays, handing the starter both downloaded ids as
		// songlist.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		StreamStarterActivity starter = follow(downloads, StreamStarterActivity.class);
		assertEquals(2, starter.getIntent().getLongArrayExtra("songlist").length);
		idleUntil(() -> starter.isFinishing());
		PlayerActivity player = follow(starter, PlayerActivity.class);
		assertEquals("Slow Tide", text(player.getWindow().getDecorView(), R.id.SongTitle));

		// Tapping Pause here ends up playing the next song of the list, Golden Hour.
		player.findViewById(R.id.PauseBtn).performClick();
		idleUntil(() -> playback.isPlaying());
		assertEquals("Golden Hour", text(player.getWindow().getDecorView(), R.id.SongTitle));

		// At the list's end the same button stops playback, keeps the last title and brings back
		// Play.
		player.findViewById(R.id.PauseBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(playback.isPlaying());
		assertEquals("Golden Hour", text(player.getWindow().getDecorView(), R.id.SongTitle));
		assertEquals(View.VISIBLE, player.findViewById(R.id.PlayBtn).getVisibility());
	}
}
