/*
 * Serves the mdq table of a SQLite database through a ContentProvider, addressed either as the
 * whole table or as one row by numeric id. QueueDbHelper opens the database and calls back into
 * createTable and dropTable here, so the schema is defined in this class. Inserts, and updates
 * that set the control column, start DownloadService. Inserts, updates and deletes notify
 * observers of the request URI, and query registers that URI on each cursor it returns. The four
 * data methods catch every exception, including those for unknown URIs, and return null or 0
 * instead; only getType throws.
 */
package com.welnovia.wem.see.data;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.welnovia.wem.see.service.DownloadService;
import com.welnovia.wem.see.util.Logger;

public class DownloadQueueProvider extends ContentProvider {
	/**
	 * Code 1 is the whole mdq table and code 2 is a single row whose id is the digits after mdq/.
	 * Any other URI gives NO_MATCH.
	 */
	private static final UriMatcher URI_MATCHER;
	static {URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	URI_MATCHER.addURI("com.welnovia.wem.see.mdq", "mdq", 1);
	URI_MATCHER.addURI("com.welnovia.wem.see.mdq", "mdq/#", 2);
	}
	private SQLiteOpenHelper dbHelper = null;

	/**
	 * Constructing the helper does not open the database; the file and table are created on the
	 * first getReadableDatabase or getWritableDatabase call. If construction fails, dbHelper stays
	 * null and the method reports false.
	 */
	@Override
	public boolean onCreate() {
		boolean res = true;
		try {
			dbHelper = new QueueDbHelper(this);
		} catch (Exception e) {
			res = false;
			e.printStackTrace();
		}
		return res ;
	}

