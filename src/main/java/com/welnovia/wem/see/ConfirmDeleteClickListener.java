/*
 * Positive-button handler for the delete confirmation: deletes the download recorded as
 * selectedDownloadId on the downloads screen, which it reaches through the song menu listener.
 */
package com.welnovia.wem.see;

import android.content.DialogInterface;

class ConfirmDeleteClickListener implements DialogInterface.OnClickListener
{
	final SongMenuClickListener menu;
	
	ConfirmDeleteClickListener(SongMenuClickListener menu)
	{
		this.menu=menu;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		menu.activity.deleteDownload(menu.activity.selectedDownloadId);
		
	}
	
}
