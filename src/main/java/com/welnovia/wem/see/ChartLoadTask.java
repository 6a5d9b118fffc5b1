/*
 * Fetches the chart text off the UI thread, makes a ChartEntry from each line of exactly two tab
 * fields, and passes the list to showEntries on the UI thread.
 */
package com.welnovia.wem.see;

import android.os.AsyncTask;

import com.welnovia.wem.see.util.NetUtil;

import java.util.ArrayList;

/**
 * Loads a chart page: one entry a line, "title<TAB>artist", in rank order.
 */
class ChartLoadTask extends AsyncTask<String, Void, ArrayList> {
	final BbChart100 chart;

	ChartLoadTask(BbChart100 chart) {
		this.chart = chart;
	}

	@Override
	protected ArrayList doInBackground(String... params) {
		ArrayList entries = new ArrayList();
		for (String line : NetUtil.downloadUtf8(params[0]).split("\n")) {
			String[] fields = line.split("\t");
			if (fields.length == 2) {
				entries.add(new ChartEntry(entries.size() + 1, fields[0], fields[1]));
			}
		}
		return entries;
	}

	@Override
	protected void onPostExecute(ArrayList entries) {
		chart.showEntries(entries);
	}
}
