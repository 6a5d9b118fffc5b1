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
        // searchingFlag. Any other value does nothing.
        switch (which) {

            
        
	            case 0 :
	            	
	            	// Cancel the running loader first, so only the new loader is active.
	            	if (activity.resultHolder != null) activity.resultHolder.cancel(true);
	            	activity.resultHolder = new ResultListener(activity);
	            	activity.resultHolder.execute(new String[]{activity.selectedItem.link});
		           
	            	activity.searchingFlag = false;
	                break;
	            case 1 :
	            	if (activity.resultHolder != null) activity.resultHolder.cancel(true);
	            	activity.resultHolder = new ResultListener(activity);
	            	activity.resultHolder.execute(new String[]{activity.selectedItem.link});
	            	activity.searchingFlag = true;
	                break;
        }
    }
}
