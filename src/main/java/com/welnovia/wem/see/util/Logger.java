/*
 * Thin wrappers over android.util.Log for error, verbose, debug and warning output. Each drops the
 * message unless the shared enabled flag is true.
 */
package com.welnovia.wem.see.util;

import android.util.Log;

public class Logger {
    /**
     * Starts false, so nothing is logged until code in this package sets it. It is a boxed Boolean
     * and is unboxed on every check.
     */
    static Boolean enabled = false;

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void error(String tag, String message, Exception e) {
	    if (enabled) {
		     Log.e(tag, message, e);
        }
    }

    public static void verbose(String tag, String message) {
        if (enabled) {
            Log.v(tag, message);
        }
    }

	public static void debug(String tag, String message) {
	    if (enabled) {
            Log.d(tag, message);
        }
	}
	
	public static void debug(String tag, String message, Exception e) {
	    if (enabled) {
            Log.d(tag, message, e);
        }
	}
	
	public static void warn(String tag, String message) {
	    if (enabled) {
            Log.w(tag, message);
        }
	}

    public static void warn(String tag, String message, Exception e) {
        if (enabled) {
            Log.w(tag, message, e);
        }
    }
}
