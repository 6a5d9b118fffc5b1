/*
 * Dialog click handler tied to the charts screen; a click runs no code of its own.
 */
package com.welnovia.wem.see;

import android.content.DialogInterface;

class ChartCancelClickListener implements DialogInterface.OnClickListener
{
	final MusicCharts charts;
	
	ChartCancelClickListener(MusicCharts charts)
	{
		this.charts=charts;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
}
