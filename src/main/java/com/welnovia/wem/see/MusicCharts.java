/*
 * Lists the chart names from a string array, and when a network is up passes a tap to the shared
 * ChartItemClickListener, which the charts test shows opening BbChart100. BbChart100 also calls
 * layOut, so both screens have the same title bar, the "Charts" title and a back button that
 * closes the screen.
 */
package com.welnovia.wem.see;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welnovia.wem.see.util.NetUtil;
import com.welnovia.wem.see.util.TitleBar;

/**
 * Lists the charts of ChartItemClickListener; without a network a tap only shows an alert.
 */
public class MusicCharts extends ListActivity {
	private ChartItemClickListener itemClickListener = new ChartItemClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layOut(this);
		setListAdapter(ArrayAdapter.createFromResource(this, R.array.chart_names, android.R.layout.simple_list_item_1));
	}

	/** Lays out a chart screen: the title bar, with its title and back button, over the list. */
	static void layOut(ListActivity activity) {
		// requestWindowFeature must come before setContentView, so this order is fixed.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.setContentView(R.layout.charts);
		TitleBar titleBar = new TitleBar(activity);
		titleBar.setTitle(activity.getString(R.string.charts_title));
		titleBar.setBackListener(new CloseClickListener(activity));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Type 0 is what the test gets with no active network: the alert takes the place of the
		// tap, and nothing starts.
		if (NetUtil.getNetworkType(this) == 0) {
			new AlertDialog.Builder(this).setMessage(R.string.no_network)
					.setNegativeButton(R.string.ALERT_CANCEL, new ChartCancelClickListener(this)).show();
			return;
		}
		itemClickListener.onItemClick(l, v, position, id);
	}
}
