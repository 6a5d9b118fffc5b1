package com.welnovia.wem.see;

import android.content.DialogInterface;

import com.welnovia.wem.see.fetch.ResultListener;

/**
 * Event listener to handle the user selection in search source dialog
 * 
 */
class SearchSourceDialogListener implements DialogInterface.OnClickListener {
    final SearchActivity activity;
    
    SearchSourceDialogListener(SearchActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both choices restart result loading for the selected item's link and differ only in
        // downloadChosen. Any other value does nothing.
        switch (which) {

            
        
	            case 0 :
	            	
	            	// Cancel the running loader first, so only the new loader is active.
	            	if (activity.resultTask != null) activity.resultTask.cancel(true);
	            	activity.resultTask = new ResultListener(activity);
	            	activity.resultTask.execute(new String[]{activity.selectedItem.link});
		           
	            	activity.downloadChosen = false;
	                break;
	            case 1 :
	            	if (activity.resultTask != null) activity.resultTask.cancel(true);
	            	activity.resultTask = new ResultListener(activity);
	            	activity.resultTask.execute(new String[]{activity.selectedItem.link});
	            	activity.downloadChosen = true;
	                break;
        }
    }
}
