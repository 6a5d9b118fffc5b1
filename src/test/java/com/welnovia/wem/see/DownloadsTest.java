/*
 * Drives downloads end to end through the UI. Each test searches from a fresh home screen, picks
 * the download item of the first result and runs the download service through Host. It then checks
 * the provider rows, the saved file, the broadcast and the My Downloads screen. An instance
 * initializer collects every completion broadcast into announced so tests can count them, and
 * downloaded rows are read newest first by lastmod.
 */
package com.welnovia.wem.see;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.welnovia.wem.see.data.DownloadContract;
import com.welnovia.wem.see.data.DownloadedContract;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.Host;

public class DownloadsTest extends HostedTest {
	Context app = RuntimeEnvironment.getApplication();
	/**
	 * Built when JUnit creates the test object, so each test has its own search screen.
	 */
	SearchActivity search = fromHome(R.id.HomeSearchBtn, SearchActivity.class);
	List<Intent> announced = new ArrayList<Intent>();

	{
		IntentFilter filter = new IntentFilter("com.downloadcomplete");
		// The completion intent carries a file: Uri, and a filter with no data scheme would not
		// match an intent that has data.
		filter.addDataScheme("file");
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				announced.add(intent);
			}
		}, filter);
	}

	Cursor downloaded() {
		Cursor c = app.getContentResolver().query(DownloadedContract.CONTENT_URI, null, null, null, "lastmod DESC");
		// Leaves the cursor on the first, newest row, ready for getString.
		c.moveToFirst();
		return c;
	}

	MyDownloadsActivity openDownloads(int rows) {
		MyDownloadsActivity downloads = fromHome(R.id.HomeDownloadsBtn, MyDownloadsActivity.class);
		// Waits until both the adapter and the static downloadMappings hold rows entries, so the
		// rows and their mappings are ready before any tap.
		idleUntil(() -> downloads.adapter.getCount() == rows && MyDownloadsActivity.downloadMappings.size() == rows);
		return downloads;
	}

	/** Taps a row of My Downloads and picks an item of its menu. */
	static void pick(MyDownloadsActivity downloads, int position, int item) {
		downloads.getListView().performItemClick(null, position, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void aDownloadEndsAsFileRowAndBroadcast() throws Exception {
		download(search, "golden hour");
		assertEquals("Download started: Golden Hour", ShadowToast.getTextOfLatestToast());
		Cursor row = downloaded();
		File file = new File(row.getString(row.getColumnIndex("_data")));
		try (InputStream served = new URL(row.getString(row.getColumnIndex("uri"))).openStream()) {
			// The saved file must match, byte for byte, what the row's uri serves.
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
		assertEquals("Golden Hour", row.getString(row.getColumnIndex("title")));
		assertEquals("The Lanterns", row.getString(row.getColumnIndex("artist")));
		assertEquals("Summer Sessions", row.getString(row.getColumnIndex("album")));
		assertEquals("audio/mp3", row.getString(row.getColumnIndex("mimetype")));
		idleUntil(() -> announced.size() == 1);
		assertEquals(Uri.fromFile(file), announced.get(0).getData());

		Cursor queued = app.getContentResolver().query(DownloadContract.CONTENT_URI, null, null, null, null);
		queued.moveToFirst();
		// The queue row ends with status 200, current_bytes equal to the file size, and scaned
		// stored as 1.
		assertEquals(200, queued.getInt(queued.getColumnIndex("status")));
		assertEquals(file.length(), queued.getLong(queued.getColumnIndex("current_bytes")));
		assertEquals(1, queued.getInt(queued.getColumnIndex("scaned")));
	}

	@Test
	public void aFailedDownloadRecordsItsErrorAndNothingElse() {
		ContentValues values = new ContentValues();
		values.put("uri", "http://m1.xiami.net/song/999.mp3");
		values.put("hint", "Missing-Nobody");
		values.put("control", 0);
		// The row goes straight into the queue with control 0, which nextRow picks up; the test
		// expects a 404 for this uri.
		Uri row = app.getContentResolver().insert(DownloadContract.CONTENT_URI, values);
		Host.runStartedServices();
		idleUntil(() -> {
			Cursor c = app.getContentResolver().query(row, null, null, null, null);
			c.moveToFirst();
			return DownloadContract.isStatusCompleted(c.getInt(c.getColumnIndex("status")));
		});
		Cursor c = app.getContentResolver().query(row, null, null, null, null);
		c.moveToFirst();
		// The returned code is kept instead of 494, and numfailed goes from absent to 1.
		assertEquals(404, c.getInt(c.getColumnIndex("status")));
		assertEquals(1, c.getInt(c.getColumnIndex("numfailed")));
		// No downloaded row and no broadcast, because the failure branch skips both.
		assertEquals(0, rows(DownloadedContract.CONTENT_URI));
		assertTrue(announced.isEmpty());
	}

	@Test
	public void myDownloadsListsNewestFirstAndDeletesAfterConfirming() {
		download(search, "golden hour", "slow tide");
		MyDownloadsActivity downloads = openDownloads(2);
		ListView list = downloads.getListView();
		assertEquals("Slow Tide", text(downloads.adapter.getView(0, null, list), R.id.Song));
		// Row numbers count from 1, so position 1 shows "2."; Slow Tide, downloaded last, is on
		// top.
		assertEquals("2.", text(downloads.adapter.getView(1, null, list), R.id.RowNo));
		assertEquals("Golden Hour", text(downloads.adapter.getView(1, null, list), R.id.Song));
		// downloaded() is newest first, so this is Slow Tide's file, the one deleted below.
		File file = new File(downloaded().getString(downloaded().getColumnIndex("_data")));

		// Menu item 1 deletes the song; the confirm dialog's custom title names it.
		pick(downloads, 0, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Slow Tide will be deleted.", text(shadowOf(confirm).getCustomTitleView(), R.id.Title));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> downloads.adapter.getCount() == 1);
		// Once confirmed, the file is removed from storage and only Golden Hour's row remains.
		assertFalse(file.exists());
		assertEquals(1, rows(DownloadedContract.CONTENT_URI));
		assertEquals("Golden Hour", text(downloads.adapter.getView(0, null, list), R.id.Song));
	}

	@Test
	public void setsTheDownloadAsRingtoneNotificationOrAlarm() {
		download(search, "golden hour");
		MyDownloadsActivity downloads = openDownloads(1);
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		String[] flags = { MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM };
		for (int i = 0; i < types.length; i++) {
			// Menu item 2 opens the sound-type choice; choice i matches types[i] and flags[i].
			pick(downloads, 0, 2);
			AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(choice).clickOnItem(i);
			choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idling lets the work posted by the click run before the toast is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Golden Hour set ok", ShadowToast.getTextOfLatestToast());
			Uri sound = RingtoneManager.getActualDefaultRingtoneUri(downloads, types[i]);
			Cursor media = app.getContentResolver().query(sound, null, null, null, null);
			assertTrue(media.moveToFirst());
			// The system default for that type must point to a media row for the same file, with
			// that type's flag set to 1.
			assertEquals(downloaded().getString(downloaded().getColumnIndex("_data")), media.getString(media.getColumnIndex("_data")));
			assertEquals(1, media.getInt(media.getColumnIndex(flags[i])));
			// Cleared so the next round's toast check can't pass on this round's toast.
			ShadowToast.reset();
		}
	}
}
