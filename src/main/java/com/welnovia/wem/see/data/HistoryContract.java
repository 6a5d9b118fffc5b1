/*
 * Exposes the history content URI plus the BaseColumns column names.
 */
package com.welnovia.wem.see.data;

import android.net.Uri;
import android.provider.BaseColumns;

public class HistoryContract implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://com.welnovia.wem.see.history/history");
}
