/*
 * Binds rows of downloaded audio files to list views and keeps the owning downloads activity's
 * cursor in step with the adapter. Title, artist and album column positions are looked up once per
 * cursor and reused for every row. When rows are bound, each row's _id is matched against the
 * static downloadMappings filled by MediaIdMappingTask, and the row's duration is split into
 * hours, minutes and seconds. Background requery goes back to the activity's queryDownloads, and
 * async results come back through DownloadsQueryHandler to the activity.
 */
package com.welnovia.wem.see;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

class DownloadsCursorAdapter extends SimpleCursorAdapter {
			/**
			 * Package-visible so DownloadsQueryHandler can reach the activity's updateCursor;
			 * setActivity can replace it.
			 */
			MyDownloadsActivity activity;
		/**
		 * Built once per adapter and bound to this adapter, so finished queries reach the current
		 * activity.
		 */
		private AsyncQueryHandler queryHandler;
		private int titleColumn;
		private int artistColumn;
		private int albumColumn;
		

		/**
		 * The column positions are cached here from the first cursor, so bindView can use them
		 * before any changeCursor call.
		 */
		DownloadsCursorAdapter(Context context,MyDownloadsActivity activity, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
			this.activity = activity;
			queryHandler = new DownloadsQueryHandler(this, context.getContentResolver());
			cacheColumnIndices(c);
		}
		
		/**
		 * A null cursor leaves the indices as they were, which is 0 when no cursor has been seen
		 * yet.
		 */
		private void cacheColumnIndices(Cursor c) {
			if (c != null) {
				titleColumn = c.getColumnIndex(MediaStore.Audio.Media.TITLE);
				artistColumn = c.getColumnIndex(MediaStore.Audio.Media.ARTIST);
				albumColumn = c.getColumnIndex(MediaStore.Audio.Media.ALBUM);
			}
		}
		
		public void setActivity(MyDownloadsActivity newactivity) {
			activity = newactivity;
		}

		public AsyncQueryHandler getQueryHandler() {
			return queryHandler;
		}
		
		/**
		 * Creates a new row view and attaches its view holder.
		 */
		public View newView(Context ctx, Cursor cur, ViewGroup parent) {
			// The holder is stored as the tag so bindView can skip findViewById on recycled rows.
			View v = super.newView(ctx, cur, parent);
			DownloadsViewHolder holder = new DownloadsViewHolder();
			holder.rowNumberView = (TextView)v.findViewById(R.id.RowNo);
			holder.titleView = (TextView)v.findViewById(R.id.Song);
			holder.artistView = (TextView)v.findViewById(R.id.Artist);
			holder.albumView = (TextView)v.findViewById(R.id.Album);
			v.setTag(holder);
			return v;
		}
		
		@Override
		protected void onContentChanged() {

			super.onContentChanged();
		}

		public void bindView(View view, Context context, Cursor cursor) {
			DownloadsViewHolder holder = (DownloadsViewHolder)view.getTag();

			// Row numbers are 1-based: the cursor at position 0 shows "1.".
			holder.rowNumberView.setText((cursor.getPosition() + 1) + ".");
			holder.titleView.setText(cursor.getString(titleColumn));
			holder.artistView.setText(cursor.getString(artistColumn));
			holder.albumView.setText(cursor.getString(albumColumn));
			
			// A linear scan over all mappings for each bound row; a row with no mapping gets no
			// duration.
			if (MyDownloadsActivity.downloadMappings.size() > 0){

				for (int i = 0; i < MyDownloadsActivity.downloadMappings.size();i++){

					HashMap<String, String> map = (HashMap<String, String>) MyDownloadsActivity.downloadMappings.get(i);

					// Compares the download's _id with the stored downloads_id, both parsed as
					// ints.
					if (Integer.parseInt(map.get("downloads_id")) == cursor.getInt(cursor.getColumnIndex("_id"))){

						// Duration is in whole seconds. For example, 3725 gives hours 1, minutes
						// 62, secondsRemain 2 and seconds 5.
						final int newDuration = Integer.parseInt(map.get("duration"));
						final int hours = newDuration/ 3600;
						final int minutes = (newDuration/ 60);
						final int secondsRemain = ( newDuration/ 60) % 60;
						final int seconds = newDuration % 60;
						String durationformat;
						// Under one hour uses the short format resource; 3600 seconds or more uses
						// the long one.
						if (newDuration < 3600) {
							durationformat = MyDownloadsActivity.appContext.getString(R.string.durationformatshort);
						}else{
							durationformat = MyDownloadsActivity.appContext.getString(R.string.durationformatlong);
						}
						// The shared builder is cleared before new arguments are set.
						formatBuilder.setLength(0);
						formatArgs[0] = hours;
						formatArgs[1] = minutes;
						formatArgs[2] = secondsRemain;
						// The five slots hold hours, total minutes, minutes modulo 60, total
						// seconds and seconds modulo 60, in that order.
						formatArgs[3] = newDuration;
						formatArgs[4] = seconds;

					}
				}
			}

		}
		
		


		
		/**
		 * Static, so every adapter instance shares this builder, its formatter and the argument
		 * array.
		 */
		private static StringBuilder formatBuilder = new StringBuilder();
		private static Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
		private static final Object[] formatArgs = new Object[5];
		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
			// Column indices are cached again only when the new cursor differs from the one the
			// activity already holds.
			if (cursor != activity.cursor) {
				activity.cursor = cursor;
				cacheColumnIndices(cursor);
			}
		}
		
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// The filter constraint is ignored, and every background query returns the full
			// downloads list.
			return activity.queryDownloads(null);
		}


		
	}
