/*
 * Opens vdq.db through the provider's Context at version 1 and forwards schema creation to
 * DownloadQueueProvider.createTable.
 */
package com.welnovia.wem.see.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class QueueDbHelper extends SQLiteOpenHelper {
	final DownloadQueueProvider provider ;

	public QueueDbHelper( DownloadQueueProvider provider ) {
        super(provider.getContext(), "vdq.db", null, 1);
        this.provider = provider;
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		provider.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change other than 1 to 1 drops mdq and recreates it empty, so queued rows
		// are lost.
		if( oldVersion != 1 || newVersion != 1 ) {
			provider.dropTable(db);
			provider.createTable(db);
		}
	}
}
