// Stand-in for the device's media store of the app's era, which Robolectric's Android 15 media
// provider is not (it refuses a written _data and indexes no downloaded file): one audio table
// behind the internal and external audio URIs, with a row for each audio file under external
// storage as the media scanner would make it. The host registers it under the authority "media".
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, title TEXT,"
				+ " title_key TEXT, artist TEXT, artist_id INTEGER, album TEXT, duration INTEGER, mime_type TEXT,"
				+ " is_music INTEGER, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER)");
		return true;
	}

	/** Adds a row for each new audio file under external storage and drops those of deleted files. */
	private void scan() {
		Cursor c = db.query("audio", new String[] { "_data" }, null, null, null, null, null);
		while (c.moveToNext()) {
			if (!new File(c.getString(0)).exists()) {
				db.delete("audio", "_data=?", new String[] { c.getString(0) });
			}
		}
		c.close();
		scan(Environment.getExternalStorageDirectory());
	}

	private void scan(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			if (files[i].isDirectory()) {
				scan(files[i]);
			} else if (name.toLowerCase().endsWith(".mp3")) {
				ContentValues values = new ContentValues();
				values.put("_data", files[i].getAbsolutePath());
				// Title is the file name; artist, album and duration stay null, unlike Android's
				// scanner, which reads the file's tags.
				values.put("title", name.substring(0, name.length() - 4));
				values.put("title_key", name.substring(0, name.length() - 4).toLowerCase());
				values.put("mime_type", "audio/mpeg");
				values.put("is_music", 1);
				db.insertWithOnConflict("audio", null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
	}

	/** The id of a row URI (.../audio/media/ID), or null for the table. */
	private static String rowId(Uri uri) {
		String last = uri.getLastPathSegment();
		return last != null && last.matches("\\d+") ? last : null;
	}

	private static String where(Uri uri, String selection) {
		String id = rowId(uri);
		if (id == null) {
			return selection;
		}
		return selection == null ? "_id=" + id : "(" + selection + ") AND _id=" + id;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Every query rescans external storage, so a new file shows at once, unlike a device,
		// where the media scanner adds it later.
		scan();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("audio");
		return qb.query(db, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		scan();
		return db.update("audio", values, where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		if (rowId(uri) == null) {
			return "vnd.android.cursor.dir/audio";
		}
		Cursor c = query(uri, new String[] { "mime_type" }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserts always throw, unlike Android's media provider, which adds the row.
		throw new UnsupportedOperationException("the media scanner makes the rows");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("audio", where(uri, selection), selectionArgs);
	}
}
