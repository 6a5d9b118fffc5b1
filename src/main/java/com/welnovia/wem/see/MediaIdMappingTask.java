/*
 * Pairs each downloaded file with its media store audio entry on a background thread. For each row
 * of the activity's downloads query, the entry whose DATA path equals the download's _data is
 * looked up, among titled music rows only. For each match, the download id, media id and duration
 * in seconds are added as a string map to the static MyDownloadsActivity.downloadMappings, which
 * DownloadsCursorAdapter reads when it binds rows.
 */
package com.welnovia.wem.see;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.welnovia.wem.see.util.Logger;

import java.util.HashMap;

class MediaIdMappingTask extends AsyncTask<Void, Void, Void> {
	final MyDownloadsActivity downloadsActivity;

	MediaIdMappingTask(MyDownloadsActivity downloadsActivity) {
		this.downloadsActivity = downloadsActivity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Uses the same query as the list, so the mappings cover the rows the adapter shows.
		Cursor downloadsCursor = downloadsActivity.queryDownloads(null);
		String selectionString;
		String dataStr;

		ContentResolver resolver = downloadsActivity.getContentResolver();

		// A null downloads cursor adds no mappings.
		if (downloadsCursor != null) {
			downloadsCursor.moveToFirst();
			Logger.error("TTT", "downloadsCursor.getCount()----"+downloadsCursor.getCount());
			while (!downloadsCursor.isAfterLast()) {

				int colIdx = downloadsCursor.getColumnIndex("_data");
				dataStr = downloadsCursor.getString(colIdx);
				// Quotes the path as an SQL literal, so quotes inside a file name do not break the
				// selection.
				dataStr = DatabaseUtils.sqlEscapeString(dataStr);
				Logger.error("TTT", "DATA------"+dataStr);
				// Appended to the fixed filter, so only titled music rows with exactly this path
				// can match.
				selectionString = " AND " + MediaStore.Audio.Media.DATA + "="
						+ dataStr;

				// Look up the media store entry for the downloaded file
				Cursor c = resolver.query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						MyDownloadsActivity.audioColumns, "title != '' AND is_music=1"
								+ selectionString, null, null);
				
				if (c != null){
					Logger.error("TTT", "downloadsCursor.getCount()--ok1--");
					// Only the first matching media row is used; a download with no match adds no
					// mapping.
					if (c!= null && c.moveToFirst()){
						Logger.error("TTT", "downloadsCursor.getCount()--ok2--");
						c.moveToFirst();
						long mediaID = c.getLong(c.getColumnIndex("_id"));
						int duration = c.getInt(c.getColumnIndex("duration"));
						// The media store gives milliseconds; integer division gives whole
						// seconds, for example 215400 becomes 215.
						duration = duration/1000;
						HashMap<String, String> map = new HashMap<String, String>();
						// Stored as a string, and bindView parses it back with Integer.parseInt.
						map.put("downloads_id", String.valueOf(downloadsCursor.getInt(downloadsCursor.getColumnIndex("_id"))));
						Logger.error("TTT", "mediaID---IDMAPPING-----"+mediaID);
						map.put("media_id", String.valueOf(mediaID));
						map.put("duration", String.valueOf(duration));

						// Appended with no check for existing entries, so running the task again
						// adds a second mapping for each download.
						MyDownloadsActivity.downloadMappings.add(map);
					}
				}


				// Each lookup cursor is closed before moving on, including one that had no rows.
				if (c != null) c.close();
				downloadsCursor.moveToNext();
			}
			downloadsCursor.close();
		}
		return null;
	}

	
	
}
