/*
 * Publishes the content URI for the mdq table and sorts integer download status codes into groups.
 * Two fixed pairs of values mean waiting and running. 200–299 means success. 400–599 means error,
 * and 500–599 is also a server error. Completed means either success or error. getStatusMessage
 * builds on these checks to turn a status into user-facing text taken from the app's string
 * resources.
 */
package com.welnovia.wem.see.data;

import android.content.res.Resources;
import android.net.Uri;
import android.provider.BaseColumns;

import com.welnovia.wem.see.R;

public class DownloadContract implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://com.welnovia.wem.see.mdq/mdq");

	//State
	public static boolean isWaitingStatus( int status ) {
		return status == 191 ||
				status == 190;
	}
	
	public static boolean isRunningStatus( int status ) {
		return status == 192 ||
				status == 193;
	}
	
	public static boolean isStatusSuccess(int status) {
        return (status >= 200 && status < 300);
    }

    public static boolean isStatusError(int status) {
        return (status >= 400 && status < 600);
    }

    public static boolean isStatusServerError(int status) {
        return (status >= 500 && status < 600);
    }

    /**
     * Values outside both ranges count as not completed, and that includes the waiting and running
     * codes.
     */
    public static boolean isStatusCompleted(int status) {
        return (status >= 200 && status < 300) || (status >= 400 && status < 600);
    }

	public static String getStatusMessage(Resources res, int status) {
		String value ;
        // This check runs first, so every status from 500 to 599 gets the one SERVER_ERROR text
        // and the switch only sees other values.
        if (isStatusServerError(status)) { // standard http errors
        	value =  res.getString(R.string.SERVER_ERROR);
        	return value;
        }
		switch (status) {
        case 400 :
        	value = res.getString(R.string.STATUS_BAD_REQUEST);
        	break;
        case 406 :
        	value = res.getString(R.string.STATUS_NOT_ACCEPTABLE);
        	break;	
        case 411 :
        	value = res.getString(R.string.STATUS_LENGTH_REQUIRED);
        	break;
        case 412 :
        	value = res.getString(R.string.STATUS_PRECONDITION_FAILED);
        	break;			
        // The 490–497 cases fall inside the isStatusError range, so these statuses also count as
        // errors and as completed.
        case 490 :
        	value = res.getString(R.string.STATUS_CANCELED);
        	break;					
        case 491:
        	value = res.getString(R.string.STATUS_UNKNOWN_ERROR);
        	break;
        case 492:
        	value = res.getString(R.string.STATUS_FILE_ERROR);
        	break;
        																						
        case 493:
        	value = res.getString(R.string.STATUS_UNHANDLED_REDIRECT);
        	break;
        																						
        case 494:
        	value = res.getString(R.string.STATUS_UNHANDLED_HTTP_CODE);
        	break;
        																						
        case 495:
        	value = res.getString(R.string.STATUS_HTTP_DATA_ERROR);
        	break;
        																						
        case 496:
        	value = res.getString(R.string.STATUS_HTTP_EXCEPTION);
        	break;
        																						
        case 497:
        	value = res.getString(R.string.STATUS_TOO_MANY_REDIRECTS);
        	break;
        // Any status not listed above gets this fixed text rather than a resource string, for
        // example 401, or a success value such as 200.
        default :
        	value = "Fatal Error";
        }
        return value ;
	}
}
