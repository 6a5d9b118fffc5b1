/*
 * Positive-button handler of the ringtone dialog. It maps the saved type index to a
 * RingtoneManager type and looks up the selected download's file path and title. It then writes
 * media values for that path and makes the resulting media URI the default sound for that type.
 */
package com.welnovia.wem.see;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.Toast;

import com.welnovia.wem.see.data.DownloadedContract;

class SetRingtoneClickListener implements DialogInterface.OnClickListener
{
	final SongMenuClickListener menu;
	
	SetRingtoneClickListener(SongMenuClickListener menu)
	{
		this.menu=menu;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int type;
		String path=null;
		String title=null;

		try {
			// Index 0 gives ringtone, 1 gives notification, and any other value gives alarm, so an
			// out-of-range index still picks alarm.
			if (menu.activity.savedIndex == 0) {
				type = RingtoneManager.TYPE_RINGTONE;
			} else if (menu.activity.savedIndex == 1) {
				type = RingtoneManager.TYPE_NOTIFICATION;
			} else {
				type = RingtoneManager.TYPE_ALARM;
			}

			// With no selection (-1) the lookup is skipped, and path and title are still null when
			// buildMediaValues is called.
			if (menu.activity.selectedDownloadId != -1) {
				Uri uri = Uri.parse(DownloadedContract.CONTENT_URI + "/" + menu.activity.selectedDownloadId);
				Cursor record = menu.activity.getContentResolver().query(uri, null, null, null, null);

				if (record != null) {

					try {
						record.moveToFirst();
						// An empty cursor, a null cursor or a null _data path ends the click
						// without changing anything; the cursor is closed in finally even on these
						// returns.
						if (!record.isAfterLast()) {
							path = record.getString(record.getColumnIndex("_data"));
							title = record.getString(record.getColumnIndex("title"));

						} else {
							return;
						}

					} finally {
						record.close();
					}

				} else {
					return;
				}
				
				if (path==null){
					return;
				}

			}

			ContentValues values = menu.activity.buildMediaValues(path, title, type);
			Uri resultUri = MyDownloadsActivity.updateMediaForPath(menu.activity.getContentResolver(), path, values);

			// A null result from updateMediaForPath skips both setting the default and the toast.
			if (resultUri != null) {
				RingtoneManager.setActualDefaultRingtoneUri(menu.activity, type, resultUri);
				Toast.makeText(menu.activity, title + " set ok", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {

			// Any exception from the query or the media update is printed and dropped.
			e.printStackTrace();
		}
	}
	
}
