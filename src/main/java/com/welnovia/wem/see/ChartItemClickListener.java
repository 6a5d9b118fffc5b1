/*
 * Handles taps on the chart list by opening the chart page for the tapped row. Each of the first
 * ten positions maps to one fixed chart URL, which is handed to BbChart100.open together with the
 * owning charts screen.
 */
package com.welnovia.wem.see;

import android.view.View;
import android.widget.AdapterView;

class ChartItemClickListener implements AdapterView.OnItemClickListener
{
	/**
	 * Screen passed to BbChart100.open for every chart opened from this list.
	 */
	final MusicCharts charts;
	
	ChartItemClickListener(MusicCharts charts)
	{
		this.charts=charts;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int which, long id) {
		// Positions 0 to 9 pass their URL to BbChart100.open in list order, and any other position
		// does nothing. Reordering the list rows means reordering these branches.
		if(which==0){
			// Row 0 is the only entry on a ringtone path; rows 1 to 9 are all under the mp3 path.
			BbChart100.open(charts, "http://charts.example/ringtone/hot/bb100");
		}else if(which==1){
			BbChart100.open(charts, "http://charts.example/mp3/yahootop2/");
		}else if(which==2){
			BbChart100.open(charts, "http://charts.example/mp3/bhiphop");
		}else if(which==3){
			BbChart100.open(charts, "http://charts.example/mp3/bcountry");
		}else if(which==4){
			BbChart100.open(charts, "http://charts.example/mp3/bmodernrock");
		}else if(which==5){
			BbChart100.open(charts, "http://charts.example/mp3/bdanceclub");
		}else if(which==6){
			BbChart100.open(charts, "http://charts.example/mp3/brap");
		}else if(which==7){
			BbChart100.open(charts, "http://charts.example/mp3/bpop");
		}else if(which==8){
			BbChart100.open(charts, "http://charts.example/mp3/bmainrock");
		}else if(which==9){
			BbChart100.open(charts, "http://charts.example/mp3/badult");
		}
		
	}
	
}
