/*
 * Serves the mdd table, stored in a database file at DATABASE_PATH, through a ContentProvider with
 * a table-or-row URI scheme. DownloadedDbHelper opens that file and calls back into createTable
 * and dropTable here. Inserts, updates and deletes notify observers of the request URI, and query
 * registers that URI on each cursor it hands out. No service is started from here. Each data
 * method prints the stack trace of any exception and then returns null or 0.
 */
package com.welnovia.wem.see.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.welnovia.wem.see.util.Config;
import com.welnovia.wem.see.util.DatabaseHelper;
import com.welnovia.wem.see.util.Logger;

public class DownloadedProvider extends ContentProvider {
	/**
	 * The directory from Config is joined to mdd.db with no separator added, so it must already
	 * end with one.
	 */
	static  final String DATABASE_PATH = Config.getDbDirectory() + "mdd.db";
	private static final UriMatcher URI_MATCHER;
	static {URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	URI_MATCHER.addURI("com.welnovia.wem.see.mdd", "mdd", 1);
	URI_MATCHER.addURI("com.welnovia.wem.see.mdd", "mdd/#", 2);
	}
	private DatabaseHelper  dbHelper = null;

	@Override
	public boolean onCreate() {
		boolean res = true;
		try {
			// A failure in the helper constructor is swallowed without logging and reported as
			// false.
			dbHelper = new DownloadedDbHelper(this);
		} catch (Exception e) {
			res = false;
		}
		return res ;
	}
	@Override
	public String getType(Uri uri) {
		String result = null;
        switch (URI_MATCHER.match(uri)) {
        case 1 :
            result = "vnd.android.cursor.dir/vnd.com.welnovia.wem.see.mdd";
            break;
        case 2 :
            result = "vnd.android.cursor.item/vnd.com.welnovia.wem.see.mdd";
            break;
        default :
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		try {
	        SQLiteDatabase db = dbHelper.getWritableDatabase();
	        long rowID = 0; 
	        String table = null;
	        
	        // Item URIs are rejected, and since that exception is caught below, insert returns
	        // null.
	        switch (URI_MATCHER.match(uri)) {
	            case 1: {
	                table = "mdd";
	                break;
	            }
	            default: {
	                Logger.debug("MuzicWizard", "calling insert on an unknown/invalid URI: " + uri );						
	                throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
	            }
	        }
	        // A row missing mimetype, _data or uri breaks the NOT NULL constraints, and db.insert
	        // reports this as -1.
	        rowID = db.insert(table, null, values);
	        if (rowID != -1) {
	        	// The result is CONTENT_URI with the new id appended, so id 12 gives CONTENT_URI
	        	// followed by /12.
	        	result = Uri.parse(DownloadedContract.CONTENT_URI + "/" + rowID);
	        	getContext().getContentResolver().notifyChange(uri, null);
	        }else {
	        	Logger.debug("MuzicWizard", "couldn't insert into CommentListCache database");
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result ;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor ret = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			switch(URI_MATCHER.match(uri)) {
				case 1 : {
					qb.setTables("mdd");
					break;
				}
				case 2: {
					qb.setTables("mdd");
					qb.appendWhere("_id=");
					// The id segment becomes a WHERE term that SQLiteQueryBuilder ANDs with any
					// caller selection.
					qb.appendWhere(uri.getPathSegments().get(1));
					break;
				}
				default : {
					Logger.verbose("MuzicWizard", "querying unknown URI: "+ uri);
					throw new IllegalArgumentException("Unknown URI: " + uri);
				}
			}
			ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			if(ret != null ) {
				ret = new CursorWrapper(ret);
			}
			if(ret != null ) {
				// Observers of this cursor hear the notifyChange calls made by the write methods
				// for the same URI.
				ret.setNotificationUri(this.getContext().getContentResolver(), uri);
			} else {
				Logger.verbose("MuzicWizard", "query failed in Downloaded database");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		return ret ;
	}
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count= 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int match = URI_MATCHER.match(uri);
            String finalSelection;
            switch (match) {
            case 1 :
            case 2: {
            	// For example, selection artist=? on mdd/3 gives ( artist=? ) AND  ( _id = 3 ). A
            	// null selection on the table URI gives an empty clause, which matches every row.
            	if(selection != null) {
            		if(match == 1)
            			finalSelection = "( " + selection + " )";
            		else
            			finalSelection = "( " + selection + " ) AND ";
            	} else {
            		finalSelection = "";
            	}
	            if (match == 2) {
	            	finalSelection += " ( _id = " + Long.parseLong(uri.getPathSegments().get(1)) + " ) ";
	            }
	            // Empty values are skipped because SQLiteDatabase.update rejects them, and
	            // observers are still notified.
	            if(values.size()>0){
	                count = db.update("mdd", values, finalSelection, selectionArgs);
	            }
	            getContext().getContentResolver().notifyChange(uri, null);
	            break;
            }
            default : {
            	Logger.debug("MuzicWizard", "updating unknown/invalid URI: " + uri);					
                throw new UnsupportedOperationException("Cannot update URI: " + uri);
            }
            }
        } catch(Exception e) {
        	e.printStackTrace();
        	count = 0;
        }
        return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		try{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			int match = URI_MATCHER.match(uri);
            String finalSelection ;
	        switch (match) {
	            case 1:
	            case 2: {
		        	// The clause is built as in update. An empty clause on the table URI deletes
		        	// every row.
		        	if(selection != null) {
		        		if(match == 1)
		        			finalSelection = "( " + selection + " )";
		        		else
		        			finalSelection = "( " + selection + " ) AND ";
		        	} else {
		        		finalSelection = "";
		        	}
			        if (match == 2) {
	        			finalSelection += " ( _id = " + Long.parseLong(uri.getPathSegments().get(1)) + " ) ";
	        		}
	        		count = db.delete("mdd", finalSelection, selectionArgs);
						getContext().getContentResolver().notifyChange(uri, null);
	        		break;
	            }
	            default : {
	                Logger.debug("MuzicWizard", "deleting unknown/invalid URI: " + uri);
	                throw new UnsupportedOperationException("Cannot delete URI: " + uri);
	            }
	        }
		}catch (Exception e) {
			e.printStackTrace();
			count = 0;
		}
		return count;
	}

    /**
     * Unlike the mdq table, mimetype, _data and uri are NOT NULL here. A SQLException is logged
     * and rethrown, so the database open fails with it.
     */
    final void createTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE mdd" +
                    "(" +
                    		"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
	                    	"mimetype TEXT not null, " +
	                    	"_data TEXT not null, " +
	                    	"uri TEXT not null, " +
	                    	"lastmod BIGINT, " +
	                    	"artist TEXT, " +
	                    	"title TEXT, " +
	                    	"pic TEXT, " +
	                    	"lyric TEXT, " +
	                    	"album TEXT" +
	                    ");"
            );
        }
        catch( SQLException ex ) {
        	Logger.error("MuzicWizard", "couldn't create table in downloads database");
            throw ex;
        }
    }
    
    /**
     * IF EXISTS lets this run even when the table is absent; it is called before createTable on a
     * version change.
     */
    final void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS mdd");
        }
        catch (SQLException ex) {
        	Logger.error("MuzicWizard", "couldn't drop table in downloads database");
            throw ex;
        }
    }
}