	@Override
	public String getType(Uri uri) {
		String result = null;
        switch (URI_MATCHER.match(uri)) {
        case 1 :
            result = "vnd.android.cursor.dir/vnd.com.welnovia.wem.see.mdq";
            break;
        case 2 :
            result = "vnd.android.cursor.item/vnd.com.welnovia.wem.see.mdq";
            break;
        default :
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return result;
	}

	/**
	 * QueueDbHelper calls this when the database is created or its version changes. A SQLException
	 * is logged and rethrown, so opening the database fails rather than going on without the
	 * table.
	 */
	final void createTable(SQLiteDatabase db) {
        try {
            db.execSQL( "CREATE TABLE mdq" +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "uri TEXT, " +
                    "method INTEGER, " +
                    "hint TEXT, " +
                    "_data TEXT, " + 
                    "mimetype TEXT, " +
                    "visibility INTEGER, " +
                    "control INTEGER, " +
                    "status INTEGER, " +
                    "numfailed INTEGER, " +
                    "lastmod BIGINT, " +
                    "total_bytes INTEGER, " +
                    "current_bytes INTEGER, " +
                    "etag TEXT, " +
                    "title TEXT, " +
                    "album TEXT, " +
                    "artist TEXT, " +
                    "lyric TEXT, " +
                    "scaned BOOLEAN);");
        }
        catch( SQLException ex ) {
        	Logger.error("MuzicWizard", "couldn't create table in downloads database");
            throw ex;
        }
    }
	/**
	 * IF EXISTS keeps the drop from failing when the table was never created. It runs right before
	 * createTable on a version change.
	 */
	final void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS mdq");
        }
        catch (SQLException ex) {
        	Logger.error("MuzicWizard", "couldn't drop table in downloads database");
            throw ex;
        }
    }

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		try {
	        SQLiteDatabase db = dbHelper.getWritableDatabase();
	        long rowID = 0; 
	        String table = null;
	        
	        // Only the table URI accepts inserts. An item URI reaches the default branch, and the
	        // exception thrown there is caught below, so the caller gets null.
	        switch (URI_MATCHER.match(uri)) {
	            case 1: {
	                table = "mdq";
	                break;
	            }
	            default: {
	                Logger.debug("MuzicWizard", "calling insert on an unknown/invalid URI: " + uri );						
	                throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
	            }
	        }
	        Context context = getContext();
	        // The service is started here before the insert runs, whatever the outcome.
	        context.startService(new Intent(context,DownloadService.class));
	        // db.insert reports a row it could not insert as -1 instead of throwing.
	        rowID = db.insert(table, null, values);
	        if (rowID != -1) {
		        context.startService(new Intent(context,DownloadService.class));
	        	// The new row's URI is CONTENT_URI with the row id appended, so row 7 gives
	        	// CONTENT_URI followed by /7.
	        	result = Uri.parse(DownloadContract.CONTENT_URI + "/" + rowID);
	        	ContentResolver resolver = context.getContentResolver();
	        	resolver.notifyChange(uri, null);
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
					qb.setTables("mdq");
					break;
				}
				case 2: {
					qb.setTables("mdq");
					// For an item URI the id path segment becomes a WHERE term, and
					// SQLiteQueryBuilder ANDs it with any caller selection.
					qb.appendWhere("_id=");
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
				// Setting the request URI as the notification URI lets observers of this cursor
				// hear the notifyChange calls made by insert, update and delete.
				ret.setNotificationUri(this.getContext().getContentResolver(), uri);
				Logger.verbose("MuzicWizard", "created cursor "+ ret);
			} else {
				Logger.verbose("MuzicWizard", "query failed in downloads database");
			}
		} catch (Exception e) {
			// Any failure, an unknown URI included, yields a null cursor and is not logged.
			ret = null;
		}
		return ret ;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
        try {
        	SQLiteDatabase db = dbHelper.getWritableDatabase();
        	// getAsInteger gives null when the values have no control entry or one that can't be
        	// read as an integer. So only updates that set control start the service.
        	Integer control = values.getAsInteger("control");
            // a change of the control column wakes up the download service
            boolean startService = false;
            if(control!=null) {
            	startService = true;
            }
            int match = URI_MATCHER.match(uri);
            String finalSelection;
            switch (match) {
            case 1 :
            case 2: {
	        	// For an item URI the caller's selection is bracketed and ANDed with the id test.
	        	// For example, selection status=? on mdq/5 gives ( status=? ) AND  ( _id = 5 ).
	        	// With no selection, a table URI gives an empty clause, which applies the update
	        	// to every row.
	        	if(selection != null) {
	        		if(match == 1)
	        			finalSelection = "( " + selection + " )";
	        		else
	        			finalSelection = "( " + selection + " ) AND ";
	        	} else {
	        		finalSelection = "";
	        	}
	            if (match == 2) {
	            	// Long.parseLong rejects a run of digits too large for a long. That
	            	// NumberFormatException is caught below, and the method then returns 0.
	            	finalSelection +=" ( _id = " + Long.parseLong(uri.getPathSegments().get(1)) + " ) ";
	            }
	            // Empty values are skipped because SQLiteDatabase.update throws on them, and count
	            // stays 0.
	            if(values.size()>0){
	                count = db.update("mdq", values, finalSelection, selectionArgs);
	            }
	            // Observers are notified even when no row changed.
	            getContext().getContentResolver().notifyChange(uri, null);
	            if(startService) {
		            Context context = getContext();
		            context.startService(new Intent(context,DownloadService.class));
	            }
	            break;
            }
            default : {
            	Logger.debug("MuzicWizard", "updating unknown/invalid URI: " + uri);					
                throw new UnsupportedOperationException("Cannot update URI: " + uri);
            }
            }
        } catch(Exception e) {
        	// Unknown URIs and database errors both come back as 0, without logging.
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
		        	// The clause is built the same way as in update. With no selection on the
		        	// table URI, the empty clause deletes every row.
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
	        		count = db.delete("mdq", finalSelection, selectionArgs);
						getContext().getContentResolver().notifyChange(uri, null);
	        		break;
	            }
	            default : {
	                Logger.debug("MuzicWizard", "deleting unknown/invalid URI: " + uri);
	                throw new UnsupportedOperationException("Cannot delete URI: " + uri);
	            }
	        }
		}catch (Exception e) {
			// Failures, including an id too large to parse, return 0 rather than being thrown.
			count = 0;
		}
		return count;
	}
}
