/*
 * Negative-button handler for the delete confirmation dialog; its click runs no code, so nothing
 * is deleted.
 */
package com.welnovia.wem.see;

import android.content.DialogInterface;

class CancelDeleteClickListener implements DialogInterface.OnClickListener
{
	final SongMenuClickListener menu;
	
	CancelDeleteClickListener(SongMenuClickListener menu)
	{
		this.menu=menu;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//cancel...
		
	}
	
}
