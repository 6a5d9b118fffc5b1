/*
 * Handles the three-item menu of a downloaded song, acting on the selectedDownloadId stored on the
 * downloads screen. Item 0 queries that record and plays it, item 1 reads its title and asks for
 * delete confirmation, and item 2 opens a ringtone-type picker. The dialogs it builds get
 * listeners that hold this object, which reach the screen through its activity field.
 */
package com.welnovia.wem.see;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welnovia.wem.see.data.DownloadedContract;

class SongMenuClickListener implements DialogInterface.OnClickListener {

	final MyDownloadsActivity activity;

	SongMenuClickListener(MyDownloadsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:

			// -1 marks no selection, in which case playing is skipped.
			if (activity.selectedDownloadId != -1) {
				Uri uri = Uri.parse(DownloadedContract.CONTENT_URI + "/" + activity.selectedDownloadId);
				Cursor record = activity.getContentResolver().query(uri, null, null, null, null);

				if (record != null) {

					try {
						// On an empty cursor moveToFirst leaves it after the last row, so
						// playDownload only ever receives a positioned row.
						record.moveToFirst();
						if (!record.isAfterLast()) {
							activity.playDownload(record);

						}
					} finally {
						// The cursor is closed right after playDownload returns, so playDownload
						// must not keep using it beyond the call.
						record.close();
					}
				}
			}
			break;

		case 1:

			// The query uses the selected id directly; if no row matches, title stays null and no
			// confirmation dialog is shown.
			Uri uri = Uri.parse(DownloadedContract.CONTENT_URI + "/" + activity.selectedDownloadId);
			Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);

			if (cursor != null) {
				String title = null;

				try {
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						title = cursor.getString(cursor.getColumnIndex("title"));

					}
				} finally {
					cursor.close();
				}
				// The dialog title is the song title followed by the DELETE_SONG text; OK deletes
				// through ConfirmDeleteClickListener and Cancel does nothing.
				if (title != null) {
					// first confirm the delete
					LayoutInflater factory = LayoutInflater.from(activity);
					View dv = factory.inflate(R.layout.delsong_msg, null);
					TextView title_view = (TextView) dv.findViewById(R.id.Title);
					title_view.setText(title + " " + activity.getString(R.string.DELETE_SONG));

					new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
							.setCustomTitle(dv)
							.setPositiveButton(R.string.ALERT_OK, new ConfirmDeleteClickListener(this))
							.setNegativeButton(R.string.ALERT_CANCEL, new CancelDeleteClickListener(this)).create()
							.show();

				}
			}

			break;

		case 2:

			// Item 0 starts checked; RingtoneTypeClickListener writes each tap to savedIndex,
			// which SetRingtoneClickListener reads when OK is pressed.
			new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.ring_picker_title).setSingleChoiceItems(R.array.ring_types, 0,  new RingtoneTypeClickListener(this)).setPositiveButton(R.string.alertdialog_ok, new SetRingtoneClickListener(this)).setNegativeButton(R.string.alertdialog_cancel,  new CancelRingtoneClickListener(this))
					.create().show();

			break;
		}
	}
}
