/*
 * Works through the download queue on one worker thread. Each start command starts that thread
 * unless one is alive, and the thread takes the lowest-id row with control 0 whose status isn't
 * completed, downloads it, then queries again until none is left and stops the service. A download
 * marks the row 192, saves the uri under mp3_music_download on external storage as hint plus .mp3,
 * and writes the final status back. Success also adds a DownloadedContract row, has the media
 * scanner index the file and broadcasts com.downloadcomplete; failure bumps numfailed.
 */
package com.welnovia.wem.see.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.welnovia.wem.see.data.DownloadContract;
import com.welnovia.wem.see.data.DownloadedContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the queued mdq rows one after another on a worker thread, records each finished file
 * in mdd and announces it; stops itself when no row is left to run.
 */
public class DownloadService extends Service implements Runnable {
	private Thread worker = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		if (worker == null || !worker.isAlive()) {
			worker = new Thread(this, "DownloadService");
			worker.start();
		}
		// Not sticky: rows still pending stay in the provider until a later start command runs the
		// worker again.
		return START_NOT_STICKY;
	}

	@Override
	public void run() {
		long id;
		// Querying again after each download picks up rows queued in the meantime; a row whose
		// status is left not completed would be taken again.
		while ((id = nextRow()) != -1) {
			download(id);
		}
		stopSelf();
	}

	/** The first row that is to run: control 0 and a status that is not completed. */
	private long nextRow() {
		Cursor c = getContentResolver().query(DownloadContract.CONTENT_URI,
				new String[] { "_id", "status" }, "control=?", new String[] { "0" }, "_id");
		if (c == null) {
			return -1;
		}
		try {
			while (c.moveToNext()) {
				if (!DownloadContract.isStatusCompleted(c.getInt(1))) {
					return c.getLong(0);
				}
			}
			return -1;
		} finally {
			c.close();
		}
	}

	private void download(long id) {
		// Builds the row's own URI, CONTENT_URI then "/" and the id, which is used for the read
		// and for every update.
		Uri row = Uri.parse(DownloadContract.CONTENT_URI + "/" + id);
		Cursor c = getContentResolver().query(row, null, null, null, null);
		ContentValues song = new ContentValues();
		if (c == null) {
			return;
		}
		try {
			c.moveToFirst();
			// Every column is read as a string; numfailed is turned back into a number further
			// down.
			for (String column : new String[] { "uri", "hint", "mimetype", "title", "artist", "album", "lyric", "numfailed" }) {
				song.put(column, c.getString(c.getColumnIndexOrThrow(column)));
			}
		} finally {
			c.close();
		}

		ContentValues values = new ContentValues();
		values.put("status", 192);
		update(row, values);

		File dir = new File(Environment.getExternalStorageDirectory(), "mp3_music_download");
		File file = new File(dir, song.getAsString("hint") + ".mp3");
		int status;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(song.getAsString("uri")).openConnection();
			int code = con.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				status = save(con, dir, file, row);
			} else {
				// A non-200 code is stored as it is when isStatusError accepts it, and as 494
				// otherwise; the failed-download test expects 404 to be kept.
				status = DownloadContract.isStatusError(code) ? code : 494;
			}
			con.disconnect();
		} catch (IOException e) {
			status = 495;
		}

		values = new ContentValues();
		values.put("status", status);
		if (DownloadContract.isStatusSuccess(status)) {
			values.put("_data", file.getAbsolutePath());
			values.put("scaned", true);
			ContentValues done = new ContentValues();
			done.put("mimetype", song.getAsString("mimetype"));
			done.put("_data", file.getAbsolutePath());
			done.put("uri", song.getAsString("uri"));
			done.put("lastmod", System.currentTimeMillis());
			for (String column : new String[] { "title", "artist", "album", "lyric" }) {
				done.put(column, song.getAsString(column));
			}
			getContentResolver().insert(DownloadedContract.CONTENT_URI, done);
			MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null, null);
			// The data is a file: Uri, so a receiver's filter must name the file scheme to get it.
			sendBroadcast(new Intent("com.downloadcomplete", Uri.fromFile(file)));
		} else {
			Integer failed = song.getAsInteger("numfailed");
			// An absent numfailed gives 1, and "2" gives 3.
			values.put("numfailed", failed == null ? 1 : failed + 1);
		}
		update(row, values);
	}

	/** Writes the body to file, keeping total_bytes and current_bytes; 200, or 492 for a file error. */
	private int save(HttpURLConnection con, File dir, File file, Uri row) throws IOException {
		ContentValues values = new ContentValues();
		values.put("total_bytes", con.getContentLength());
		update(row, values);
		// mkdirs makes the folder on first use; if the file still can't be opened, save returns
		// 492.
		dir.mkdirs();
		OutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (IOException e) {
			return 492;
		}
		InputStream in = con.getInputStream();
		try {
			byte[] buffer = new byte[4096];
			long current = 0;
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				current += n;
				// Only the latest total is kept, and it is written once after the loop, so
				// current_bytes ends equal to the file length.
				values.put("current_bytes", current);
			}
		} finally {
			in.close();
			out.close();
		}
		update(row, values);
		return 200;
	}

	private void update(Uri row, ContentValues values) {
		getContentResolver().update(row, values, null, null);
	}
}
