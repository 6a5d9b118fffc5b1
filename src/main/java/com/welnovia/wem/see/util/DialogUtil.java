/*
 * Builds a download prompt from static fields that callers fill in beforehand, and re-reads
 * mis-decoded text as GBK.
 */
package com.welnovia.wem.see.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Environment;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Random;

public class DialogUtil {
	public static String title;
	public static String message;
	public static Uri downloadUri = null;
	private static final String downloadDir = Environment.getExternalStorageDirectory() +  "/MP3MusicDownload/";
	private static Random random = new Random();
	private static boolean dialogShown = false;
	
	private static CharsetEncoder isoEncoder = Charset.forName("ISO-8859-1").newEncoder();
	private static CharsetDecoder gbkDecoder = Charset.forName("GBK").newDecoder();
	
	public static Dialog createDownloadDialog(Activity activity) {
		
		// Without a URI there is nothing to download, so the caller gets null instead of a dialog.
		if (downloadUri == null) {
			return null;
		}
		
		return new AlertDialog.Builder(activity)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("Download", new DownloadClickListener(activity))
		.setNegativeButton("Later", new DialogDismissListener(activity))
		.create();
	}
	public static String reencodeText(String aName) {
		try {
			// Each char is turned back into one ISO-8859-1 byte, and the bytes are decoded as GBK.
			// Any char above U+00FF makes the encoder throw, and the text comes back unchanged.
			ByteBuffer bb = isoEncoder.encode(CharBuffer.wrap(aName));
			return gbkDecoder.decode(bb).toString();
		} catch (Exception e) {
			//ignore: use the original text
		}
		
		return aName;
	}

}
