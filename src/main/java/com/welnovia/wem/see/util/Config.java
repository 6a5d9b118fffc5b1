/*
 * Holds global cache and log switches and builds the database directory path under external
 * storage, ending in a slash.
 */
package com.welnovia.wem.see.util;

import android.os.Environment;

public class Config {
	public static boolean cacheEnabled = true;
	
	public static boolean logEnabled = true;

	public static String getDbDirectory(){
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/mp3_music_download/db/";
	}
}
