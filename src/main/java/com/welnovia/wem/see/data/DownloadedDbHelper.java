/*
 * Opens the mdd database at DownloadedProvider.DATABASE_PATH at version 1 and forwards schema work
 * to that provider.
 */
package com.welnovia.wem.see.data;

import android.database.sqlite.SQLiteDatabase;

import com.welnovia.wem.see.util.DatabaseHelper;

final class DownloadedDbHelper extends DatabaseHelper {
	final DownloadedProvider provider ;
	
	public DownloadedDbHelper( DownloadedProvider provider ) {
        super(DownloadedProvider.DATABASE_PATH, null, 1);
        this.provider = provider;
    }
	@Override
	public void onCreate(SQLiteDatabase db) {
		  provider.createTable(db);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change other than 1 to 1 drops the table and recreates it empty, so stored
		// rows are lost.
		if( oldVersion != 1 || newVersion != 1 ) {
			provider.dropTable(db);
			provider.createTable(db);
		}
	}
}
