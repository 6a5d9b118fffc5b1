package com.welnovia.wem.see.util;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * Open helper taking a full file path instead of a name, so the file can live on external storage.
 * Subclasses supply onCreate and onUpgrade; the open handle is cached and shared.
 */
public abstract class DatabaseHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();
    
    private final String databaseName;
    private final SQLiteDatabase.CursorFactory factory;
    private final int version;
    private SQLiteDatabase database = null;
    private boolean initializing = false;
    
    public DatabaseHelper(final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
        // Version 0 marks a newly created file in getWritableDatabase, so real versions start at
        // 1.
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }
        
        this.databaseName = name;
        this.factory = factory;
        this.version = version;
        
        // auto init the sd card directory for the database
        File file = new File(this.databaseName);
        // name must include a parent directory. A plain file occupying that path is deleted and
        // replaced by a directory; mkdirs failures surface later, when opening.
        file = file.getParentFile();
        if (file.exists()) {
            if (!file.isDirectory()) {
                if (file.delete()) {
                    file.mkdirs();
                }
            }
        } else {
            file.mkdirs();
        }
    }
    
    /**
     * Create and/or open a database that will be used for reading and writing. The first time this is called, the database
     * will be opened and {@link #onCreate}, {@link #onUpgrade} and/or {@link #onOpen} will be called.
     * 
     * <p>
     * Once opened successfully, the database is cached, so you can call this method every time you need to write to the
     * database. Errors such as bad permissions or a full disk may cause this method to fail, but future attempts may
     * succeed if the problem is fixed.
     * </p>
     * 
     * @throws android.database.sqlite.SQLiteException
     *             if the database cannot be opened for writing
     * @return a read/write database object
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        // A cached read-only handle is not reused here; it gets replaced by a writable one.
        if (database != null && database.isOpen() && !database.isReadOnly()) {
            return database; // The database is already open for business
        }
        
        // synchronized is reentrant, so without this flag onCreate, onUpgrade or onOpen calling
        // back in would start a second open.
        if (initializing) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }
        
        boolean success = false;
        SQLiteDatabase db = null;
        try {
            initializing = true;
            
            // A null name opens an in-memory database.
            if (databaseName == null) {
                db = SQLiteDatabase.create(null);
            } else {
                db = SQLiteDatabase.openOrCreateDatabase(databaseName, factory);
            }
            int version = db.getVersion();
            // Schema work and the version stamp share one transaction, so if onCreate or onUpgrade
            // throws, the version stays unchanged and the next call retries. A file at version 2
            // with helper version 3 gets onUpgrade(db, 2, 3); a higher stored version also goes to
            // onUpgrade.
            if (version != this.version) {
                db.beginTransaction();
                try {
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, version, this.version);
                    }
                    db.setVersion(this.version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            // Runs after the transaction has ended, outside it.
            onOpen(db);
            success = true;
            return db;
        } finally {
            initializing = false;
            // Only a fully opened handle replaces the cache, closing the previous one; on failure
            // the new handle is closed and the cache kept.
            if (success) {
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception e) {
                    }
                }
                database = db;
            } else {
                if (db != null) {
                    db.close();
                }
            }
        }
    }
    
    /**
     * Create and/or open a database. This will be the same object returned by {@link #getWritableDatabase} unless some
     * problem, such as a full disk, requires the database to be opened read-only. In that case, a read-only database object
     * will be returned. If the problem is fixed, a future call to {@link #getWritableDatabase} may succeed, in which case
     * the read-only database object will be closed and the read/write object will be returned in the future.
     * 
     * 
     * @return a read/write database object or, failing that, a read-only one.
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Unlike getWritableDatabase, any open cached handle is returned, even a read-only one.
        if (database != null && database.isOpen()) {
            return database; // The database is already open for business
        }
        
        if (initializing) {
            throw new IllegalStateException("getReadableDatabase called recursively");
        }
        
        try {
            return getWritableDatabase();
        } catch (SQLiteException e) {
            if (databaseName == null) {
                throw e; // Can't open a temp database read-only!
            }
            Logger.error(TAG, "Couldn't open " + databaseName + " for writing (will try read-only):", e);
        }
        
        SQLiteDatabase db = null;
        try {
            initializing = true;
            // The file must already exist at the current version, since read-only mode cannot run
            // onCreate or onUpgrade.
            db = SQLiteDatabase.openDatabase(databaseName, factory, SQLiteDatabase.OPEN_READONLY);
            if (db.getVersion() != version) {
                throw new SQLiteException("Can't upgrade read-only database from version " + db.getVersion() + " to "
                        + version + ": " + databaseName);
            }
            onOpen(db);
            Logger.warn(TAG, "Opened " + databaseName + " in read-only mode");
            database = db;
            return database;
        } finally {
            initializing = false;
            // Closes the handle only when it did not become the cache, that is, when the version
            // check or onOpen threw.
            if (db != null && db != database) {
                db.close();
            }
        }
    }
    
    /**
     * Called when the database is created for the first time. This is where the creation of tables and the initial
     * population of the tables should happen.
     * 
     * @param db
     *            The database.
     */
    public abstract void onCreate(SQLiteDatabase db);
    
    /**
     * Called when the database needs to be upgraded. The implementation should use this method to drop tables, add tables,
     * or do anything else it needs to upgrade to the new schema version.
     * 
     * @param db
     *            The database.
     * @param oldVersion
     *            The old database version.
     * @param newVersion
     *            The new database version.
     */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    
    /**
     * Called when the database has been opened.
     * 
     * @param aDb
     *            The database.
     */
    public void onOpen(SQLiteDatabase aDb) {
    }
}
