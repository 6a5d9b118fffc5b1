/*
 * Single-choice handler for the ringtone type list: it stores the tapped index in savedIndex,
 * which SetRingtoneClickListener reads when OK is pressed.
 */
package com.welnovia.wem.see;

import android.content.DialogInterface;

class RingtoneTypeClickListener implements DialogInterface.OnClickListener
{
	final SongMenuClickListener menu;
	
	RingtoneTypeClickListener(SongMenuClickListener menu)
	{
		this.menu=menu;
	
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {		
		menu.activity.savedIndex=which;			
	}	
}
