/*
 * Static HTTP helpers that read a whole response into memory and return it as a Bitmap or a
 * String, plus a check of the active network type. Failures are swallowed: the bitmap reader
 * returns null and the text readers return an empty string. The bitmap and GB2312 readers also
 * poll an AsyncTask between reads and stop early once it is cancelled.
 */
package com.welnovia.wem.see.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {
    /**
     * Connect timeout in milliseconds, set only by downloadBitmap and downloadGb2312; no read
     * timeout is set here.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    /**
     * Size of the byte and char buffers and of the buffered stream wrappers.
     */
    static final int SOCKET_BUFFER_SIZE = 4096;
    
    public static Bitmap downloadBitmap(final String aUrl, final AsyncTask aTask) {
        // aTask must be non-null. A task that is already cancelled returns before any connection
        // is opened.
        if (aTask.isCancelled()) {
            return null;
        }
        
        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
           
            URL url = new URL(aUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("User-Agent",
            "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; WOW64; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729)");
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
            // An error status of 400 or above makes getInputStream throw IOException, which
            // returns null below.
            InputStream inputStream = urlConnection.getInputStream();
            in = new BufferedInputStream(inputStream, SOCKET_BUFFER_SIZE);
            
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, SOCKET_BUFFER_SIZE);
            byte[] buffer = new byte[SOCKET_BUFFER_SIZE];

            int write = 0;
            // Cancellation stops the copy but does not return early. The partial bytes are still
            // decoded, and BitmapFactory returns null when they cannot form an image.
            while ((write = in.read(buffer)) != -1 && !aTask.isCancelled()) {
                out.write(buffer, 0, write);
            }
            
            // The BufferedOutputStream may still hold up to 4096 bytes; without this flush,
            // dataStream would miss the tail of the image.
            out.flush();
            
            final byte[] data = dataStream.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            
            return bitmap;
        } catch (IOException e) {
            return null;
        } finally {
            // Both streams are closed and the connection is released on every path through the
            // try.
            closeQuietly(in);
            closeQuietly(out);
            
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
    
    public static String downloadText(final String url) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            
            // openStream sends no User-Agent and sets no timeout, unlike the other readers.
            URL nurl = new URL(url);
            in = new BufferedInputStream(nurl.openStream(), SOCKET_BUFFER_SIZE);
            
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, SOCKET_BUFFER_SIZE);
            copyStream(in, out);
            
            out.flush();
            
            final byte[] data = dataStream.toByteArray();
            // Decoded with the platform default charset. Any IOException, including a malformed
            // URL, yields an empty string.
            return new String(data);
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }
    
    public static String downloadGb2312(final String aUrl, final AsyncTask aTask) {
        // Null and empty URLs return an empty string without touching the network.
        if(aUrl==null) {
            return "";
        }
        if ("".equals(aUrl)) {
            return "";
        }
        
        HttpURLConnection urlConnection = null;
        InputStreamReader in = null;
        try {
           
            URL url = new URL(aUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("User-Agent",
            "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; WOW64; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729)");
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
            InputStream inputStream = urlConnection.getInputStream();
            in = new InputStreamReader(inputStream, "GB2312");
            final StringBuilder strBuffer = new StringBuilder(SOCKET_BUFFER_SIZE);
            
            final char[] buffer = new char[SOCKET_BUFFER_SIZE];            
            int write = 0;
            // Reads at most 1024 chars per call into the 4096-char buffer. The cancel flag is
            // tested after each read, so a cancelled task returns the text gathered before that
            // read.
            while ((write = in.read(buffer, 0, 1024)) > 0 && !aTask.isCancelled()) {
                strBuffer.append(buffer, 0, write);   
            }
            return strBuffer.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            closeQuietly(in);
        }        
    }
    
    public static String downloadUtf8(final String aUrl) {
        HttpURLConnection urlConnection = null;
        InputStreamReader in = null;
        try {
           
            URL url = new URL(aUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("User-Agent",
            "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
            urlConnection.setDoInput(true);
            
            InputStream inputStream = urlConnection.getInputStream();
            in = new InputStreamReader(inputStream, "utf-8");
            final StringBuilder strBuffer = new StringBuilder(SOCKET_BUFFER_SIZE);
            final char[] buffer = new char[SOCKET_BUFFER_SIZE];            
            int write = 0;
            // Unlike downloadGb2312, this has no connect timeout and no cancel check, and it reads
            // up to 4096 chars per call.
            while ((write = in.read(buffer, 0, SOCKET_BUFFER_SIZE)) > 0) {
                strBuffer.append(buffer, 0, write);   
            }
            return strBuffer.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            closeQuietly(in);
            
        }        
            
        
    }
    
    /**
     * Ignores null and swallows the IOException from close, so finally blocks can pass in streams
     * that were never opened.
     */
    static private void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
                        
        }
    }
    
	/**
	 * Copies until the end of the stream. It neither flushes nor closes either stream, so the
	 * caller must flush.
	 */
	static private void copyStream(InputStream from, OutputStream to)
			throws IOException {
		byte[] buf = new byte[SOCKET_BUFFER_SIZE];
		while (true) {
			int r = from.read(buf);
			if (r == -1) {
				break;
			}
			to.write(buf, 0, r);
		}
	}
    
    public static int getNetworkType(final Context aContext) {
        // Returns 1 for mobile, 2 for Wi-Fi, and 0 when there is no connectivity service, no
        // active network, or any other network type.
        int networkType = 0;
        ConnectivityManager connManager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            networkType = 0;
        } else {
            final NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info == null) {
                networkType = 0;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkType = 1;
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = 2;
            } else {
                networkType = 0;
            }
        }
        
        return networkType;
    }

}
