/*
 * Negative-button handler for the ringtone-type dialog; its click runs no code, so no ringtone is
 * set.
 */
package com.welnovia.wem.see;

import android.content.DialogInterface;

class CancelRingtoneClickListener implements DialogInterface.OnClickListener
{
	final SongMenuClickListener menu;
	
	CancelRingtoneClickListener(SongMenuClickListener menu)
	{
		this.menu=menu;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//cancel...
		
	}
	
}
