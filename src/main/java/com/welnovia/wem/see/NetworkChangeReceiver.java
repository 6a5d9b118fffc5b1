/*
 * Clears the search screen when a connectivity broadcast reports that the network is neither
 * available nor connected. Each step first checks that its target exists: the results list is
 * emptied and redrawn, the open menu dialog is dismissed, and the footer bar is hidden.
 */
package com.welnovia.wem.see;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network change receiver to handle changes in network status
 * 
 */
class NetworkChangeReceiver extends BroadcastReceiver {
	/**
	 * The search screen whose adapter, menu dialog and footer bar are reset on loss of connection.
	 */
	final SearchActivity activity;
	
	NetworkChangeReceiver(SearchActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			NetworkInfo nwInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);	
			// Both flags must be false; a network that is available but not yet connected keeps
			// the results.
			if (!nwInfo.isAvailable() && !nwInfo.isConnected()) {
				if (activity.resultAdapter != null) {
					// Clearing the items and then notifying empties the visible list right away.
					activity.resultAdapter.items.clear();
					activity.resultAdapter.notifyDataSetChanged();
				}
				if (activity.menuDialog != null && activity.menuDialog.isShowing()) {
					activity.menuDialog.dismiss();
				}
				if (activity.footerBar != null) activity.footerBar.hide();
			}
		}
	}
}
