/*
 * Shows one chart as a list: onCreate lays out the shared chart screen, hooks up a
 * ChartEntryClickListener and starts a ChartLoadTask on the "url" extra that open put in the
 * intent. The task returns its result through showEntries, which replaces chartEntries, the list
 * that both the adapter and the click listener read.
 */
package com.welnovia.wem.see;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One chart's entries, loaded off the UI thread from the chart page; a tap searches for the entry.
 */
public class BbChart100 extends ListActivity {
	ArrayList chartEntries = new ArrayList();
	ChartLoadTask loadTask;

	/** Opens the chart at url. */
	static void open(Context context, String url) {
		Intent intent = new Intent(context, BbChart100.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MusicCharts.layOut(this);
		getListView().setOnItemClickListener(new ChartEntryClickListener(this));
		loadTask = new ChartLoadTask(this);
		loadTask.execute(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		// Cancelling keeps the task's onPostExecute, and so showEntries, from running on a
		// destroyed screen.
		loadTask.cancel(true);
		super.onDestroy();
	}

	/** Lists the loaded entries. */
	void showEntries(ArrayList entries) {
		chartEntries = entries;
		setListAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, chartEntries));
	}
}
