/*
 * Shows the user's downloaded songs from the downloads provider, newest first by lastmod, and
 * opens a song menu when a row is tapped. The list cursor comes from an asynchronous query through
 * the adapter's query handler and is swapped in through updateCursor. On a configuration change
 * the adapter and its cursor pass to the next instance instead of being closed. A separate static
 * list, downloadMappings, links each download id to its MediaStore audio id and duration. A
 * background task fills it at creation, and playDownload rebuilds it synchronously so it can hand
 * the player every mapped media id plus the chosen song's position.
 */
package com.welnovia.wem.see;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.welnovia.wem.see.data.DownloadedContract;
import com.welnovia.wem.see.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MyDownloadsActivity extends ListActivity {
    /**
     * Static list of HashMaps whose String values sit under "downloads_id", "media_id" and
     * "duration" (whole seconds); it is shared across instances, replaced in onCreate and cleared
     * at the start of buildDownloadMappings.
     */
    static ArrayList downloadMappings = null;
    /**
     * A simple projection for querying an audio media file in the media
     * database.
     */
    static String[] audioColumns = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.TITLE_KEY,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.DURATION,
    };
    /**
     * Points at the most recently created instance, since onCreate overwrites it each time.
     */
    static Context appContext;
    /**
     * Replaced with a new MappingRefreshHandler bound to the current instance on every onCreate.
     */
    public static Handler asyncHandler = null;
    /** True when the adapter is handed over to the next instance on a configuration change */
    private boolean configChanging = false;
    DownloadsCursorAdapter adapter = null;
    /**
     * Only assigned from a retained adapter in onCreate; while it stays null, updateCursor
     * schedules a delayed message on delayHandler after each cursor change.
     */
    Cursor cursor = null;
    AdBanner adBanner;
    AdRefreshHandler adController;
    /**
     * Stays -1 until a row is tapped, then holds that row's downloads _id.
     */
    int selectedDownloadId = -1;
    private AlertDialog menuDialog;
    private String selectedTitle;
    /**
     * Reset to -1 on each tap and left there when the tapped download has no entry in
     * downloadMappings, that is, when it is not indexed as music.
     */
    private int selectedMediaId = -1;
    /**
     * Filled by playDownload in the same order as downloadMappings.
     */
    private long[] mediaIds;
    boolean isActive = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the instance, including while paused.
     */
    private BroadcastReceiver mediaReceiver = new DownloadCompleteReceiver(this);
    /**
     * Its pending messages are all dropped in onPause.
     */
    Handler delayHandler = new RefreshHandler(this);
    String lastDataPath = null;
    int savedIndex;
    private int selectedPosition = -1;

    /** Called when the activity is started on initial entry to this screen. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mydownloads);
        appContext = this;

        adBanner = new AdBanner(this);
        adController = new AdRefreshHandler(adBanner.getAdView());

        // Listens for media unmount and the download-complete action; the "file" data scheme means
        // only intents carrying a file: URI match this filter.
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        f.addAction("com.downloadcomplete");
        f.addDataScheme("file");
        registerReceiver(mediaReceiver, f);

        // Holds the adapter returned by onRetainNonConfigurationInstance of the instance being
        // replaced; it is null on a first start.
        adapter = (DownloadsCursorAdapter)getLastNonConfigurationInstance();
        asyncHandler = new MappingRefreshHandler(this);
        // A fresh adapter begins with no cursor; the async query fills it later through the
        // adapter's query handler.
        if (adapter == null) {
            adapter = new DownloadsCursorAdapter(getApplication(), this,
                    R.layout.search_item, cursor, new String[] {},
                    new int[] {});
            setListAdapter(adapter);
            queryDownloads(adapter.getQueryHandler());
        } else {
            // Rebinds the retained adapter so its callbacks reach this instance rather than the
            // destroyed one.
            adapter.setActivity(this);
            setListAdapter(adapter);
            cursor = adapter.getCursor();
            if (cursor != null) {
                // Reuses the still-open retained cursor; only when it has none is the provider
                // queried again.
                updateCursor(cursor);
            } else {
                queryDownloads(adapter.getQueryHandler());
            }
        }

        // Gives this instance a new list before the background task starts filling it.
        downloadMappings = new ArrayList();
        new MediaIdMappingTask(this).execute(new Void[0]);
    }

    /**
     * Rebuilds downloadMappings. Each download is matched to a MediaStore audio row by file path;
     * rows with an empty title or IS_MUSIC other than 1 are left out.
     */
    private void buildDownloadMappings() {

        /* Build up the mapping of each download id to its MediaStore audio id
         * and duration, for every download whose file is indexed as music
         */
        downloadMappings.clear();
        // Passing null makes queryDownloads run synchronously and return the cursor, or null,
        // which this method must close.
        Cursor downloadsCursor = queryDownloads(null);
        ContentResolver resolver = getContentResolver();

        //-- iterate over results if valid
        if (null != downloadsCursor) {
            downloadsCursor.moveToFirst();
            Logger.error("TTT", "downloadsCursor.getCount()----" + downloadsCursor.getCount());
            while (!downloadsCursor.isAfterLast()) {
                //get column information
                String data = DatabaseUtils.sqlEscapeString(downloadsCursor.getString(downloadsCursor.getColumnIndex("_data")));
                Logger.error("TTT", "DATA------" + data);
                String filter = " AND _data=" + data;
                // Restricts to MediaStore rows with a non-empty title that are flagged as music
                // and whose _data equals this download's path; only the first match is used.
                Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                          audioColumns, MediaStore.Audio.Media.TITLE + " != ''" + " AND " + MediaStore.Audio.Media.IS_MUSIC + "=1" + filter,
                                          null, null);

                if (c != null) {
                    Logger.error("TTT", "downloadsCursor.getCount()--ok1--");
                    if (c != null && c.moveToFirst()) {
                        Logger.error("TTT", "downloadsCursor.getCount()--ok2--");
                        c.moveToFirst();
                        long mediaID = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID));
                        int duration = c.getInt(c.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        // MediaStore duration is in milliseconds and integer division drops the
                        // rest, e.g. 215999 becomes 215.
                        duration = duration / 1000;
                        HashMap map = new HashMap();
                        int downloadID = downloadsCursor.getInt(downloadsCursor.getColumnIndex("_id"));
                        map.put("downloads_id", String.valueOf(downloadID));
                        Logger.error("TTT", "mediaID---IDMAPPING-----" + mediaID);
                        map.put("media_id", String.valueOf(mediaID));
                        map.put("duration", String.valueOf(duration));
                        downloadMappings.add(map);
                    }
                    // Each per-download cursor is closed inside the loop, so only one MediaStore
                    // cursor is open at a time.
                    c.close();
                }
                downloadsCursor.moveToNext();
            }
            downloadsCursor.close();
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Tells onDestroy to leave the adapter's cursor open, because the returned adapter keeps
        // using it in the next instance.
        configChanging = true;
        return adapter;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mediaReceiver);
        // On a real finish the cursor is closed here; after a configuration change it belongs to
        // the next instance.
        if (!configChanging) {
            Cursor c = adapter.getCursor();
            if (c != null) {
                c.close();
            }
        }
        setListAdapter(null);
        adapter = null;
        super.onDestroy();
    }

    /** Called when the activity is resumed */
    @Override
    protected void onResume() {
        super.onResume();
        if (adController != null) {
            adController.startRefreshing();
        }
    }

    /** Called when the activity is paused. */
    @Override
    public void onPause() {
        // A null token removes every pending message and callback, so a scheduled refresh cannot
        // fire while the screen is paused.
        delayHandler.removeCallbacksAndMessages(null); // cancel timed
        super.onPause();
        if (adController != null) {
            adController.stopRefreshing();
        }
    }

    /**
     * Swaps the list's cursor; it does nothing once onDestroy has cleared the adapter.
     */
    void updateCursor(Cursor cursor) {
        if (adapter != null) {
            adapter.changeCursor(cursor);
            if (this.cursor == null) {
                // Message 0 reaches RefreshHandler one second later.
                delayHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    /**
     * With a handler it starts an async query whose result goes to that handler and returns null;
     * without one it queries synchronously and returns a cursor the caller must close, or null if
     * the resolver or provider cannot serve it.
     */
    Cursor queryDownloads(AsyncQueryHandler async) {
        Cursor ret = null;
        String[] cols = new String[] {
                "_id",
                "_data",
                "title",
                "artist",
                "lyric",
                "album",
                "lastmod"
        };
        if (async != null) {
            async.startQuery(0, null, DownloadedContract.CONTENT_URI, cols, null, null,
                    "lastmod DESC");
        } else {
            try {
                ContentResolver resolver = getContentResolver();
                if (resolver != null) {
                    ret = resolver.query(DownloadedContract.CONTENT_URI, cols, null, null, "lastmod DESC");
                }
            } catch (UnsupportedOperationException ex) {
                // nothing to do
            }
        }
        return ret;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        selectedPosition = position;
        // For a cursor adapter, getItem returns the shared cursor already moved to the tapped row.
        Cursor c = (Cursor)adapter.getItem(position);
        if (c != null) {
            selectedDownloadId = c.getInt(c.getColumnIndex("_id"));
            selectedTitle = c.getString(c.getColumnIndex("title"));
            selectedMediaId = -1;
            // Linear scan over all mappings; if a download id appeared twice, the last match would
            // win.
            if (downloadMappings.size() > 0) {
                for (int i = 0; i < downloadMappings.size(); i++) {
                    HashMap map = (HashMap)downloadMappings.get(i);
                    int didvalue = Integer.parseInt((String)map.get("downloads_id"));
                    if (didvalue == selectedDownloadId) {
                        selectedMediaId = Integer.parseInt((String)map.get("media_id"));
                    }
                }
            }
            // The menu's choices come from R.array.DOWNLOADED_MENU and are handled by
            // SongMenuClickListener, which gets this activity to reach the selection fields.
            menuDialog = new AlertDialog.Builder(this).setTitle(selectedTitle)
                    .setItems(R.array.DOWNLOADED_MENU, new SongMenuClickListener(MyDownloadsActivity.this))
                    .create();
            menuDialog.show();
        }
    }
    /**
     * Updates the MediaStore entry of a media file, found by path, with the
     * given values and returns its URI. Some files in the music folder may not
     * be indexed due to having incomplete information in their ID3 tags
     * (blank title, album, etc).
     *
     * @param c ContentResolver
     * @param path String file path to the media (with the MediaStore this
     *            should be media_data)
     * @param vals the values to write to the entry
     * @return the MediaStore URI for the file or null if the file is not
     *         indexed, does not exist on the MediaStore or was not updated
     */
    static Uri updateMediaForPath(ContentResolver c, String path,
            ContentValues vals) {
        Cursor cur = null;
        try {
            cur = c.query(MediaStore.Audio.Media.getContentUriForPath(path), new String[] {
                MediaStore.Audio.Media._ID
            },
                          MediaStore.Audio.Media.DATA + "=?", new String[] {
                path
            }, null);
            // Only an unambiguous single match is updated; zero or several matching rows return
            // null.
            if ((cur != null) && (cur.getCount() == 1)) {
                cur.moveToFirst();
                final int ID = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media._ID));
                Uri baseURI = MediaStore.Audio.Media.getContentUriForPath(path);
                int updated = c.update(baseURI, vals, MediaStore.Audio.Media._ID + "=" + ID, null);
                if (1 == updated) {
                    // Builds the item URI by appending the row id, e.g. id 42 gives the base URI
                    // followed by /42.
                    return Uri.parse(baseURI.toString() + "/" + ID);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }

    /**
     * Sets path, title and a generic audio MIME type; for the three RingtoneManager types it also
     * sets IS_MUSIC and exactly one of the ringtone, alarm or notification flags to true, while
     * any other type leaves all four flags unset.
     */
    final ContentValues buildMediaValues(final String path, final String title,
            final int mediaType) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Audio.Media.DATA, path);
        contentValues.put(MediaStore.Audio.Media.TITLE, title);
        contentValues.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
        switch (mediaType) {
            case RingtoneManager.TYPE_RINGTONE:
                contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, Boolean.valueOf(true));
                contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, Boolean.valueOf(false));
                contentValues.put(MediaStore.Audio.Media.IS_ALARM, Boolean.valueOf(false));
                contentValues.put(MediaStore.Audio.Media.IS_MUSIC, Boolean.valueOf(true));
                break;
            case RingtoneManager.TYPE_ALARM:
                contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, Boolean.valueOf(false));
                contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, Boolean.valueOf(false));
                contentValues.put(MediaStore.Audio.Media.IS_ALARM, Boolean.valueOf(true));
                contentValues.put(MediaStore.Audio.Media.IS_MUSIC, Boolean.valueOf(true));
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, Boolean.valueOf(false));
                contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, Boolean.valueOf(true));
                contentValues.put(MediaStore.Audio.Media.IS_ALARM, Boolean.valueOf(false));
                contentValues.put(MediaStore.Audio.Media.IS_MUSIC, Boolean.valueOf(true));
                break;
            default:
                break;
        }
        return contentValues;
    }

    /**
     * Plays the selected download
     *
     * @param c current cursor pointed to the selected song
     */
    final void playDownload(Cursor c) {
        String filename = c.getString(c.getColumnIndex("_data"));
        if (null != filename) {
            File f = new File(filename);

            // Rebuilt synchronously on the calling thread so the id list reflects what MediaStore
            // indexes right now.
            buildDownloadMappings();

            int listPos = -1;
            // One slot per mapping, in provider lastmod DESC order, skipping downloads not indexed
            // as music.
            mediaIds = new long[downloadMappings.size()];
            if (downloadMappings.size() > 0) {
                for (int i = 0; i < downloadMappings.size(); i++) {
                    HashMap songMap = (HashMap)downloadMappings.get(i);
                    int mediaId = Integer.parseInt((String)songMap.get("media_id")); //-- populate the media id list
                    mediaIds[i] = mediaId;
                    // listPos becomes the index of the selected download in mediaIds, e.g.
                    // mappings for downloads 9, 5 and 3 with download 5 selected give three ids
                    // and listPos 1; it stays -1 when the song is not indexed.
                    int downloadID = c.getInt(c.getColumnIndex("_id"));
                    String downloadIDString = String.valueOf(downloadID);
                    String mappedDownloadsID = (String)songMap.get("downloads_id");
                    if (downloadIDString.equals(mappedDownloadsID)) {
                        listPos = i;
                    }
                }
            }

            // The file must still exist as a regular file; otherwise control falls through to the
            // error toast.
            if (f.exists() && f.isFile()) {
                String artist = c.getString(c.getColumnIndex("artist"));
                String album = c.getString(c.getColumnIndex("album"));
                String title = c.getString(c.getColumnIndex("title"));
                String tempLyricUrl = c.getString(c.getColumnIndex("lyric"));

                Logger.error("TTT", "LENGHT----------" + mediaIds.length);
                StreamStarterActivity.startWithSongList(this, filename, title, artist, album, tempLyricUrl, mediaIds, listPos);
                // Returning here skips the toast, which is reached only for a null path or a
                // missing file.
                return;
            }
        }

        // file does not exist or filepath was null from db, show toast
        Toast.makeText(this, getResources().getString(R.string.ERR_FILE_NOT_EXIST), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialog id 2 is dropped from the managed-dialog cache each time it is prepared.
        if (id == 2) {
            removeDialog(id);
        }
    }

    /**
     * Deletes the download from the phones filesystem and removes from downloads
     */
    void deleteDownload(int downloadId) {
        ContentResolver res = getContentResolver();
        // Item URI for one download row, e.g. id 7 gives the contract URI followed by /7.
        Uri uri = Uri.parse(DownloadedContract.CONTENT_URI.toString() + "/" + downloadId);
        Cursor cursor = res.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                // An unknown id yields an empty cursor, and nothing is deleted.
                if (cursor.isAfterLast() == false) {
                    String filePath = cursor.getString(cursor.getColumnIndex("_data"));
                    //delete from phone
                    File f = new File(filePath);
                    if (f.exists() && f.isFile()) {
                        boolean success = f.delete();
                        if (!success) {
                            // When an immediate delete fails, the file is queued for deletion at
                            // VM exit.
                            f.deleteOnExit();
                        }
                    }
                    //delete from db
                    res.delete(Uri.parse(DownloadedContract.CONTENT_URI.toString() + "/" + downloadId), null, null);
                }
            } finally {
                cursor.close();
            }
        }
    }
}
