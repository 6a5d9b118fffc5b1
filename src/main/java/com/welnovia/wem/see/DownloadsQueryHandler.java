/*
 * Takes the results of async content queries and hands each cursor to the downloads activity
 * reached through the adapter, ignoring the token and cookie.
 */
package com.welnovia.wem.see;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class DownloadsQueryHandler extends AsyncQueryHandler {
		final DownloadsCursorAdapter adapter;
		
		public DownloadsQueryHandler(DownloadsCursorAdapter adapter, ContentResolver cr) {
			super(cr);
			this.adapter = adapter;
		}
		
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Reads adapter.activity at completion time, so a replacement set with setActivity
			// receives the cursor.
			adapter.activity.updateCursor(cursor);
		}

	}
