/*
 * Exposes the mdd content URI, which DownloadedProvider matches, plus the BaseColumns names.
 */
package com.welnovia.wem.see.data;

import android.net.Uri;
import android.provider.BaseColumns;

public class DownloadedContract implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://com.welnovia.wem.see.mdd/mdd");
}
